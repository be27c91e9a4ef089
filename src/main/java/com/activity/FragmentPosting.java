/*
 * Lists postings day by day from getCollaborativeCalendarList, sending the DES-encrypted phone and
 * a signature over it. A load starts on first show, on pull-to-refresh, on a tap on the empty view
 * and on any local "Refresh" broadcast. A successful response replaces list, hands it to
 * PostingAdapter and scrolls to the index in data1. detectiedData then toggles the empty view, and
 * a row tap opens InvitationDetailActivity for that posting's cpid.
 */
package com.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.adapter.ArrayListAdapter;
import com.base.BaseFragment;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.Posting;
import com.model.ResultInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.CircleBitmapDisplayer;

import java.util.ArrayList;

/**
 * 协同日历：按天列出帖子，打开时滚动到currIndex
 */
public class FragmentPosting extends BaseFragment {
	private String tag = "FragmentPosting";
	private View mView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RelativeLayout nodata;
	private ListView listView;
	private PostingAdapter adapter;
	private ArrayList<Posting> list = new ArrayList<Posting>();
	/**
	 * The row index the server sends in data1; the list is scrolled there after each successful
	 * load.
	 */
	private int currIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy.
		LocalBroadcastManager.getInstance(activity).registerReceiver(Refresh, new IntentFilter("Refresh"));
	}

	/***
	 * 刷新数据的广播
	 */
	BroadcastReceiver Refresh = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getCollaborativeCalendarList();
		}
	};

	@Override
	protected View onAddCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		Log.e(tag, "onAddCreateView");
		// Shares fragment_coupon_my with FragmentCouponTwo.
		mView = inflater.inflate(R.layout.fragment_coupon_my, null);
		nodata = (RelativeLayout) mView.findViewById(R.id.nodata);
		listView = (ListView) mView.findViewById(R.id.listView);
		swipeRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.sky_blue);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getCollaborativeCalendarList();
			}
		});
		// The click listener reads the fragment's list, which is the same object the adapter
		// shows, so positions match rows.
		listView.setOnItemClickListener(ItemClickListener);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Set after onAddCreateView has found listView, and before onActivityCreated starts the
		// first load.
		adapter = new PostingAdapter(activity);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onShowToUserFirst();
	}

	@Override
	protected void onEmptyClicked(View v) {
		setContentShown(true);
		getCollaborativeCalendarList();
	}

	@Override
	public void onShowToUserFirst() {
		setContentShown(true);
		getCollaborativeCalendarList();
	}

	@Override
	public Object getNetTag() {
		return tag;
	}

	private void getCollaborativeCalendarList() {
		String sign = "";
		String meth = "http://203.0.113.10:8080/posting/getCollaborativeCalendarList.qoco";
		DataSet ds = new DataSet(meth, activity);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		try {
			// The signature covers only account; if signing throws, sign stays "" and the request
			// is still sent.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				// On failure list is left as it was, and the empty view follows whatever it still
				// holds.
				swipeRefreshLayout.setRefreshing(false);
				if (Config.canLog())
					Log.i(tag, "getCollaborativeCalendarList----->fail");
				detectiedData();
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				swipeRefreshLayout.setRefreshing(false);
				if (ri.getStatus().equals("0")) {
					list = (ArrayList<Posting>) ri.getData();
					adapter.setList(list);
					// data1 must be an Integer; for example 5 puts the sixth row at the top.
					currIndex = (Integer) ri.getData1();
					listView.setSelection(currIndex);
				} else {
					showToast(ri.getMsg());
				}
				detectiedData();
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "getCollaborativeCalendarList----->t=" + t);
				return JsonGetData.getCollaborativeCalendarList(activity, t);
			}
		});
	}

	private void detectiedData() {
		// An empty list turns the empty view into a retry button.
		if (list.size() > 0) {
			nodata.setVisibility(View.GONE);
		} else {
			nodata.setVisibility(View.VISIBLE);
			nodata.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The spinner is started by hand because this retry does not come from the
					// swipe gesture.
					swipeRefreshLayout.setRefreshing(true);
					getCollaborativeCalendarList();
				}
			});
		}
	}

	/**
	 * 打开帖子详情
	 */
	AdapterView.OnItemClickListener ItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Bundle bundle = new Bundle();
			// The cpid of the tapped row is the only extra the detail screen receives.
			bundle.putString("cpid", list.get(position).getCpid());
			Intent intent = new Intent(activity, InvitationDetailActivity.class);
			intent.putExtras(bundle);
			activity.startActivity(intent);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(Refresh);
	}

	/**
	 * 日历列表：日期变化时显示日期头
	 */
	private static class PostingAdapter extends ArrayListAdapter<Posting> {

		/** 用户头像 */
		private DisplayImageOptions optionsHead = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false).showImageOnLoading(R.drawable.nohead)
				.showImageForEmptyUri(R.drawable.nohead)
				.showImageOnFail(R.drawable.nohead).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		/**
		 * Static, so it holds no fragment reference; rows are inflated from mContext's inflater.
		 */
		public PostingAdapter(Activity context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;
			if (view == null) {
				view = mContext.getLayoutInflater().inflate(R.layout.view_posting_calendar, parent, false);
				holder = new ViewHolder();
				holder.sub_lay = (LinearLayout) view.findViewById(R.id.sub_lay);
				holder.sub = (TextView) view.findViewById(R.id.sub);
				holder.head = (ImageView) view.findViewById(R.id.head);
				holder.cname = (TextView) view.findViewById(R.id.cname);
				holder.nickname = (TextView) view.findViewById(R.id.nickname);
				holder.pcontent = (TextView) view.findViewById(R.id.pcontent);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			// mList is the list passed to setList, so getCount and this lookup read the same list.
			Posting posting = mList.get(position);

			// 与上一条不是同一天时显示日期
			if (position > 0) {
				Posting last = mList.get(position - 1);
				// Rows are grouped by month and day strings only; for rows 3/4, 3/4, 3/5 the
				// header shows on rows 0 and 2.
				if (last.getMonth().equals(posting.getMonth()) && last.getDay().equals(posting.getDay())) {
					// Both branches set visibility because a recycled row keeps the header state
					// of the row it showed before.
					holder.sub_lay.setVisibility(View.GONE);
				} else {
					holder.sub_lay.setVisibility(View.VISIBLE);
				}
			} else {
				holder.sub_lay.setVisibility(View.VISIBLE);
			}
			// The header text is set even when hidden, for example "3月4日  " followed by the week
			// text.
			holder.sub.setText(posting.getMonth() + "月" + posting.getDay() + "日  " + posting.getWeek());
			holder.cname.setText(posting.getCname());
			holder.nickname.setText(posting.getNickname());
			holder.pcontent.setText(posting.getPcontent());
			// The avatar is drawn as a circle, with nohead while loading, for an empty url or on
			// failure.
			ImageLoader.getInstance().displayImage(posting.getHeadimgurl(), holder.head, optionsHead);
			return view;
		}

		private static class ViewHolder {
			LinearLayout sub_lay;
			TextView sub;
			ImageView head;
			TextView cname;
			TextView nickname;
			TextView pcontent;
		}
	}
}
