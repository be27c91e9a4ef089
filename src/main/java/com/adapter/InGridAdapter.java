/*
 * Fills a grid with one avatar per Member in the adapter's list, loading each head image URL into
 * a recycled cell through a ViewHolder. No text or click handling is set here.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.model.Member;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

public class InGridAdapter extends ArrayListAdapter<Member> {

	/** 用户头像 */
	private ImageLoader imageLoaderHead = ImageLoader.getInstance();
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
			.showImageForEmptyUri(R.drawable.nohead)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public InGridAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		ViewHolder holder = null;

		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.view_grid_read, null);
			holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.head);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Member member = mList.get(position);
		// A cell's ImageView can later be reused for another member, so displayImage runs on every
		// bind to make the image follow the current position. The nohead drawable covers a missing
		// or failed URL.
		imageLoaderHead.displayImage(member.getHeadimgurl(), holder.head, optionsHead);
		return view;
	}

	private static class ViewHolder {
		ImageView head;
	}
}
