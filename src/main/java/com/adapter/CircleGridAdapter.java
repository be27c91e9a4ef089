/*
 * Shows each chosen circle as one title cell and reuses cells through a holder. A cell whose cid
 * is exactly "" shows "+" and sends "AddCircle"; other cells show the circle name and have no
 * click action.
 */
package com.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.model.MyCircle;
import com.milafen.qoco.R;

/**
 * Chips of the circles chosen to receive a posting. A blank circle (cid "") is the "+" cell:
 * clicking it sends "AddCircle", on which PublicActivity opens the circle choice.
 */
public class CircleGridAdapter extends ArrayListAdapter<MyCircle> {

	public CircleGridAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		ViewHolder holder = null;

		if (view == null) {
			view = mContext.getLayoutInflater().inflate(R.layout.view_grid_circle, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) view.findViewById(R.id.title);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		MyCircle circle = mList.get(position);
		// Comparing from the "" literal means a null cid is not a blank and goes to the else
		// branch.
		if ("".equals(circle.getCid())) {
			holder.title.setText("+");
			holder.title.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("AddCircle"));
				}
			});
		} else {
			holder.title.setText(circle.getCname());
			// The listener is cleared because a recycled cell may have been the "+" cell before.
			holder.title.setOnClickListener(null);
		}

		return view;
	}

	private static class ViewHolder {
		TextView title;
	}
}
