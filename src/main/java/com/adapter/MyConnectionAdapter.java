/*
 * Lists the user's connections under first-letter headers, each row with avatar, nickname and the
 * circles shared with that person. A header shows only when a row's first letter differs from the
 * row above, so the list has to be sorted by that letter. Tapping a row opens CircleUserActivity
 * for that person, passing nickname and account in the extras.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activity.CircleUserActivity;
import com.model.MyConnection;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

public class MyConnectionAdapter extends ArrayListAdapter<MyConnection> {

	/** 用户头像 */
	private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
			.showImageForEmptyUri(R.drawable.nohead)
			.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
			.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public MyConnectionAdapter(Activity context) {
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

		final MyConnection myConnectionInfo = mList.get(position);

		// Worked example: first letters B, C, C show headers on rows 0 and 1 only. Both
		// visibilities are set explicitly because the row view may be recycled from one in the
		// other state. The previous item's letter must be non-null, since equals is called on it.
		if (position > 0) {
			MyConnection myConnection = mList.get(position - 1);
			if (myConnection.getFirstLetter().equals(
					myConnectionInfo.getFirstLetter())) {
				holder.sub_lay.setVisibility(View.GONE);
			} else {
				holder.sub_lay.setVisibility(View.VISIBLE);
			}
		} else {
			holder.sub_lay.setVisibility(View.VISIBLE);
		}

		holder.sub.setText(myConnectionInfo.getFirstLetter());
		holder.title.setText(myConnectionInfo.getNickname());

		// getInstance returns the same singleton each time, so this row shares the loader and its
		// caches with the other adapters.
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(myConnectionInfo.getHeadimgurl(), holder.head, optionsHead);

		// Joins shared circle names with commas and no trailing comma: ["A","B","C"] gives
		// "A,B,C". An empty list leaves comm empty and the label stands alone.
		String comm = "";
		for (int i = 0; i < myConnectionInfo.getShareCircles().size(); i++) {
			if (i == myConnectionInfo.getShareCircles().size() - 1) {
				comm += myConnectionInfo.getShareCircles().get(i);
			} else {
				comm += myConnectionInfo.getShareCircles().get(i) + ",";
			}
		}
		holder.subtitle.setText("共同圈子：" + comm);

		// myConnectionInfo is final, so the listener opens the person bound in this call.
		// Rebinding a recycled row installs a new listener for the new item.
		holder.item_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("nickname", myConnectionInfo.getNickname()); // 传递用户昵称
				bundle.putString("otherAccount", myConnectionInfo.getAccount()); // 传递用户账号

				Intent intent = new Intent();
				intent.setClass(mContext, CircleUserActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});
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
