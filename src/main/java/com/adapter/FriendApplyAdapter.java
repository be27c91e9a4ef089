/*
 * Binds each pending friend request to a row showing the requester's avatar, nickname and a fixed
 * subtitle, with refuse and agree buttons. Neither button changes the list here. Each sends an
 * app-local broadcast with the row position under "currPosition", so a component registered for
 * "FriendApplyRefuse" or "FriendApplyAgree" does the actual work. Rows are recycled through a
 * ViewHolder kept in the view tag.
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

import com.model.FriendApply;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

public class FriendApplyAdapter extends ArrayListAdapter<FriendApply> {

	/** 用户头像 */
	private ImageLoader imageLoaderHead = ImageLoader.getInstance();
	/**
	 * Avatar settings shared by every row: the nohead drawable stands in while loading, for an
	 * empty URL and on failure. Images are cached in memory and on disk, drawn through
	 * CircleBitmapDisplayer and decoded as RGB_565, which uses two bytes per pixel and has no
	 * alpha.
	 */
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
			.showImageForEmptyUri(R.drawable.nohead)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public FriendApplyAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;

		ViewHolder holder = null;

		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.view_friend_apply, parent, false);
			holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.head);
			holder.refuse = (TextView) view.findViewById(R.id.refuse);
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			holder.agree = (TextView) view.findViewById(R.id.agree);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		FriendApply friendApply = mList.get(position);

		holder.title.setText(friendApply.getNickname());
		holder.subtitle.setText("申请加您好友");
		imageLoaderHead.displayImage(friendApply.getHeadimgurl(), holder.head, optionsHead);
		
		// Both listeners are replaced on every bind. Without this, a recycled row would still
		// report the position it was first built for.
		holder.refuse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("FriendApplyRefuse");
				intent.putExtra("currPosition", position);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		});
		
		holder.agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("FriendApplyAgree");
				intent.putExtra("currPosition", position);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}
		});
		return view;
	}

	private static class ViewHolder {
		ImageView head;
		TextView refuse;
		TextView title;
		TextView subtitle;
		TextView agree;
	}
}
