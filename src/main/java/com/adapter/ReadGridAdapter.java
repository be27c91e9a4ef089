/*
 * Shows each reader's headimgurl as a circular avatar and reuses cells through a holder. The
 * loader and the options are built once per adapter and shared by all cells.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.model.Read;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

/**
 * Grid of the avatars of a posting's readers. Cells have no click handling here.
 */
public class ReadGridAdapter extends ArrayListAdapter<Read> {

	/** 用户头像 */
	private ImageLoader imageLoaderHead = ImageLoader.getInstance();
	/**
	 * nohead is shown while loading, for an empty url and when the load fails.
	 */
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
			.showImageForEmptyUri(R.drawable.nohead)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public ReadGridAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;

		ViewHolder holder = null;

		if (view == null) {
			// Inflated with no parent, so the layout's root layout parameters are not applied.
			view = mContext.getLayoutInflater().inflate(R.layout.view_grid_read, null);
			holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.head);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		Read read = mList.get(position);
		// Each call sets the image again, so a recycled cell does not keep the previous reader's
		// avatar.
		imageLoaderHead.displayImage(read.getHeadimgurl(), holder.head, optionsHead);
		return view;
	}

	private static class ViewHolder {
		ImageView head;
	}
}
