/*
 * Lets the user pick friends to add to a circle, and invite outside contacts by sharing. onCreate
 * reads the circle name, id and code from the intent extras, loads the friend list from the server
 * into list, and registers a local broadcast receiver. Each broadcast toggles one friend, and
 * notifyChoice then rebuilds the chosen list clist, the comma-joined friendids string and the
 * picture grid. Create either posts friendids to join the circle or, when none are chosen, moves
 * on or closes. Share opens a popup whose buttons first fetch share content from the server and
 * then hand it to the matching platform; the platform callbacks come back through a Handler as
 * toasts.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.adapter.MyFriendChoiceAdapter;
import com.adapter.PicGridFriendAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.MyFriend;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.MyGridView;
import com.widget.MyListView;
import com.widget.SharePopWindow;

import java.util.ArrayList;
import java.util.HashMap;

public class CircleAddFriendActivity extends BaseActivity{
	private String tag="CircleAddFriendActivity";
	private MyListView listView;
	private MyFriendChoiceAdapter adapter;
	private TextView showtip,quanCode,invite,showFriend;
	/**
	 * Holds the server friend list. Each entry's choiced flag is its selection state, and the
	 * broadcast position indexes into this list.
	 */
	private ArrayList<MyFriend> list=new ArrayList<MyFriend>();
	/**
	 * Holds the chosen friends shown in the picture grid. When none are chosen it holds one blank
	 * MyFriend placeholder from initNofriend, so its size is not a count of chosen friends in that
	 * state.
	 */
	private ArrayList<MyFriend> clist=new ArrayList<MyFriend>();
	private MyGridView picGridView;
	private PicGridFriendAdapter picAdapter;
	
	/**
	 * friendids is the chosen friend ids joined with commas, for example ids 7 and 9 give "7,9".
	 * It is empty when none are chosen, and Create uses that to decide whether to call the server.
	 */
	private String cname="",cid="",ccode="",friendids="";
	private int currPosition=-1;
	
	/**
	 * When true, the activity closes after adding friends instead of opening the circle detail
	 * screen. It comes from the "finish" extra and defaults to false.
	 */
	private boolean finish=false;
	
	/**
	 * Filled from the latest putUserInvitation response and read by the shareTo methods, so they
	 * always hold the last response's values.
	 */
	private String sharednote="",shareurl="",shareimg="",sharetitle="";
	private SharePopWindow sharePopWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_addfriend);
		// Initialised here, before any Platform lookup in the share methods.
		ShareSDK.initSDK(this);
		
		// The intent must carry extras: getExtras() returns null when there are none, and these
		// calls would then throw.
		cname=this.getIntent().getExtras().getString("cname","");
		cid=this.getIntent().getExtras().getString("cid","");
		ccode=this.getIntent().getExtras().getString("ccode","");
		finish=this.getIntent().getBooleanExtra("finish", false);
		
		setTitle(cname);
		
		listView=(MyListView) findViewById(R.id.listView);
		adapter=new MyFriendChoiceAdapter(this);
		listView.setAdapter(adapter);
		
		showtip=(TextView) findViewById(R.id.showtip);
		
		quanCode=(TextView) findViewById(R.id.quanCode);
		invite=(TextView)findViewById(R.id.invite);
		showFriend=(TextView) findViewById(R.id.showFriend);
					
		quanCode.setText("圈圈码\n"+ccode);
		
		picGridView=(MyGridView) findViewById(R.id.picGridView);
		picAdapter=new PicGridFriendAdapter(this);
		picGridView.setAdapter(picAdapter);
		
		
		// getMyFriendList is asynchronous, so initNofriend fills the grid with its placeholder
		// right away, before any friend is chosen.
		getMyFriendList();
		// Registered here and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(this).registerReceiver(CheckFriend, new IntentFilter("CheckFriend"));
		initNofriend();
		
		initPop();
	}
	
	private void getMyFriendList(){
		String meth="http://203.0.113.10:8080/my/getMyFriendList.qoco";
		
		DataSet ds=new DataSet(meth,this);
		// The account phone is DES-encrypted. The sign is computed from the parameters put so far
		// and then added itself, so any new parameter must be put before signing.
		ds.put("account",Des.encryptDES(myApplication.getPhone(),Config.DES_KEY));
		
		String sign="";
		// If signing throws, the stack trace is printed and an empty sign is sent.
		try {
			sign=EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_SECRET", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {
				
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				// Status "0" means success: list is replaced by the parsed data, and the tip and
				// label text depend on whether it is empty. Any other status shows the server
				// message.
				if(ri.getStatus().equals("0")){
					list=(ArrayList<MyFriend>) ri.getData();
					if(list.size()>0){
						showtip.setText("邀请外部人脉加入圈子\n不用加好友");
						showFriend.setText("我的好友");
					}else{
						showtip.setText("邀请外部人脉加入圈子");
						showFriend.setText("");
					}
					adapter.setList(list);	
				}else{
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if(Config.canLog()){
					Log.i(tag, "getMyFriendList----->t="+t);
				}
				return JsonGetData.getMyFriendList(CircleAddFriendActivity.this,t);
			}
			
		});
	}
	// Toggles the choice state of the friend at the broadcast position
	BroadcastReceiver CheckFriend=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to -1 when the extra is missing, and then nothing happens. Otherwise the
			// friend's choiced flag is flipped, the list is redrawn and the chosen grid is
			// rebuilt.
			currPosition=intent.getIntExtra("position", -1);
			Log.i(tag, "CheckCircle----->currPosition="+currPosition);
			if(currPosition!=-1){
				if(list.get(currPosition).isChoiced()){
					list.get(currPosition).setChoiced(false);
				}
				else{
					list.get(currPosition).setChoiced(true);
				}
				adapter.notifyDataSetChanged();
				notifyChoice();
			}
		}
	};
	/**
	 * Scans list in order, so chosen friends appear in list order. For example, choosing friends
	 * with ids 3 and 8 gives clist of two entries and friendids "3,8".
	 */
	private void notifyChoice(){
		clist.clear();
		for(int i=0;i<list.size();i++){
			if(list.get(i).isChoiced()){
				clist.add(list.get(i));
			}
		}	
		friendids="";
		for(int i=0;i<clist.size();i++){
			friendids=friendids+clist.get(i).getFriendid()+",";
		}
		// Strips the trailing comma. The guard avoids calling substring(0, -1) on an empty string.
		if(!friendids.equals(""))
			friendids=friendids.substring(0, friendids.length()-1);
		Log.i(tag, "friendids="+friendids);
		
		// When no choice is left, the grid falls back to the placeholder.
		if(clist.size()>0){
			picAdapter.setNofriend(false);
			picAdapter.setList(clist);
		}else
			initNofriend();
	}
	
	/**
	 * Clears clist, sets the adapter's nofriend flag, and adds one empty MyFriend so the grid
	 * still has an item to show.
	 */
	private void initNofriend(){
		clist.clear();
		picAdapter.setNofriend(true);
		
		MyFriend friend=new MyFriend();
		clist.add(friend);
		picAdapter.setList(clist);
	}
	/**
	 * With no friend chosen the server is skipped. The circle detail screen opens with cname and
	 * cid, or the activity just closes when finish is set.
	 */
	public void Create(View v){
		if(friendids.equals("")){
			if(finish==false){
				Bundle bundle=new Bundle();
				bundle.putString("cname",cname);
				bundle.putString("cid", cid);
				moveToActivity(CircleDetailActivity.class, bundle);
			}else{
				finish();
			}
		}else{
			putFriendJoinCircle();
		}
	}
	
	/**
	 * Posts cid and friendids. On status "0" it opens circle detail unless finish is set, and in
	 * both cases it returns RESULT_OK and closes.
	 */
	private void putFriendJoinCircle(){
		String meth="http://203.0.113.10:8080/circle/putFriendJoinCircle.qoco";
		
		DataSet ds=new DataSet(meth,this);
		ds.put("account",Des.encryptDES(myApplication.getPhone(),Config.DES_KEY));
		ds.put("cid", cid);
		ds.put("friendids", friendids);
		
		String sign="";
		try {
			sign=EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_SECRET", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {
				
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if(ri.getStatus().equals("0")){
					if(finish==false){
						Bundle bundle=new Bundle();
						bundle.putString("cname",cname);
						bundle.putString("cid", cid);
						moveToActivity(CircleDetailActivity.class, bundle);
					}
					// The result is set even when the detail screen was opened, so the caller
					// learns of the success either way.
					Intent it=new Intent();
					setResult(RESULT_OK,it);
					
					finish();
				}else{
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if(Config.canLog()){
					Log.i(tag, "putFriendJoinCircle----->t="+t);
				}
				return JsonGetData.getSimpleStatus(CircleAddFriendActivity.this,t);
			}
			
		});
	}
	/**
	 * Shows the popup at the bottom centre of baseLayout. It relies on initPop having run in
	 * onCreate.
	 */
	public void Share(View v){
		sharePopWindow.showAtLocation(baseLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void initPop() {
		sharePopWindow = new SharePopWindow(this, clickListener);
		sharePopWindow.setFocusable(true);
		sharePopWindow.setTouchable(true);
		sharePopWindow.setOutsideTouchable(true);
	}
	/**
	 * Each button maps to a shareTo code for putUserInvitation. The popup is dismissed after any
	 * click, including ids that match no case.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_wechat_pop:
				putUserInvitation("1");
				break;
			case R.id.btn_wechatmoment_pop:
				putUserInvitation("2");
				break;
			case R.id.btn_qq_pop:
				putUserInvitation("4");
				break;
			case R.id.btn_qzone_pop:
				putUserInvitation("5");
				break;
			case R.id.btn_weibo:
				putUserInvitation("3");
				break;
			default:
				break;
			}
			if (sharePopWindow.isShowing()) {
				sharePopWindow.dismiss();
			}
		}
	};
	// shareTo: 1 WeChat, 2 WeChat Moments, 3 Weibo, 4 QQ, 5 QZone
	private void putUserInvitation(final String shareTo){
		// The server records the invitation and returns the share content: data is the url, data1
		// the title, data2 the note and data3 the image. shareTo is final so onSuccess can pick
		// the platform.
		DataSet ds=new DataSet("http://203.0.113.10:8080/circle/putUserInvitation.qoco", this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cid", cid);
		ds.put("shareTo", shareTo);
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_SECRET",true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "putUserShare----->fail");

			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if(Config.canLog()){
					Log.i(tag, "putUserShare----->t="+t);
				}
				return JsonGetData.putUserShare(CircleAddFriendActivity.this,t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if(ri.getStatus().equals("0")){
					sharednote=(String) ri.getData2();
					shareurl=(String) ri.getData();
					shareimg=(String) ri.getData3();
					sharetitle=(String) ri.getData1();
					// Uses the same codes as clickListener. A code that matches none of them
					// shares nothing.
					if(shareTo.equals("1"))	
						shareToWeichat();
					else if(shareTo.equals("2"))	
						shareToWechatMoments();
					else if(shareTo.equals("4"))	
						shareToQQ();
					else if(shareTo.equals("3"))	
						shareToSina();
					else if(shareTo.equals("5"))	
						shareToQZone();
				}else{
					showToast(ri.getMsg());
				}
			}
			
		});
	}

	/**
	 * Each callback only posts a message to handler, which shows the toast. The Platform goes in
	 * obj, and onError also passes its int argument in arg2.
	 */
	PlatformActionListener platformActionListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			// 操作失败的处理代码
			Message msg = handler.obtainMessage(88800);
			msg.obj = arg0;
			msg.arg2 = arg1;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			// 分享成功的处理代码
			Message msg = handler.obtainMessage(88801);
			msg.obj = arg0;
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			// 操作取消的处理代码
			Message msg = handler.obtainMessage(88802);
			msg.obj = arg0;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Created with the default constructor on the thread that builds the activity, so
	 * handleMessage and its toasts run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 88800:
				showToast("分享失败");
				break;
			case 88801:
				showToast("分享成功");
				break;
			case 88802:
				showToast("分享取消");
				break;
			}
		}
	};

	// 分享到微信
	private void shareToWeichat() {
		// Shares as a web page, with the note as text, the title as title, plus the image and url.
		Platform platform = ShareSDK.getPlatform(this, Wechat.NAME);
		platform.setPlatformActionListener(platformActionListener);

		Wechat.ShareParams params = new Wechat.ShareParams();
		params.setText(sharednote);
		params.setShareType(Platform.SHARE_WEBPAGE);
		params.setImageUrl(shareimg);
		params.setUrl(shareurl);
		params.title=sharetitle;
		platform.share(params);
	}

	// 分享到微信朋友圈
	private void shareToWechatMoments() {
		Platform platform = ShareSDK.getPlatform(this, WechatMoments.NAME);
		platform.setPlatformActionListener(platformActionListener);

		WechatMoments.ShareParams params = new WechatMoments.ShareParams();
		params.setText(sharetitle);
		params.setShareType(Platform.SHARE_WEBPAGE);
		params.setUrl(shareurl);
		params.setImageUrl(shareimg);
		params.title=sharednote;
		platform.share(params);
	}

	
	//分享到QQ
	private void shareToQQ() {
		// Uses the url both as the title link and as the page url.
		Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
		platform.setPlatformActionListener(platformActionListener);
		QQ.ShareParams params = new QQ.ShareParams();
		params.setText(sharednote);
		params.setShareType(Platform.SHARE_WEBPAGE);
		params.setImageUrl(shareimg);
		params.titleUrl=shareurl;
		params.setUrl(shareurl);
		params.title=sharetitle;
		
		platform.share(params);
	}
	
	/**
	 * Uses the note also as the site name, and the url as both the title link and the site url.
	 */
	private void shareToQZone() {
		QZone.ShareParams sp = new QZone.ShareParams();
				
		sp.setTitle(sharetitle);
		sp.setTitleUrl(shareurl);
		sp.setText(sharednote);
		
		sp.setImageUrl(shareimg);
		sp.setSite(sharednote);
		sp.setSiteUrl(shareurl);
		
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(platformActionListener);
		qzone.share(sp);
	}

	// 分享到新浪微博
	private void shareToSina() {
		// Sends the title as text, plus the image and url.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(sharetitle);
		sp.setImageUrl(shareimg);
		sp.setTitleUrl(shareurl );
		sp.setUrl(shareurl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(platformActionListener);
		weibo.share(sp);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(CheckFriend);
	}
}
