/*
 * Lists the user's circles under first-letter headers. Each row shows the circle name, the type
 * name with member count, and up to six member avatars in a nested grid. Headers group correctly
 * only if the list is sorted by first letter. Tapping the row or any avatar broadcasts "ItemClick"
 * with the row position. The invite button instead opens CircleAddFriendActivity directly with the
 * circle's name, id and code.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.CircleAddFriendActivity;
import com.model.MyCircle;
import com.milafen.qoco.R;
import com.widget.MyGridView;

public class MyCircleAdapter extends ArrayListAdapter<MyCircle> {
	
	/**
	 * Reassigned on every bind, so it refers only to the avatar adapter of the row bound last;
	 * each row's grid keeps its own instance.
	 */
	private PicGridVisitAdapter picAdapter;

	public MyCircleAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		ViewHolder holder = null;

		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.view_my_circle, parent, false);
			holder = new ViewHolder();
			holder.sub_lay = (LinearLayout) view.findViewById(R.id.sub_lay);
			holder.item_lay = (RelativeLayout) view.findViewById(R.id.item_lay);
			holder.picGridView = (MyGridView) view.findViewById(R.id.picGridView);
			holder.sub = (TextView) view.findViewById(R.id.sub);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.invite = (TextView) view.findViewById(R.id.invite);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final MyCircle myCircle = mList.get(position);

		// Worked example: letters A, A, B at positions 0, 1, 2 show headers on rows 0 and 2 and
		// hide row 1. Row 0 always shows one. Visibility is set in every branch so a recycled row
		// never keeps a stale state.
		if (position > 0) {
			MyCircle circleInfoTemp = mList.get(position - 1);
			if (circleInfoTemp.getFirstLetter().equals(myCircle.getFirstLetter())) {
				holder.sub_lay.setVisibility(View.GONE);
			} else {
				holder.sub_lay.setVisibility(View.VISIBLE);
			}
		} else {
			holder.sub_lay.setVisibility(View.VISIBLE);
		}

		holder.sub.setText(myCircle.getFirstLetter());
		holder.title.setText(myCircle.getCname());
		// Type name "X" with 5 people gives "X  5人", with two spaces as the separator.
		holder.subtitle.setText(myCircle.getCtname() + "  " + myCircle.getPeopleNum() + "人");

		picAdapter = new PicGridVisitAdapter(mContext);
		// Caps the grid at six avatars: with 8 members only the first six are shown, through a
		// subList view of the member list.
		if (myCircle.getMembers().size() > 6) {
			picAdapter.setList(myCircle.getMembers().subList(0, 6));
		} else {
			picAdapter.setList(myCircle.getMembers());
		}

		holder.picGridView.setAdapter(picAdapter);
		// The tapped cell index p is ignored, and the broadcast carries the row position, so an
		// avatar tap reaches the same handler as a row tap.
		holder.picGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
				Intent intent = new Intent("ItemClick");
				intent.putExtra("currPosition", position);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		});
		holder.invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("cname", myCircle.getCname());
				bundle.putString("cid", myCircle.getCid());
				bundle.putString("ccode", myCircle.getCcode());
				bundle.putBoolean("finish", false);
				Intent intent = new Intent(mContext,
						CircleAddFriendActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		holder.item_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("ItemClick");
				intent.putExtra("currPosition", position);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		});
		
		return view;
	}

	private static class ViewHolder {
		LinearLayout sub_lay;
		RelativeLayout item_lay;
		MyGridView picGridView;
		TextView sub;
		TextView title;
		TextView subtitle;
		TextView invite;
	}
}
