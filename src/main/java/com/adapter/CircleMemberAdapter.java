/*
 * Binds circle members to rows showing a first-letter section header, an avatar, the nickname, the
 * names of shared circles joined by commas, and a relation button. The header shows only where a
 * member's first letter differs from the previous row's, so the list must already be grouped by
 * that letter for each letter to get a single header. Only relation "2" makes the button active;
 * its tap broadcasts "AddToFriend" with the row position, leaving the request to the hosting
 * screen.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.CircleMember;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

public class CircleMemberAdapter extends ArrayListAdapter<CircleMember> {

	private String owner = "";

	public CircleMemberAdapter(Activity context) {
		super(context);
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * Avatar options: the default head image while loading, with no URL or on failure, drawn round
	 * by CircleBitmapDisplayer.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
			.showImageForEmptyUri(R.drawable.nohead)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			row = mContext.getLayoutInflater().inflate(
					R.layout.view_common_circle, parent, false);
			holder = new ViewHolder();
			holder.sub_lay = (LinearLayout) row.findViewById(R.id.sub_lay);
			holder.img = (ImageView) row.findViewById(R.id.img);
			holder.sub = (TextView) row.findViewById(R.id.sub);
			holder.title = (TextView) row.findViewById(R.id.title);
			holder.subtitle = (TextView) row.findViewById(R.id.subtitle);
			holder.out = (TextView) row.findViewById(R.id.out);

			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		CircleMember member = mList.get(position);

		// Show the letter section header only where the first letter changes
		if (position > 0) {
			if (mList.get(position - 1).getFirstLetter()
					.equals(member.getFirstLetter())) {
				holder.sub_lay.setVisibility(View.GONE);
			} else {
				holder.sub_lay.setVisibility(View.VISIBLE);
			}
		} else {
			holder.sub_lay.setVisibility(View.VISIBLE);
		}

		holder.sub.setText(member.getFirstLetter());
		holder.title.setText(member.getNickname());
		ImageLoader.getInstance().displayImage(member.getHeadimgurl(),
				holder.img, options);
		// Joins circle names with commas and none after the last: circles X and Y give "X,Y", and
		// no circles give an empty subtitle.
		String comm = "";
		for (int i = 0; i < member.getCommonCircles().size(); i++) {
			if (i == member.getCommonCircles().size() - 1) {
				comm += member.getCommonCircles().get(i).getCname();
			} else {
				comm += member.getCommonCircles().get(i).getCname() + ",";
			}
		}
		holder.subtitle.setText(comm);

		// Relation "2" gets a green button with white text and a listener; every other relation
		// gets the white style with secondary text color.
		if (member.getRelation().equals("2")) {
			holder.out.setBackgroundResource(R.drawable.btn_green_round_drawable);
			holder.out.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.out.setText("加好友");

			holder.out.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String action = "AddToFriend";
					final Intent intent = new Intent(action);
					intent.putExtra("position", position);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			});

		} else if (member.getRelation().equals("3")) {
			// The listener is cleared because a recycled row may still carry the add-friend
			// handler from an earlier member.
			holder.out.setOnClickListener(null);
			holder.out.setText("");
			holder.out.setBackgroundResource(R.drawable.btn_white_round_drawable);
			holder.out.setTextColor(mContext.getResources().getColor(
					R.color.text_second));
		} else {
			holder.out.setOnClickListener(null);
			holder.out.setText("我的好友");
			holder.out.setBackgroundResource(R.drawable.btn_white_round_drawable);
			holder.out.setTextColor(mContext.getResources().getColor(
					R.color.text_second));
		}
		return row;
	}

	/**
	 * Caches the child views so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		LinearLayout sub_lay;
		ImageView img;
		TextView sub, title, subtitle, out;
	}
}
