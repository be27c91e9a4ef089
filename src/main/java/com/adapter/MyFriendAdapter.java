/*
 * Lists friends under first-letter headers with avatar, nickname and shared circles, reusing the
 * connection row layout. No click listener is set on the row. The subtitle is blanked when there
 * are no shared circles instead of showing a bare label. Headers group correctly only when the
 * list is sorted by first letter.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.model.MyFriend;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

public class MyFriendAdapter extends ArrayListAdapter<MyFriend> {

	/** 用户头像 */
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
			.showImageForEmptyUri(R.drawable.nohead)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public MyFriendAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;

		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.view_my_connection, parent, false);
			holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.head);
			holder.sub_lay = (LinearLayout) view.findViewById(R.id.sub_lay);
			holder.sub = (TextView) view.findViewById(R.id.sub);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.item_lay = (RelativeLayout) view.findViewById(R.id.item_lay);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final MyFriend myFriendInfo = mList.get(position);

		// A header appears at row 0 and wherever the letter changes from the row above: letters A,
		// B, B show headers on rows 0 and 1. equals is called on the previous item's letter, so
		// that value must be non-null.
		if (position > 0) {
			MyFriend myFriend = mList.get(position - 1);
			if (myFriend.getFirstLetter().equals(
					myFriendInfo.getFirstLetter())) {
				holder.sub_lay.setVisibility(View.GONE);
			} else {
				holder.sub_lay.setVisibility(View.VISIBLE);
			}
		} else {
			holder.sub_lay.setVisibility(View.VISIBLE);
		}

		holder.sub.setText(myFriendInfo.getFirstLetter());
		holder.title.setText(myFriendInfo.getNickname());

		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(myFriendInfo.getHeadimgurl(), holder.head, optionsHead);

		// Comma join, e.g. ["A","B"] becomes "A,B". An empty list leaves comm empty, which selects
		// the blank subtitle below.
		String comm = "";
		for (int i = 0; i < myFriendInfo.getShareCircles().size(); i++) {
			if (i == myFriendInfo.getShareCircles().size() - 1) {
				comm += myFriendInfo.getShareCircles().get(i);
			} else {
				comm += myFriendInfo.getShareCircles().get(i) + ",";
			}
		}
		// setText("") is called rather than skipped, so a recycled row drops the previous friend's
		// circles.
		if (comm.equals("")) {
			holder.subtitle.setText("");
		} else {
			holder.subtitle.setText("共同圈子：" + comm);
		}

		return view;
	}

	private static class ViewHolder {
		ImageView head;
		LinearLayout sub_lay;
		TextView sub;
		TextView title;
		TextView subtitle;
		RelativeLayout item_lay;
	}
}
