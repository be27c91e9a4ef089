/*
 * Shows a circle's settings screen with its member grid, name, type and invite code, plus actions
 * for the current user. onCreate reads the circle id, owner flag and names from the launching
 * intent, builds the views, then posts a signed request for the circle details. onResume fetches
 * the user's nickname in this circle each time the screen comes back. Buttons open the member
 * list, invite or nickname screens, and the exit button confirms and then either dissolves or
 * leaves the circle, reporting an ActionType result and broadcasting a local "Refresh" intent
 * before finishing.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.adapter.PicBigGridVisitAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.CircleInfo;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.MyGridView;

public class CircleEditActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private TextView editType,exit,invite;
	private MyGridView picGridView;
	private PicBigGridVisitAdapter picAdapter;
	private TextView cnameText;
	private TextView ctnameText;

	private String tag = "CircleEditActivity";
	/**
	 * These two codes are passed to showAlertDlg in Exit as dialog indexes and are matched again
	 * in workCancelBtn and onActivityResult.
	 */
	private int requestCodeChangeCircleType = 1989;
	private int requestCodeJoin = 1991;
	private int REQUESTEDITCODE_CIRCLENAME = 9524;
	private int REQUESTEDITCODE_CIRCLEMEMBER = 9525;
	/**
	 * ActionType values 70, 71 and 72 go into the result intent, so the caller can tell whether
	 * the type was edited, the circle dissolved or the user left.
	 */
	private int EditCircleType = 70;//修改圈子类型
	private int DissolveCircle = 71;//解散圈子
	private int UserExitCircle = 72;//退出圈子
	private int REQUESTEDITCODE_AddFriend = 9527;
	private String owner = "";//owner 为 "1" 表示群主
	
	private String cname = "";
	private String ctname = "";
	private String cid = "";//圈子id
	/**
	 * Filled only by getSpecifiedCircleUserInfo, so it is null until that request succeeds, and
	 * EditNick then passes null as the content.
	 */
	private String nickname;//我的昵称
	
	private boolean hasFreshed = false;
	/**
	 * Null until getCircleInfo succeeds; Invite depends on it for the circle code.
	 */
	private CircleInfo circleInfo;
	String mPageName = "圈子编辑";//页面标题

	
	
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_circle_edit); 
		this.setTitle(mPageName);
		// Intent data must be read first, because initView uses owner to pick the exit label and
		// getCircleInfo sends cid.
		getIntentData();
		initView();
		getCircleInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs again after EditActivity returns, so a nickname changed there is reloaded
		// here.
		getSpecifiedCircleUserInfo();
	}
	
	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			cname = bundle.getString("cname","");
			// The circle name replaces the mPageName title. With no extras the fields keep their
			// "" initial values, and getString with a default also yields "" for absent keys, so
			// owner is not null when compared.
			this.setTitle(cname);
			cid = bundle.getString("cid","");
			owner = bundle.getString("owner","");
			ctname = bundle.getString("ctname","");
		}
	}
	
	private void initView(){
		editType = (TextView) findViewById(R.id.editType);
		exit = (TextView)findViewById(R.id.exit);
		invite = (TextView) findViewById(R.id.invite);
		// editType is hidden in both branches; only the exit label depends on the role.
		if(owner.equals("1")){
			editType.setVisibility(View.GONE);
			exit.setText("解散本圈子");
		}else{
			editType.setVisibility(View.GONE);
			exit.setText("退出并删除本圈");
		}

		picGridView = (MyGridView)findViewById(R.id.picGridView);
		picAdapter = new PicBigGridVisitAdapter(this,true);
		picGridView.setAdapter(picAdapter);
		picGridView.setOnItemClickListener(this);
		cnameText = (TextView)findViewById(R.id.cnameText);
		ctnameText = (TextView) findViewById(R.id.ctnameText);
	}
	
	public void Invite(View v){
		// The invite needs the circle code from loaded details, so a tap before getCircleInfo
		// succeeds does nothing.
		if(circleInfo == null){
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("cname",cname);
		bundle.putString("cid", cid);
		bundle.putString("ccode", circleInfo.getCcode());
		bundle.putBoolean("finish",true);
		Intent intent = new Intent(this,CircleAddFriendActivity.class);
		intent.putExtras(bundle);
		// A RESULT_OK return is handled in onActivityResult by reloading the details and
		// broadcasting Refresh.
		startActivityForResult(intent,REQUESTEDITCODE_AddFriend);
	}
	
	public void Persons(View v){
		Bundle bundle = new Bundle();
		bundle.putString("cid", cid);
		bundle.putString("owner", owner);
		moveToActivityForResult(CircleMemberListActivity.class, bundle, REQUESTEDITCODE_CIRCLEMEMBER);
	}
	
	public void EditNick(View v){
		Bundle bundle = new Bundle();
		bundle.putString("title","我在本圈的昵称");
		bundle.putString("content",nickname);
		bundle.putString("cid", cid);
		bundle.putInt("type", REQUESTEDITCODE_CIRCLENAME);
		moveToActivityForResult(EditActivity.class,bundle, REQUESTEDITCODE_CIRCLENAME);
	}
	
	public void EditType(View v){
	}
	
	public void Exit(View v){
		if(owner.equals("1")){
			// The owner's dialog uses index 1991, which workCancelBtn maps to dissolveCircle;
			// other users get 1989, which maps to putUserExitCircle.
			showAlertDlg("确定要解散本圈子？", "取消", "确定", requestCodeJoin);	
		}else{
			showAlertDlg("确定要退出本圈子？", "取消", "确定", requestCodeChangeCircleType);	
		}
	}
	
	/**
	 * 取消按钮
	 */
	@Override
	protected void workCancelBtn(int index) {
		super.workCancelBtn(index);
		// The literals equal requestCodeJoin (1991) and requestCodeChangeCircleType (1989), the
		// indexes Exit gave showAlertDlg.
		switch(index){
		case 1991:
			dissolveCircle();
			break;
		case 1989:
			putUserExitCircle();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取圈子详情信息
	 */
	private void getCircleInfo(){
		boolean isdowngrade = false;
		String meth = "http://203.0.113.10:8080/circle/getCircleInfo.qoco";
		DataSet ds = new DataSet(meth,this);
		// The account is the user's phone number DES-encrypted with Config.DES_KEY; each request
		// in this class sends it with cid.
		ds.put("account",Des.encryptDES(myApplication.getPhone(),Config.DES_KEY));
		ds.put("cid",cid);
		String sign = "";
		try {
			// The signature covers only the params added so far (account and cid), since sign is
			// put afterwards. If signing throws, the request still goes out with the initial empty
			// sign.
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true,
					isdowngrade, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign",sign);
		post(ds, new BeanListener<ResultInfo>() {

			// Network failures are ignored and the screen keeps its current state.
			@Override
			public void fail(int statusCode, Exception e) {

			}

			@Override
			public void onSuccess(ResultInfo ri) {
				// Status "0" marks success; any other status shows the server message as a toast.
				if (ri.getStatus().equals("0")) {
					circleInfo = (CircleInfo) ri.getData();
					invite.setText("邀请好友加入\n圈圈码  "+circleInfo.getCcode());
					// The grid shows at most 12 members. With 15 members, subList(0, 12) shows the
					// first 12 while ctnameText still reports 15 people.
					if(circleInfo.getMembers().size() > 12){
						picAdapter.setList(circleInfo.getMembers().subList(0, 12));
					}else{
						picAdapter.setList(circleInfo.getMembers());
					}
					cnameText.setText(circleInfo.getCname());
					ctnameText.setText(circleInfo.getCtname()+"  "+circleInfo.getMembers().size()+"人");
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "getCircleInfoMembers----->t=" + t);
				// The parser's result carries a CircleInfo as its data, which onSuccess casts.
				return JsonGetData.getCircleInfoMembers(
						CircleEditActivity.this, t);
			}

		});
	}
	
	/**
	 * 用户退出圈子；参数(account,登陆用户账号;cid,圈子ID)
	 */
	private void putUserExitCircle(){
		boolean isdowngrade = false;
		String meth = "http://203.0.113.10:8080/circle/putUserExitCircle.qoco";
		DataSet ds = new DataSet(meth,this);
		ds.put("account",Des.encryptDES(myApplication.getPhone(),Config.DES_KEY));
		ds.put("cid",cid);
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true,
					isdowngrade, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign",sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {

			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					showToast("退出圈子成功");
					Intent it = new Intent();			
					it.putExtra("ActionType",UserExitCircle);//代表退出圈子
					// The result is set before finish so the caller receives ActionType 72, and
					// the Refresh broadcast lets other local listeners reload.
					setResult(RESULT_OK,it);				
					LocalBroadcastManager.getInstance(CircleEditActivity.this).sendBroadcast(new Intent("Refresh"));
					finish();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "dissolveCircle----->t=" + t);
				return JsonGetData.getSimpleStatus(CircleEditActivity.this, t);
			}

		});
	
	}
	
	/**
	 * This follows the same signed request pattern as putUserExitCircle on a different endpoint,
	 * and is reached only through the owner's dialog index.
	 */
	private void dissolveCircle(){
		boolean isdowngrade = false;
		String meth = "http://203.0.113.10:8080/circle/dissolveCircle.qoco";
		DataSet ds = new DataSet(meth,this);
		ds.put("account",Des.encryptDES(myApplication.getPhone(),Config.DES_KEY));
		ds.put("cid",cid);
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true,
					isdowngrade, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign",sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {

			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					showToast("解散圈子成功");
					
					Intent it = new Intent();			
					it.putExtra("ActionType",DissolveCircle);//代表解散圈子
					setResult(RESULT_OK,it);				
					// On success the caller gets ActionType 71, listeners are told to refresh, and
					// the screen closes.
					LocalBroadcastManager.getInstance(CircleEditActivity.this).sendBroadcast(new Intent("Refresh"));
					finish();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "dissolveCircle----->t=" + t);
				return JsonGetData.getSimpleStatus(CircleEditActivity.this, t);
			}

		});
	}
	
	
	/**
	 * 获取我在本圈的昵称
	 */
	protected void getSpecifiedCircleUserInfo(){
		boolean isdowngrade = false;
		String meth = "http://203.0.113.10:8080/circle/getSpecifiedCircleUserInfo.qoco";
		DataSet ds = new DataSet(meth,this);
		ds.put("account",Des.encryptDES(myApplication.getPhone(),Config.DES_KEY));
		ds.put("cid",cid);
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true,
					isdowngrade, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign",sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {

			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					// The parsed data is cast to String and kept for EditNick.
					nickname = (String) ri.getData();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "getSpecifiedCircleUserInfo----->t=" + t);
				return JsonGetData.getSpecifiedCircleUserInfo(CircleEditActivity.this, t);
			}

		});
	}
	
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data); 
		// On an OK result for this code, the caller gets ActionType 70 and the screen closes.
		if (requestCode == requestCodeChangeCircleType 
				&& resultCode == RESULT_OK) {
			hasFreshed = true;			
			Intent it = new Intent();			
			it.putExtra("ActionType",EditCircleType);//代表修改圈子类型
			setResult(RESULT_OK,it);				
			finish();
		}
		if(requestCode == requestCodeJoin && resultCode == RESULT_OK){
			finish();
		}
		if(requestCode == REQUESTEDITCODE_CIRCLENAME && resultCode == RESULT_OK){
			hasFreshed = true;
		}
		// After friends are invited, the member grid and count reload and other screens are told
		// to refresh.
		if (requestCode == REQUESTEDITCODE_AddFriend && resultCode == RESULT_OK) {
			getCircleInfo();
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Refresh"));
		}
	}  

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every grid cell opens the full member list, whatever position was tapped.
		Bundle bundle = new Bundle();
		bundle.putString("cid", cid);
		bundle.putString("owner", owner);
		moveToActivityForResult(CircleMemberListActivity.class, bundle, REQUESTEDITCODE_CIRCLEMEMBER);
	}
	
	 /**
	  * Each broadcast this receiver gets opens the member list the same way as Persons.
	  */
	 BroadcastReceiver ShowMore=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = new Bundle();
				bundle.putString("cid", cid);
				bundle.putString("owner", owner);
				moveToActivityForResult(CircleMemberListActivity.class, bundle, REQUESTEDITCODE_CIRCLEMEMBER);
			}
		};
}
