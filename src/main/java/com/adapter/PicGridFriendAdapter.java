/*
 * Shows the chosen friends' avatars as circles, reusing cells through a holder. When nofriend is
 * true, every cell is given a null url, so the loader shows the nohead image.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.model.MyFriend;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

/**
 * Avatars of the friends chosen so far. With nofriend set, the list holds one blank friend and
 * its cell shows the empty avatar.
 */
public class PicGridFriendAdapter extends ArrayListAdapter<MyFriend> {

	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * false until setNofriend is called, and it applies to every cell alike.
	 */
	private boolean nofriend;

	public PicGridFriendAdapter(Activity context) {
		super(context);
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
				.showImageForEmptyUri(R.drawable.nohead)
				.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * This does not refresh the grid, so call it before setList, which does.
	 */
	public void setNofriend(boolean nofriend) {
		this.nofriend = nofriend;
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

		// The blank friend has no avatar, so its cell shows nohead.
		String url = nofriend ? null : mList.get(position).getHeadimgurl();
		// With nofriend true, all cells get null, so the list should then hold only the blank
		// friend.
		imageLoader.displayImage(url, holder.head, options);

		return view;
	}

	private static class ViewHolder {
		ImageView head;
	}
}
