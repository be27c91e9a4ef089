/*
 * Shows friends as selectable rows with avatar, nickname, shared circles and a tick icon driven by
 * the isChoiced flag. The adapter only reads the flag. Tapping the icon broadcasts "CheckFriend"
 * with the row position under the key "position", so the icon changes only after the model is
 * updated and the list is redrawn.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.MyFriend;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

public class MyFriendChoiceAdapter extends ArrayListAdapter<MyFriend> {

	/** 用户头像 */
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
			.showImageForEmptyUri(R.drawable.nohead)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public MyFriendChoiceAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;

		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.view_my_friend_choice, parent, false);
			holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.head);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.invite = (TextView) view.findViewById(R.id.invite);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final MyFriend myFriendInfo = mList.get(position);

		holder.title.setText(myFriendInfo.getNickname());

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(myFriendInfo.getHeadimgurl(), holder.head, optionsHead);

		// The right-hand drawable is chosen on each bind from the model, never from the view's
		// previous state, which keeps recycled rows showing their own item's selection.
		if (myFriendInfo.isChoiced()) {
			holder.invite.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_choice, 0);
		} else {
			holder.invite.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.icon_choice_no, 0);
		}

		// Same comma join as the friend list: ["A","B","C"] gives "A,B,C". An empty list yields a
		// blank subtitle rather than the bare label.
		String comm = "";
		for (int i = 0; i < myFriendInfo.getShareCircles().size(); i++) {
			if (i == myFriendInfo.getShareCircles().size() - 1) {
				comm += myFriendInfo.getShareCircles().get(i);
			} else {
				comm += myFriendInfo.getShareCircles().get(i) + ",";
			}
		}
		if (comm.equals("")) {
			holder.subtitle.setText("");
		} else {
			holder.subtitle.setText("共同圈子：" + comm);
		}

		// The position is captured per bind, and rebinding replaces the listener, so a recycled
		// row reports its current index in the broadcast.
		holder.invite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent("CheckFriend");
				intent.putExtra("position", position);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		});

		return view;
	}

	private static class ViewHolder {
		ImageView head;
		TextView title;
		TextView subtitle;
		TextView invite;
	}
}
