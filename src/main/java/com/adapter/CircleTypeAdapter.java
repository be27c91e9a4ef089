/*
 * Binds each CircleType in the list to a row inflated from view_circle_type, showing its ctname
 * and slevel text and giving the row one of three rounded backgrounds chosen by position. Rows are
 * recycled through a ViewHolder kept in the view's tag, so child lookups happen once per inflated
 * view.
 */
package com.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.model.CircleType;
import com.milafen.qoco.R;

public class CircleTypeAdapter extends ArrayListAdapter<CircleType> {

	public CircleTypeAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(
					R.layout.view_circle_type, parent, false);
			holder = new ViewHolder();
			holder.ctname = (TextView) convertView.findViewById(R.id.ctname);
			holder.slevel = (TextView) convertView.findViewById(R.id.slevel);
			holder.lay = (LinearLayout) convertView.findViewById(R.id.lay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ctname.setText(mList.get(position).getCtname());
		holder.slevel.setText(mList.get(position).getSlevel());
		// Backgrounds cycle every three rows: position 4 gives 4 % 3 = 1 and the green drawable,
		// position 5 the dark green one, and position 6 the blue one again.
		if(position%3==0){
			holder.lay.setBackgroundResource(R.drawable.btn_blue_round_drawable);
		}else if(position%3==1){
			holder.lay.setBackgroundResource(R.drawable.btn_green_round_drawable);
		}else if(position%3==2){
			holder.lay.setBackgroundResource(R.drawable.btn_greendark_round_drawable);
		}else{
			holder.lay.setBackgroundResource(R.drawable.btn_blue_round_drawable);
		}
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout lay;
		TextView ctname;
		TextView slevel;
	}
}
