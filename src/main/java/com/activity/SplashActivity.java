/*
 * Shows a full-screen splash and, after three seconds or when the user taps through In, routes
 * onward. goToHome resets the first-in flag when the stored version differs from the installed
 * one. It then opens the guide when no phone is stored, or otherwise auto-logs in. Login posts a
 * signed request and, on success, goes to the main screen if the account is bound, or to phone
 * binding if not. Umeng page tracking runs in onResume and onPause.
 */
package com.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.base.BaseActivity;
import com.common.AppConfig;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.ResultInfo;
import com.model.UserInfo;
import com.milafen.qoco.MyApplication;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity{

	private String tag="SplashActivity";
	/**
	 * Assigned in onCreate; its getPhone supplies the stored phone that decides between the guide
	 * and auto-login.
	 */
	private MyApplication myApplication;
	
	private String mPageName = "启动页";
	
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				goToHome();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置全屏
		setContentView(R.layout.activity_splash);
		HideTitle();
		MobclickAgent.setDebugMode(false);//调试状态
		MobclickAgent.openActivityDurationTrack(false);//禁止默认的页面统计方式
		MobclickAgent.updateOnlineConfig(SplashActivity.this);//在线参数开启，请调用此方法
		myApplication=(MyApplication) getApplication();
		// Message 1 reaches handler after 3000 ms and calls goToHome, unless In removes it first.
		Message msg=handler.obtainMessage(1);
		handler.sendMessageDelayed(msg, 3000);
	}
	
	public void onResume() {
	    super.onResume();  //统计时长
	    MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
	    super.onPause();  //统计时长
	    MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(this);
	}

	private void goToHome(){
		// When the stored versionName differs from the installed one, firstin1 is reset to "0"; it
		// is set back to "1" at the end.
		String versionName=AppConfig.getAppConfig(SplashActivity.this).getStringValue("versionName");
		if(!versionName.equals(Config.getVersionName(SplashActivity.this)))
		{
			AppConfig.getAppConfig(SplashActivity.this).saveFirstinValue("firstin1","0");
		}
		AppConfig.getAppConfig(SplashActivity.this).getFirstinValue("firstin1","");
		String phone=myApplication.getPhone();
		Log.i(tag, "phone="+phone);
		// No stored phone (null or "") opens the guide and finishes the splash; otherwise Login
		// decides the next screen.
		if(phone==null||phone.equals(""))
		{
			Intent intent=new Intent(SplashActivity.this, GuideActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			Login(phone);
		}
		// Runs on both branches, right after the guide is started or the login is sent.
		AppConfig.getAppConfig(SplashActivity.this).saveFirstinValue("firstin1","1");
		AppConfig.getAppConfig(SplashActivity.this).saveValue("versionName",Config.getVersionName(SplashActivity.this));
	}
	
	private void Login(final String account){
		// Read before the request and saved back unchanged only when the login succeeds.
		final String source=AppConfig.getAppConfig(SplashActivity.this).getStringValue("source");
		String sign="";
		DataSet ds=new DataSet("http://203.0.113.10:8080/user/login.qoco",SplashActivity.this);
		ds.put("account", Des.encryptDES(account, Config.DES_KEY));
		ds.put("source", source);
		ds.put("token", AppConfig.getAppConfig(SplashActivity.this).getStringValue("token"));
		try {
			// The signature covers account, source and token, so "sign" is added only after it is
			// computed.
			sign=EncryptUtil.signature2(ds.getParams(), "SIGN_KEY", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				showToast("登录失败");
			}
			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				if(ri.getStatus().equals("0"))
				{
					String bindStatus=(String) ri.getData();
					AppConfig.getAppConfig(SplashActivity.this).saveValue("source",source);
					// Data "1" means the account is bound, so the phone is stored and the main
					// screen opens; any other value opens BangPhoneActivity with the account and
					// isFirst false, and finish is called only in the bound branch.
					if(bindStatus.equals("1"))//已绑定
					{
						UserInfo userInfo=new UserInfo();
						userInfo.setPhone(account);
						myApplication.saveLoginInfo(userInfo);
						Bundle bundle=new Bundle();
						moveToActivity(MainActivity.class,bundle);
						finish();
					}
					else
					{
						Bundle bundle=new Bundle();
						bundle.putString("account",account);
						bundle.putBoolean("isFirst", false);
						moveToActivity(BangPhoneActivity.class,bundle);
					}
				}
				else
				{
					showToast(ri.getMsg());
				}
			}
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if(Config.canLog())
				Log.i(tag, "Login----->t="+t);
				return JsonGetData.Login(SplashActivity.this,t);
			}
		});
	}
	
	/**
	 * Removing message 1 first keeps the delayed handler from calling goToHome a second time.
	 */
	public void In(View view){
		handler.removeMessages(1);
		goToHome();
	}
}
