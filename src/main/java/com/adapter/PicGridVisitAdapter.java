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

/**
 * Row preview of a circle's member avatars. Callers pass at most six members.
 */
public class PicGridVisitAdapter extends ArrayListAdapter<Member> {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PicGridVisitAdapter(Activity context) {
		super(context);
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
			view = mContext.getLayoutInflater().inflate(R.layout.view_grid_read, null);
			holder = new ViewHolder();
			holder.head = (ImageView) view.findViewById(R.id.head);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		imageLoader.displayImage(mList.get(position).getHeadimgurl(), holder.head, options);

		return view;
	}

	private static class ViewHolder {
		ImageView head;
	}
}
