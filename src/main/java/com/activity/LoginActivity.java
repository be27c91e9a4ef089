/*
 * Logs in with a phone number and an SMS code. The typed number gets spaces in a 3-4-4 pattern;
 * Send strips them, checks the number and requests a code, and a successful request starts a
 * 60-second countdown that disables the send button. The Login button needs a typed code and a
 * code request that succeeded. It then posts the login with source "4", saves the source and
 * token, stores the phone as the user and opens MainActivity. phone is set only in Send, so the
 * login uses the number from the last send.
 */
package com.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.BaseActivity;
import com.common.AppConfig;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.ResultInfo;
import com.model.UserInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

public class LoginActivity extends BaseActivity{
	
	/**
	 * Send button label; disabled during the countdown and re-enabled by the timer's onFinish.
	 */
	private TextView send_again;
	private EditText phone_edit,code_edit;
	
	private String tag = "GuideActivity";
	/**
	 * phone holds the digits-only number from Send; validateCode is non-null once a code request
	 * succeeded; verfyCode is the typed code sent as vcode.
	 */
	private String phone="",validateCode,verfyCode;
	String mPageName = "手机登录";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setTitle(mPageName);
		initViews();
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
		send_again = (TextView) findViewById(R.id.send);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		phone_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 输入时按 3-4-4 位自动插入空格
				if (count == 1) {
					if (s.length() == 3) {
						phone_edit.setText(s+" ");
						phone_edit.setSelection(s.length()+1);
					}else if (s.length() == 8) {
						phone_edit.setText(s+" ");
						phone_edit.setSelection(s.length()+1);
					}
					
				}	
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		
		code_edit = (EditText) findViewById(R.id.code_edit);
		
		
		// A saved number is prefilled only when it has exactly 11 characters, split 3-4-4:
		// "13812345678" shows as "138 1234 5678"; any other length leaves the field empty.
		String phonenum = myApplication.getPhone();
		Log.i(tag, "phonenum="+phonenum);
		if (!TextUtils.isEmpty(phonenum)) {
			if (phonenum.length() == 11) {
		    	 String t1 = phonenum.substring(0, 3);
					String t2 = phonenum.substring(3, 7);
					String t3 = phonenum.substring(7, 11);
					
					t1 += " "; t2 += " ";  
					t1 += t2;
					t1 += t3;
					phone_edit.setText(t1);
			}
			
		}
		
	}
	
	/**点击发送按钮**/
	public void Send(View view){
		phone = phone_edit.getText().toString().trim();
		// Spaces from the watcher or the prefill are removed before validation and before the
		// number is sent.
		phone = phone.replaceAll(" ", "");
		if (phone.equals("")) {
			showToast("请输入手机号码");
		} else if (!Config.isMobileNO(phone)) {
			showToast("请输入正确的手机号码");
		} else {
			getMobileVcode();
		}
	}
	
	private void getMobileVcode() {
		String sign = "";
		// The mobile number is sent in plain form, unlike the encrypted account in Login(), and is
		// signed the same way.
		DataSet ds = new DataSet("http://203.0.113.10:8080/user/getMobileVcode.qoco", this);
		ds.put("mobile", phone);
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true, false,"sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {
				showToast("发送失败");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				if (ri.getStatus().equals("0")) {
					showToast("发送成功");
					// The returned code is kept, and the send button is greyed and disabled until
					// the countdown's onFinish.
					validateCode = (String) ri.getData();
					timmer.start();
					send_again.setTextColor(getResources().getColor(R.color.grey_c));
					send_again.setEnabled(false);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getMobileVcode----->t=" + t);
				}
				return JsonGetData.getMobileVcode(LoginActivity.this, t);
			}
		});
	}
	
	/**点击登录按钮**/
	public void Login(View view){
		// An empty code puts an error on the field; otherwise login goes ahead only if a code
		// request in this activity has succeeded.
		verfyCode = code_edit.getText().toString().trim();
		if (TextUtils.isEmpty(verfyCode)) {
			code_edit.setError("请输入短信验证码");
			code_edit.requestFocus();
		} else if (validateCode != null) {
			Login();
		} else {
			showToast("请输入正确的验证码");
		}
	}
	
	private void Login(){
		String sign = "";
		// Sends the DES-encrypted number, source "4" and the typed code as vcode; the signature
		// covers these three params and is appended last.
		DataSet ds = new DataSet("http://203.0.113.10:8080/user/login.qoco", this);
		ds.put("account", Des.encryptDES(phone,Config.DES_KEY));
		ds.put("source", "4");
		ds.put("vcode", verfyCode);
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
				dismissProgress();
				if(ri.getStatus().equals("0")){
					AppConfig.getAppConfig(LoginActivity.this).saveValue("source", "4");
					// The token comes from data2 and is saved along with the source before leaving
					// this screen.
					AppConfig.getAppConfig(LoginActivity.this).saveValue("token", (String) ri.getData2());
					String bindStatus = (String) ri.getData();

						Log.i(tag, "登录成功----->"+bindStatus);
						UserInfo usrInfo = new UserInfo();
						usrInfo.setPhone(phone);
						// The phone number becomes the stored login identity; MainActivity opens
						// and this screen closes.
						myApplication.saveLoginInfo(usrInfo);
						
						Bundle bundle = new Bundle();
						moveToActivity(MainActivity.class, bundle);
						finish();
					
					
				}else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "Login----->t="+t);
				}
				return JsonGetData.Login(LoginActivity.this,t);
			}
			
		});
	}
	
	@Override
	public void onBackPressed() {
		// Closes only this screen, unlike GuideActivity, whose back press exits the app.
		finish();
	}

	@Override
	protected void onDestroy() {
		// Cancelled so that no later tick touches send_again once the activity is destroyed.
		timmer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Counts down 60 s in 1 s ticks.
	 */
	private CountDownTimer timmer = new CountDownTimer(60000,1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			send_again.setTextColor(getResources().getColor(R.color.text_second));
			// Integer division shows whole seconds, so 45000 ms remaining shows as 45.
			send_again.setText("重发("+millisUntilFinished/1000+")");
		}
		
		@Override
		public void onFinish() {
			send_again.setEnabled(true);
			send_again.setTextColor(getResources().getColor(R.color.white));
			send_again.setText("重新获取");
		}
	};
}
