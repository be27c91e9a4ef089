/*
 * Lists the members of the circle given by the "cid" extra and passes the "owner" extra to the
 * adapter along with the fetched list. Two local broadcasts, "RemoveMember" and "AddToFriend",
 * carry a list position. Their receivers turn that position into a userid through the current list
 * and store it in shared fields. Removal first asks for confirmation with dialog id 1991, then
 * posts the removal and reloads the list when it succeeds. A friend request is posted at once. The
 * receivers are registered in onCreate and unregistered in onDestroy.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ListView;

import com.adapter.CircleMemberAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.CircleMember;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

import java.util.ArrayList;

public class CircleMemberListActivity extends BaseActivity {
	private String tag = "CircleMemberListActivity";
	private ListView listView;
	private CircleMemberAdapter adapter;
	private ArrayList<CircleMember> list = new ArrayList<CircleMember>();
	/**
	 * owner is not used here except to pass it to the adapter after each successful load.
	 */
	private String cid = "", owner = "";
	/**
	 * -1 means no position; the receivers ignore broadcasts that carry no "position" extra.
	 */
	private int actionPosition = -1;
	/**
	 * userid is written by whichever receiver fired last and is read later by putFriendApply or
	 * removeMember, so a second broadcast before the dialog is confirmed changes which member gets
	 * removed.
	 */
	private String userid = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_list);
		this.setTitle("本圈成员");
		initView();
		cid = this.getIntent().getExtras().getString("cid", "");
		owner = this.getIntent().getExtras().getString("owner", "");
		getCircleMemberList();
		LocalBroadcastManager.getInstance(this).registerReceiver(RemoveMember,
				new IntentFilter("RemoveMember"));
		LocalBroadcastManager.getInstance(this).registerReceiver(AddToFriend,
				new IntentFilter("AddToFriend"));
	}

	private void getCircleMemberList() {
		String meth = "http://203.0.113.10:8080/circle/getCircleMemberList.qoco";
		DataSet ds = new DataSet(meth, this);
		String sign = "";
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cid", cid);
		try {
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
					Log.i(tag, "getCircleMemberList----->t=" + t);
				return JsonGetData.getCircleMemberList(
						CircleMemberListActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					// The list is replaced on every load, so positions arriving in later
					// broadcasts index into the newest list given to the adapter.
					list = (ArrayList<CircleMember>) ri.getData();
					adapter.setOwner(owner);
					adapter.setList(list);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
			}
		});
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new CircleMemberAdapter(this);
		listView.setAdapter(adapter);
	}

	BroadcastReceiver RemoveMember = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The position is used directly as an index into list; for example, position 2 picks
			// the third member of the last loaded list.
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition != -1) {
				userid = list.get(actionPosition).getUserid();
				// Dialog id 1991 confirms the removal in workCancelBtn
				showAlertDlg("确定要踢出此成员？", "取消",
						"确定", 1991);
			}
		}
	};

	BroadcastReceiver AddToFriend = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			actionPosition = intent.getIntExtra("position", -1);
			if (actionPosition != -1) {
				userid = list.get(actionPosition).getUserid();
				putFriendApply();
			}
		}
	};

	private void putFriendApply() {
		String meth = "http://203.0.113.10:8080/friend/putFriendApply.qoco";
		DataSet ds = new DataSet(meth, this);
		String sign = "";
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// The server receives the target member's userid as auditUserid, while the requesting user
		// is identified by the encrypted account.
		ds.put("auditUserid", userid);
		try {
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
				return JsonGetData.getSimpleStatus(CircleMemberListActivity.this,
						t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				if (ri.getStatus().equals("0")) {
					showToast("申请成功,请等待对方接受");
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
			}
		});
	}

	@Override
	protected void workCancelBtn(int index) {
		super.workCancelBtn(index);
		// Only dialog 1991 leads to removal; any other dialog index is handled by the base class
		// alone.
		if (index == 1991) {
			removeMember();
		}
	}

	private void removeMember() {
		String meth = "http://203.0.113.10:8080/circle/removeMember.qoco";
		DataSet ds = new DataSet(meth, this);
		String sign = "";
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("userid", userid);
		// userid here is the one captured when the "RemoveMember" broadcast arrived, not read
		// again at confirm time.
		ds.put("cid", cid);
		try {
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
					Log.i(tag, "removeMember----->t=" + t);
				return JsonGetData.getSimpleStatus(CircleMemberListActivity.this,
						t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					showToast("踢出成功");
					// Reloading after a removal keeps the list, and so the broadcast positions, in
					// step with the server.
					getCircleMemberList();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering both receivers matches the two registrations in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(RemoveMember);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AddToFriend);
	}
}
