/*
 * Lists the user's circles in a pull-to-refresh ListView and opens a circle's detail screen when
 * an "ItemClick" local broadcast names a row. The list is fetched with a signed post on every
 * onResume, on each pull-down and when the detail screen returns RESULT_OK; a successful reply
 * replaces list and hands it to the adapter. The receiver indexes into that same list, so a
 * position refers to the most recently loaded list.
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
import android.widget.ListView;

import com.adapter.MyCircleAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.MyCircle;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

import java.util.ArrayList;

public class MyCircleActivity extends BaseActivity {
	private String tag = "MyCircleActivity";
	private ListView listView;
	private MyCircleAdapter adapter;
	private ArrayList<MyCircle> list = new ArrayList<MyCircle>();
	/**
	 * Request code used to start CircleDetailActivity and matched in onActivityResult.
	 */
	private int requestCodeAction = 1991;
	/**
	 * -1 means no row, and is also the value read when the broadcast lacks "currPosition".
	 */
	private int currPosition = -1;
	private SwipeRefreshLayout swipeRefreshLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_refresh);
		this.setTitle("我的圈子");
		initView();
		
		LocalBroadcastManager.getInstance(this).registerReceiver(ItemClick, new IntentFilter("ItemClick"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here loads the list on first display and again each time the screen returns to
		// the foreground.
		getMyCircleList();
	}

	private void getMyCircleList() {
		String sign = "";
		String meth = "http://203.0.113.10:8080/my/getMyCircleList.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		try {
			// Only the encrypted account is signed; if signing throws, the request goes out with
			// an empty sign.
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				// Both outcomes stop the refresh spinner, so a failed pull does not leave it
				// running.
				swipeRefreshLayout.setRefreshing(false);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				swipeRefreshLayout.setRefreshing(false);
				if (ri.getStatus().equals("0")) {
					// The whole list is replaced, not merged; later ItemClick positions index into
					// this list.
					list = (ArrayList<MyCircle>) ri.getData();
					adapter.setList(list);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getMyCircleList----->t=" + t);
				}
				return JsonGetData.getMyCircleList(MyCircleActivity.this, t);
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyCircleAdapter(this);
		listView.setAdapter(adapter);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeRefreshLayout.setColorSchemeResources(R.color.red, R.color.green, R.color.blue, R.color.sky_blue);
		swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getMyCircleList();
			}
		});
	}
	
	BroadcastReceiver ItemClick = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A position of -1 or a missing extra opens nothing; otherwise that row's cname and
			// cid are passed to CircleDetailActivity.
			currPosition = intent.getIntExtra("currPosition", -1);
			if (currPosition != -1) {
				Bundle bundle = new Bundle();
				bundle.putString("cname", list.get(currPosition).getCname());
				bundle.putString("cid", list.get(currPosition).getCid());
				moveToActivityForResult(CircleDetailActivity.class, bundle, requestCodeAction);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ItemClick);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == requestCodeAction && resultCode == RESULT_OK) {
			getMyCircleList();
		}
	}
}
