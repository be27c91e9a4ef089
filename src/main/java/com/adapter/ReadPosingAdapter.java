/*
 * Builds one row per user, with nickname as title and the avatar as a circle, and reuses rows
 * through a holder. showReadTime is fixed at construction and decides whether the subtitle shows
 * getReadTime or stays empty.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.ReadPosingUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

/**
 * Rows of the users who have or have not read a posting. Uses the view_my_connection layout
 * without its letter header; the read time is shown only for the read list.
 */
public class ReadPosingAdapter extends ArrayListAdapter<ReadPosingUser> {

	/** 用户头像 */
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
			.showImageForEmptyUri(R.drawable.nohead)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	/**
	 * Set only in the constructor, so one adapter shows one kind of list.
	 */
	private boolean showReadTime;

	public ReadPosingAdapter(Activity context, boolean showReadTime) {
		super(context);
		this.showReadTime = showReadTime;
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
			holder.title = (TextView) view.findViewById(R.id.title);
			holder.subtitle = (TextView) view.findViewById(R.id.subtitle);
			// Hidden once at inflation; rows are only reused inside this adapter, where nothing
			// shows it again.
			holder.sub_lay.setVisibility(View.GONE);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ReadPosingUser user = mList.get(position);
		holder.title.setText(user.getNickname());
		// The else branch clears the subtitle so a reused row does not keep another user's time.
		if (showReadTime) {
			holder.subtitle.setText(user.getReadTime());
		} else {
			holder.subtitle.setText("");
		}

		// A lookup on every row; the options object is the per-adapter field.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(user.getHeadimgurl(), holder.head, optionsHead);

		return view;
	}

	private static class ViewHolder {
		ImageView head;
		LinearLayout sub_lay;
		TextView title;
		TextView subtitle;
	}
}
