/*
 * Shows a circle's name, member count and up to twelve member pictures, all taken from the
 * launching intent's extras, and lets the user join that circle. initViews must run before
 * getIntentData, because getIntentData writes into the title and count views and the picture
 * adapter that initViews creates. The Join button posts the join request for the stored cid with a
 * signed parameter set. On a "0" status, it broadcasts "Refresh", opens CircleDetailActivity for
 * the same circle, returns RESULT_OK to the caller and closes.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.adapter.PicBigGridVisitAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.Member;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.MyGridView;

import java.util.ArrayList;

public class CircleJoinConfirmActivity extends BaseActivity {
	private String tag = "CircleJoinConfirmActivity";
	private TextView title, num;
	private MyGridView picGridView;
	private PicBigGridVisitAdapter picAdapter;
	private ArrayList<Member> members;
	private String cid = "";
	private String ctname = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_circle_join_confirm);
		this.setTitle(mPageName);
		initViews();
		getIntentData();
	}

	/**
	 * Field initializers run when the object is built, before onCreate, so this title is already
	 * set when onCreate reads it, even though it is declared further down.
	 */
	String mPageName = "加入圈子";

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			cid = bundle.getString("cid", "");
			ctname = bundle.getString("ctname", "");
			title.setText(ctname);
			members = (ArrayList<Member>) bundle.getSerializable("members");
			// The count shows the full list size: 20 members give "20人" even though only 12
			// pictures are displayed.
			num.setText(members.size() + "人");
			// Show at most 12 member pictures
			if (members.size() > 12) {
				// subList(0, 12) keeps indices 0 to 11, so with 20 members the grid shows the
				// first twelve.
				picAdapter.setList(members.subList(0, 12));
			} else {
				picAdapter.setList(members);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews() {
		title = (TextView) this.findViewById(R.id.title);
		num = (TextView) this.findViewById(R.id.num);
		picGridView = (MyGridView) this.findViewById(R.id.picGridView);
		picAdapter = new PicBigGridVisitAdapter(this, false);
		picGridView.setAdapter(picAdapter);
	}

	private void putUserJoinCircle() {
		String meth = "http://203.0.113.10:8080/circle/putUserJoinCircle.qoco";
		DataSet ds = new DataSet(meth, this);
		String sign = "";
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cid", cid);
		try {
			// The signature is computed only after account and cid are added, so both are covered
			// by it. If signing throws, sign stays empty and the request is still sent.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY", true,
					false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		this.post(ds, new BeanListener<ResultInfo>() {

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "putUserJoinCircle----->t=" + t);
				return JsonGetData.getSimpleStatus(CircleJoinConfirmActivity.this,
						t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				// Status "0" is the only success case; any other status just shows the server's
				// message.
				if (ri.getStatus().equals("0")) {
					showToast("加入成功");
					// Receivers registered for "Refresh", such as FragmentCouponOne, reload their
					// data when this arrives.
					LocalBroadcastManager.getInstance(CircleJoinConfirmActivity.this).sendBroadcast(new Intent("Refresh"));
					Bundle bundle = new Bundle();
					bundle.putString("cname", ctname);
					bundle.putString("cid", cid);
					moveToActivity(CircleDetailActivity.class, bundle);
					Intent it = new Intent();
					setResult(RESULT_OK, it);
					finish();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
			}
		});
	}

	/**
	 * Has the public (View) signature that a layout onClick attribute requires. Nothing is sent
	 * while cid is still empty, for example when the intent carried no extras.
	 */
	public void Join(View view) {
		if (!cid.equals("")) {
			putUserJoinCircle();
		}
	}
}
