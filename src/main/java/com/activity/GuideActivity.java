/*
 * Runs the entry screen where the user picks QQ, Weibo or phone-number login. A QQ or Weibo choice
 * goes through ShareSDK, and the shared listener's onComplete passes the platform user ID, name
 * and icon to Login. The server's reply picks the next step: upload the profile first through
 * putMyInfo, go straight to MainActivity, or open BangPhoneActivity and finish in
 * onActivityResult. The account field carries the user ID from onComplete to onActivityResult.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.base.BaseActivity;
import com.common.AppConfig;
import com.common.AppManager;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.ResultInfo;
import com.model.UserInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

import java.util.HashMap;

public class GuideActivity extends BaseActivity {

	/**
	 * Log tag used by the listener and by both network callbacks.
	 */
	private String tag = "GuideActivity";
	
	/**
	 * Request code that onActivityResult checks to recognise a return from BangPhoneActivity.
	 */
	private int REQUESTEDITCODE_PHONE = 9523;
	
	/**
	 * Platform user ID written by onComplete and read by onActivityResult after phone binding; it
	 * stays empty until a third-party login finishes.
	 */
	private String account = "";
	
	String mPageName = "登录页";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
		setContentView(R.layout.activity_guide);
		
		// ShareSDK is set up here, before any ShareSDK.getPlatform call that OnAction makes.
		ShareSDK.initSDK(this);
		HideTitle();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	}
	 
	@Override
	public void onPause() {
	    super.onPause();
	}
	
	/**
	 * Click handler shared by the three login buttons and chosen by view id; any other id does
	 * nothing. Both platform branches report back through the shared listener.
	 */
	public void OnAction(View view){
		switch (view.getId()) {
		case R.id.login_qq:
			Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
			qq.setPlatformActionListener(listener);
			qq.showUser(null);
			break;
		case R.id.login_weibo:
			Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			weibo.setPlatformActionListener(listener);
			weibo.authorize();
			weibo.showUser(null);
			break;
		case R.id.login_mobile:
			moveToActivity(LoginActivity.class, null);
			break;
		}
	}
	
	/**服务条款**/
	public void Serviceterms(View view){
		moveToActivity(ServicetermsActivity.class, null);
	}
	
	/**
	 * Only a completed ACTION_USER_INFOR goes on to the server login; errors and cancels are only
	 * logged, so the user stays on this screen.
	 */
	PlatformActionListener listener = new PlatformActionListener(){
		
		@Override
		public void onError(Platform platform, int action,Throwable throwable) {
			Log.i(tag, "onError");
		}
		
		@Override
		public void onComplete(Platform platform, int action,HashMap<String, Object> res) {
			// 获取用户信息
			if(action==Platform.ACTION_USER_INFOR){
				// The platform's local store holds the authorised user's data; the user ID becomes
				// the account, and the name and icon are kept for a possible profile upload.
				PlatformDb platDB=platform.getDb();
				String getToken = platDB.getToken();// 获取授权token 
				String getUserGender = platDB.getUserGender(); // 获取用户性别 
				String getUserIcon = platDB.getUserIcon(); // 获取用户头像 
				String getUserId = platDB.getUserId(); // 获取用户ID 
				String getUserName=platDB.getUserName(); 
				account = platDB.getUserId();
				// Source "3" is sent for both QQ and Weibo, while LoginActivity sends "4" for
				// phone login.
				Login(platDB.getUserId(), "3",platDB.getUserName(),platDB.getUserIcon());
				Log.i(tag,"getUserId="+platDB.getUserId());
				Log.i(tag,"getUserName="+platDB.getUserName());
			}
		}
		@Override
		public void onCancel(Platform platform, int action) {
			Log.i(tag,"onCancel");
		}
	
	};
	
	/**
	 * The account is DES-encrypted with Config.DES_KEY, and the signature is computed over the
	 * params present at that moment (account, source) before being added as "sign". If signing
	 * throws, sign stays "" and the request is still posted.
	 */
	private void Login(final String account, final String source,final String nickname,final String headimgurl){
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/user/login.qoco", this);
		ds.put("account", Des.encryptDES(account,Config.DES_KEY));
		ds.put("source", source);
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign",sign);
		// parsedBean turns the raw response into a ResultInfo through JsonGetData.Login, and
		// onSuccess then receives it.
		post(ds, new BeanListener<ResultInfo>(){

			@Override
			public void fail(int statusCode, Exception e) {
				showToast("登录失败");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				// Status "0" means success, and any other status shows the server's message. data
				// carries the bind status and data1 the update flag, both cast to String.
				if(ri.getStatus().equals("0")){
					String bindStatus = (String) ri.getData();
					String isUpdate = (String) ri.getData1();
					
					// The login source is saved before branching, so it persists whichever path
					// follows.
					AppConfig.getAppConfig(GuideActivity.this).saveValue("source", source);
					
					// With isUpdate "1" the profile is uploaded first, and putMyInfo then does the
					// same bind-status routing; for example isUpdate "1" with bindStatus "0" ends
					// in BangPhoneActivity.
					if (isUpdate.equals("1")) {
						putMyInfo(account,nickname, headimgurl,bindStatus);
					}else {
						if (bindStatus.equals("1")) {
							// Already bound: the platform user ID is stored in the phone field as
							// the login identity.
							UserInfo usrInfo = new UserInfo();
							usrInfo.setPhone(account);
							myApplication.saveLoginInfo(usrInfo);
							
							Bundle bundle = new Bundle();
							moveToActivity(MainActivity.class, bundle);
							finish();
						}else {
							// Not bound: the binding screen gets the account and isFirst=true, and
							// its result is handled in onActivityResult.
							Bundle bundle = new Bundle();
							bundle.putString("account",account);
							bundle.putBoolean("isFirst", true);
							moveToActivityForResult(BangPhoneActivity.class,bundle,REQUESTEDITCODE_PHONE);
						}
					}
					
				}else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "Login----->t="+t);
				}
				return JsonGetData.Login(GuideActivity.this,t);
			}
			
		});
	}
	
	/**
	 * Same signing scheme as Login, here over account, nickname and headimgurl; bindStatus is
	 * passed through from the Login reply so routing can happen after the upload.
	 */
	private void putMyInfo(final String account,final String nickname,final String headimgurl,final String bindStatus){
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.10:8080/my/putMyInfo.qoco", this);
		ds.put("account", Des.encryptDES(account,Config.DES_KEY));
		ds.put("nickname", nickname);
		ds.put("headimgurl", headimgurl);
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign",sign);
		post(ds, new BeanListener<ResultInfo>(){

			@Override
			public void fail(int statusCode, Exception e) {
				showToast("登录失败");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				// On success it routes the same way as Login's non-update branch; on failure it
				// only shows a toast and does not navigate.
				if(ri.getStatus().equals("0")){
					Log.i(tag, "第一次三方登录保存昵称成功");
					if (bindStatus.equals("1")) {
						UserInfo usrInfo = new UserInfo();
						usrInfo.setPhone(account);
						myApplication.saveLoginInfo(usrInfo);
						
						Bundle bundle = new Bundle();
						moveToActivity(MainActivity.class, bundle);
						finish();
					}else {
						Bundle bundle = new Bundle();
						bundle.putString("account",account);
						bundle.putBoolean("isFirst", true);
						moveToActivityForResult(BangPhoneActivity.class,bundle,REQUESTEDITCODE_PHONE);
					}
				}else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "putMyInfo----->t="+t);
				}
				// getSimpleStatus is used because only the status and message are read here.
				return JsonGetData.getSimpleStatus(GuideActivity.this,t);
			}
			
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from phone binding completes the login, using the account saved
		// by onComplete; any other result leaves the user on this screen.
		if (requestCode == REQUESTEDITCODE_PHONE && resultCode == RESULT_OK) {
			UserInfo usrInfo = new UserInfo();
			usrInfo.setPhone(account);		
			myApplication.saveLoginInfo(usrInfo);
			Bundle bundle = new Bundle();
			moveToActivity(MainActivity.class, bundle);
			finish();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// Back on this entry screen closes the whole app: AppManager's exit, then finish, then the
		// process ends with System.exit(0).
		AppManager.getAppManager().AppExit(this);
		finish();
		System.exit(0);
	}
}
