/*
 * Lets the user pick which circles may see something and returns the chosen circles to the caller.
 * The caller's previous selection arrives as a serialized list, is shown in a grid, and is matched
 * by cid against the full circle list fetched from the server. Each "CheckCircle" local broadcast
 * carries a list position whose choice flag is toggled. The chosen subset is then rebuilt into the
 * same list the grid shows, and Sure hands it back with RESULT_OK.
 */
package com.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.CircleGridAdapter;
import com.adapter.MyCircleChoiceAdapter;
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
import com.widget.MyGridView;

import java.util.ArrayList;

public class MyCircleChioceActivity extends BaseActivity {

	private ListView listView;
	private MyCircleChoiceAdapter adapter;
	private String tag = "MyCircleChioceActivity";
	private ArrayList<MyCircle> list = new ArrayList<MyCircle>();
	private ArrayList<MyCircle> classifies = new ArrayList<MyCircle>();
	private MyGridView gridView;
	private CircleGridAdapter gAdapter;
	private TextView tt;
	private int currPosition = -1;// 当前选取的position

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycircle_choice);
		setTitle("谁可以看");
		// initView must run before getIntentData, because getIntentData hands the incoming list to
		// gAdapter, which initView creates.
		initView();
		getIntentData();
		getMyCircleList();
		// Registered here and removed in onDestroy, so position toggles are handled only while
		// this activity exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(CheckCircle, new IntentFilter("CheckCircle"));

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(CheckCircle);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			classifies = (ArrayList<MyCircle>) bundle.getSerializable("classifies");
			// 去掉最后一个
			if (classifies.size() > 0)
				classifies.remove(classifies.size() - 1);
			// The grid gets the same list object that notifyChoice later clears and refills, so
			// later toggles change what the grid holds.
			gAdapter.setList(classifies);
		}
	}

	private void getMyCircleList() {
		String meth = "http://203.0.113.10:8080/my/getMyCircleList.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		String sign = "";
		try {
			// The signature covers only the parameters put so far, so account must be added before
			// this call and sign after it; if signing throws, the trace is printed and the request
			// is still posted.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					list = (ArrayList<MyCircle>) ri.getData();
					initChoice();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "getMyCircleChioceList----->t=" + t);
				return JsonGetData.getMyCircleChioceList(MyCircleChioceActivity.this, t);
			}
		});
	}

	/**
	 * Marks each fetched circle as chosen when the incoming selection has a chosen entry with the
	 * same cid. For example, fetched A, B, C against chosen A and C leaves A and C ticked and B as
	 * the server sent it.
	 */
	private void initChoice() {
		for (int i = 0; i < list.size(); i++) {
			for (int k = 0; k < classifies.size(); k++) {
				if (list.get(i).getCid().equals(classifies.get(k).getCid())) {
					// A cid match whose entry is not chosen does not stop the inner scan.
					if (classifies.get(k).isChoiced()) {
						list.get(i).setChoiced(true);
						break;
					}
				}
			}
		}
		adapter.setList(list);
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyCircleChoiceAdapter(this);
		listView.setAdapter(adapter);
		tt = (TextView) findViewById(R.id.tt);

		gridView = (MyGridView) findViewById(R.id.gridView);
		gAdapter = new CircleGridAdapter(this);
		gridView.setAdapter(gAdapter);
	}

	// 圈子选择
	BroadcastReceiver CheckCircle = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			currPosition = intent.getIntExtra("position", -1);
			Log.i(tag, "CheckCircle----->currPosition=" + currPosition);
			// The position indexes list directly, so it must refer to the list this activity
			// currently holds.
			if (currPosition != -1) {
				if (list.get(currPosition).isChoiced()) {
					list.get(currPosition).setChoiced(false);
				} else {
					list.get(currPosition).setChoiced(true);
				}
				adapter.notifyDataSetChanged();
				notifyChoice();
			}
		}
	};

	/**
	 * Rebuilds the selection from the chosen entries in list order, and hides the placeholder text
	 * while at least one is chosen.
	 */
	private void notifyChoice() {
		classifies.clear();
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isChoiced())
				classifies.add(list.get(i));
		}
		if (classifies.size() > 0)
			tt.setVisibility(View.GONE);
		else
			tt.setVisibility(View.VISIBLE);
		gAdapter.notifyDataSetChanged();
	}

	// 返回结果
	public void Sure(View view) {
		// With nothing chosen, the activity stays open and asks for at least one circle.
		if (classifies.size() > 0) {
			Intent it = new Intent();
			it.putExtra("classifies", classifies);
			setResult(Activity.RESULT_OK, it);
			finish();
		} else {
			showToast("请至少选择一个圈子");
		}
	}

}
