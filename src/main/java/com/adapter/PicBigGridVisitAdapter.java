/*
 * Fills a grid with member avatars and can mark one cell with a "more" label. The showMore flag
 * and the display options are fixed at construction. getView only loads the head image for the
 * position and toggles the label.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.model.Member;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

public class PicBigGridVisitAdapter extends
		ArrayListAdapter<Member> {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Set once in the constructor; when true, the cell at index 11, the twelfth, shows the more
	 * label.
	 */
	boolean showMore;

	public PicBigGridVisitAdapter(Activity context, boolean showMore) {
		super(context);
		this.showMore = showMore;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
				.showImageForEmptyUri(R.drawable.nohead)
				.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = convertView;
		ViewHolder holder = null;

		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.view_gridbig, null);
			holder = new ViewHolder();
			holder.img = (ImageView) view.findViewById(R.id.img);
			holder.more = (TextView) view.findViewById(R.id.more);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		imageLoader.displayImage(mList.get(position).getHeadimgurl(), holder.img, options);
		
		// Visibility is set in both branches so a recycled cell that was once index 11 hides the
		// label again. With showMore false, every cell hides it.
		if(showMore && position == 11) {
			holder.more.setVisibility(View.VISIBLE);
		} else {
			holder.more.setVisibility(View.GONE);
		}

		return view;
	}

	private static class ViewHolder {
		ImageView img;
		TextView more;
	}
}
