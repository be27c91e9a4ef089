/*
 * Binds Comment entries to rows inflated from view_comment_detail, showing the commenter's
 * nickname, the content after a colon, and the reply marker with the replied-to nickname when
 * there is one. Views are recycled through a ViewHolder kept in the tag, so children are looked up
 * once per inflated view.
 */
package com.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.Comment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.milafen.qoco.R;
import com.widget.CircleBitmapDisplayer;

public class DetailCommentAdapter extends ArrayListAdapter<Comment> {
	private DisplayImageOptions options;

	public DetailCommentAdapter(Activity context) {
		super(context);
		this.options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.nohead)
				.showImageForEmptyUri(R.drawable.nohead)
				.showImageOnFail(R.drawable.nohead)// 加载失败后得到显示的图片
				.cacheInMemory(true).cacheOnDisk(true)// 设置是否缓存内存/外存比特
				.displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.view_comment_detail, parent, false);
			holder = new ViewHolder();
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rep = (TextView) convertView.findViewById(R.id.rep);
			holder.repname = (TextView) convertView.findViewById(R.id.repname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Comment info = mList.get(position);
		// The content text always begins with a colon, e.g. a content of "nice" is shown as
		// ":nice".
		holder.content.setText(":" + info.getContent());
		holder.name.setText(info.getNickname());
		// A non-empty reply nickname shows both rep and repname; getReplyNickname must not return
		// null, since equals is called on it.
		if (!info.getReplyNickname().equals("")) {
			holder.repname.setText(info.getReplyNickname());
			holder.rep.setVisibility(View.VISIBLE);
			holder.repname.setVisibility(View.VISIBLE);
		} else {
			// The text is cleared as well as hidden, so a recycled view keeps no earlier reply
			// name.
			holder.repname.setText("");
			holder.rep.setVisibility(View.GONE);
			holder.repname.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		TextView content;
		TextView name;
		TextView rep;
		TextView repname;
	}
}
