/*
 * Shows circles as selectable rows: the name, a subtitle chosen by circle type, a tick icon
 * reflecting the isChoiced flag, and up to six member avatars. The adapter only reads the flag.
 * Tapping the icon broadcasts "CheckCircle" with the row position under the key "position", so the
 * icon changes only after the model's flag changes and the list is redrawn.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.MyCircle;
import com.milafen.qoco.R;
import com.widget.MyGridView;

public class MyCircleChoiceAdapter extends ArrayListAdapter<MyCircle> {
		
	private PicGridVisitAdapter picAdapter;
	
	public MyCircleChoiceAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		ViewHolder holder = null;

		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.view_my_circle_choice, parent, false);
			holder = new ViewHolder();
			holder.picGridView = (MyGridView) view.findViewById(R.id.picGridView);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.invite = (TextView) view.findViewById(R.id.invite);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final MyCircle myCircle = mList.get(position);

		holder.title.setText(myCircle.getCname());

		// Type 2 shows the type name plus fixed text, and type 3 wraps the circle's own name in
		// fixed text. Any other type clears the subtitle, so a recycled row keeps no old text.
		if (myCircle.getCtype() == 2) {
			holder.subtitle.setText(myCircle.getCtname() + "  圈成员可看");
		} else if (myCircle.getCtype() == 3) {
			holder.subtitle.setText("只有" + myCircle.getCname() + "可看");
		} else {
			holder.subtitle.setText("");
		}

		// The icon goes in the right-hand compound slot; 0 in the other slots leaves them empty.
		// It is chosen from the model on every bind, never from the view's previous state.
		if (myCircle.isChoiced()) {
			holder.invite.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_choice, 0);
		} else {
			holder.invite.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_choice_no, 0);
		}

		picAdapter = new PicGridVisitAdapter(mContext);
		if (myCircle.getMembers().size() > 6) {
			picAdapter.setList(myCircle.getMembers().subList(0, 6));
		} else {
			picAdapter.setList(myCircle.getMembers());
		}

		holder.picGridView.setAdapter(picAdapter);
		
		holder.invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
			
				Intent intent = new Intent("CheckCircle");
				intent.putExtra("position", position);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		});
		
		return view;
	}

	private static class ViewHolder {
		MyGridView picGridView;
		TextView title;
		TextView subtitle;
		TextView invite;
	}
}
