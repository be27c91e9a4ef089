/*
 * Lists users for the posting whose id is held in ReadStatisticActivity.cpid, fetched by
 * getNoReadPosingUserList. A load starts on first show, on pull-to-refresh, on a tap on the empty
 * view and on any local "Refresh" broadcast. Each request sends the DES-encrypted phone and cpid
 * with a signature over them. A successful response replaces list and may broadcast "ShowRead";
 * every response ends in detectiedData, which toggles the empty view.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.adapter.ReadPosingAdapter;
import com.base.BaseFragment;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.ReadPosingUser;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

import java.util.ArrayList;

public class FragmentCouponTwo extends BaseFragment {
	private String tag = "FragmentCouponTwo";
	private View mView;
	private SwipeRefreshLayout swipeRefreshLayout;
	private RelativeLayout nodata;
	private ListView listView;
	private ReadPosingAdapter adapter;
	private ArrayList<ReadPosingUser> list = new ArrayList<ReadPosingUser>();
	/**
	 * Taken from data1 of each successful response; only the value 1 sends "ShowRead".
	 */
	private int myReadStatus = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so the receiver lives as long as the fragment.
		LocalBroadcastManager.getInstance(activity).registerReceiver(Refresh,
				new IntentFilter("Refresh"));
	}

	BroadcastReceiver Refresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			getNoReadPosingUserList();
		}
	};

	@Override
	protected View onAddCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		Log.e(tag, "onAddCreateView");
		// Same layout as FragmentPosting, which uses the same nodata, listView and swipeLayout
		// ids.
		mView = inflater.inflate(R.layout.fragment_coupon_my, null);
		nodata = (RelativeLayout) mView.findViewById(R.id.nodata);
		listView = (ListView) mView.findViewById(R.id.listView);
		swipeRefreshLayout = (SwipeRefreshLayout) mView
				.findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green,
				R.color.blue, R.color.sky_blue);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getNoReadPosingUserList();
			}
		});
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// false makes the adapter blank the read-time subtitle on every row.
		adapter = new ReadPosingAdapter(activity, false);
		listView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The first load starts here, after onViewCreated has set the adapter that the response
		// callbacks write to.
		onShowToUserFirst();
	}

	@Override
	protected void onEmptyClicked(View v) {
		setContentShown(true);
		getNoReadPosingUserList();
	}

	@Override
	public void onShowToUserFirst() {
		setContentShown(true);
		getNoReadPosingUserList();
	}

	@Override
	public Object getNetTag() {
		return tag;
	}

	private void getNoReadPosingUserList() {
		String meth = "http://203.0.113.10:8080/posting/getNoReadPosingUserList.qoco";
		DataSet ds = new DataSet(meth, activity);
		String sign = "";
		// The account is the phone number DES-encrypted with Config.DES_KEY.
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(),
						Config.DES_KEY));
		// Read from a static field, so ReadStatisticActivity must have set cpid before any load
		// here.
		ds.put("cpid", ReadStatisticActivity.cpid);
		try {
			// The signature covers only account and cpid, which are already put; sign is added
			// afterwards so it is not part of its own input. If signing throws, sign stays "" and
			// the request is still sent.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY", true,
					false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		this.post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void onSuccess(ResultInfo ri) {
				swipeRefreshLayout.setRefreshing(false);
				if (ri.getStatus().equals("0")) {
					// data1 must be an Integer here; the cast and unboxing need that.
					myReadStatus = (Integer) ri.getData1();
					if(myReadStatus == 1){
						LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ShowRead"));
					}
					// The adapter keeps this same list object, so list and the rows stay in step
					// for detectiedData.
					list = (ArrayList<ReadPosingUser>) ri.getData();
					adapter.setList(list);
				} else {
					showToast(ri.getMsg());
				}
				// Runs for both statuses, so a non-zero status with an old list keeps that list's
				// empty-view state.
				detectiedData();
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "getNoReadPosingUserList----->t=" + t);
				return JsonGetData.getNoReadPosingUserList(activity,
						t);
			}

			@Override
			public void fail(int statusCode, Exception e) {
				swipeRefreshLayout.setRefreshing(false);
				// On failure the last list is set again, so the rows from the previous success
				// remain.
				adapter.setList(list);
				if (Config.canLog())
					Log.i(tag, "getNoReadPosingUserList----->fail");
				detectiedData();
			}
		});
	}

	private void detectiedData() {
		// An empty list, for example on the first failure, makes the empty view a retry button.
		if (list.size() <= 0) {
			nodata.setVisibility(View.VISIBLE);
			nodata.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The spinner is started by hand because this retry does not come from the
					// swipe gesture.
					swipeRefreshLayout.setRefreshing(true);
					getNoReadPosingUserList();
				}
			});
		} else {
			nodata.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(Refresh);
	}
}
