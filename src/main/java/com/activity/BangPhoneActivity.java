/*
 * Binds a phone number to an account. The user types a number, which is shown in 3-4-4 groups, and
 * asks for an SMS code through a signed POST. They then submit the number, the DES-encrypted
 * account and the code in a second signed POST. State is passed between the steps through fields:
 * Send sets phone, a successful code request sets validateCode, and Login only goes on to the bind
 * request once validateCode is set. The isFirst extra decides whether leaving the screen exits the
 * whole app or just closes this screen.
 */
package com.activity;

import android.content.Intent;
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

public class BangPhoneActivity extends BaseActivity {
	private EditText phone_edit, code_edit;

	private TextView send_again;
	/**
	 * verfyCode holds what the user typed. validateCode holds the data returned by a successful
	 * code request and stays null until one succeeds.
	 */
	private String verfyCode, validateCode;

	private String tag = "GuideActivity";
	private String phone = "";
	private String account = "";
	/**
	 * When true, both back paths call AppExit and System.exit, so the following finish() is only
	 * reached when it is false.
	 */
	private boolean isFirst=true;

	String mPageName = "设置通知手机";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bang);
		setTitle(mPageName);
		initViews();

		// getExtras() must be non-null here. account is used both by the skip action and by the
		// bind request.
		account = getIntent().getExtras().getString("account", "");
		isFirst=getIntent().getExtras().getBoolean("isFirst", true);
	}

	@Override
	public void onResume() {
		super.onResume();
	};

	@Override
	public void onPause() {
		super.onPause();

	};

	private void initViews() {
		

		TextView back = (TextView) findViewById(R.id.action_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isFirst){
					AppManager.getAppManager().AppExit(BangPhoneActivity.this);
					System.exit(0);
				}
				finish();
			}
		});
		TextView action = (TextView) findViewById(R.id.action_right);
		action.setText("跳过");
		action.setPadding(0, 0, Config.dip2px(BangPhoneActivity.this, 10.0F), 0);
		action.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping saves a UserInfo whose phone is the account value and goes to
				// MainActivity without binding.
				UserInfo userInfo = new UserInfo();
				userInfo.setPhone(account);
				myApplication.saveLoginInfo(userInfo);
				moveToActivity(MainActivity.class, null);
			}
		});
		send_again = (TextView) findViewById(R.id.send);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		// Formats the typed number as "xxx xxxx xxxx"
		phone_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// count == 1 means one character was inserted. Typing the third digit of "138"
				// gives "138 ", and the fourth digit after it gives "138 1234 ". setText resets
				// the cursor, so it is moved back to the end. The re-entrant call made by setText
				// reports count 4 or 9, so it does not loop. Deletions and multi-character pastes
				// are left unformatted.
				if (count == 1) {
					if (s.length() == 3) {
						phone_edit.setText(s + " ");
						phone_edit.setSelection(s.length() + 1);
					} else if (s.length() == 8) {
						phone_edit.setText(s + " ");
						phone_edit.setSelection(s.length() + 1);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		code_edit = (EditText) findViewById(R.id.code_edit);
		
		String phonenum = myApplication.getPhone();
		Log.i(tag, "phonenum=" + phonenum);
		// Only an exact 11-character number is prefilled, split 3/4/4 to match the watcher's
		// format.
		if (!TextUtils.isEmpty(phonenum) && phonenum.length() == 11) {
			String a = phonenum.substring(0, 3);
			String b = phonenum.substring(3, 7);
			String c = phonenum.substring(7, 11);
			phone_edit.setText(a + " " + b + " " + c);
		}
		
	}

	/**
	 * Runs 60 s with 1 s ticks. For example, l = 59000 shows "重发(59)". onFinish re-enables the
	 * button that a successful send disabled.
	 */
	private CountDownTimer timmer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long l) {
			send_again.setTextColor(getResources().getColor(R.color.text_second));
			send_again.setText("重发(" + l / 1000 + ")");
		}

		@Override
		public void onFinish() {
			send_again.setEnabled(true);
			send_again.setTextColor(getResources().getColor(R.color.white));
			send_again.setText("重新获取");
		}
	};

	public void Send(View view) {
		phone = phone_edit.getText().toString().trim();
		// Spaces are removed so the isMobileNO check and the server both see digits only.
		phone = phone.replaceAll(" ", "");
		if (phone.equals("")) {
			showToast("请输入手机号码");
		} else if (!Config.isMobileNO(phone)) {
			showToast("请输入正确的手机号码");
		} else {
			getMobileVcode(); // 获取短信验证码
		}
	}

	private void getMobileVcode() {
		String sign = "";
		DataSet ds = new DataSet(
				"http://203.0.113.10:8080/user/getMobileVcode.qoco", this);
		ds.put("mobile", phone);
		try {
			// The signature covers only the parameters put so far. sign is added afterwards. If
			// signing throws, sign stays "" and the request is still sent.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY", true, false,
					"sign");
		} catch (Exception e1) {
			e1.printStackTrace();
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
				// Status "0" means success. The returned data becomes validateCode, which unblocks
				// Login, and the resend button is locked while the timer runs.
				if (ri.getStatus().equals("0")) {
					showToast("发送成功");
					validateCode = (String) ri.getData();
					timmer.start();
					send_again.setTextColor(getResources().getColor(
							R.color.grey_c));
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
				return JsonGetData.getMobileVcode(BangPhoneActivity.this, t);
			}

		});
	}

	public void Login(View view) {
		verfyCode = code_edit.getText().toString().trim();
		if (TextUtils.isEmpty(verfyCode)) {
			code_edit.setError("请输入短信验证码");
			code_edit.requestFocus();
		} else if (validateCode != null) {
			putBindMobile();
		} else {
			showToast("请输入正确的验证码");
		}
	}

	private void putBindMobile() {
		showProgress("保存中...");
		String sign = "";
		DataSet ds = new DataSet(
				"http://203.0.113.10:8080/user/putBindMobile.qoco", this);
		// mobile reuses phone from the last Send, so Send must have run before this request.
		ds.put("account", Des.encryptDES(account, Config.DES_KEY));
		ds.put("mobile", phone);
		ds.put("vcode", verfyCode);
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY", true, false,
					"sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				dismissProgress();
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					dismissProgress();
					showToast("保存电话成功");
					Intent it=new Intent();
					it.putExtra("content", phone);
					// Returns the bound number to the caller under "content" with RESULT_OK.
					setResult(RESULT_OK,it);
					finish();
				} else {
					dismissProgress();
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				return JsonGetData.getSimpleStatus(BangPhoneActivity.this, t);
			}

		});
	}
	@Override
	protected void onDestroy() {
		// Cancelling the timer stops ticks from touching views after the activity is destroyed.
		timmer.cancel();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(isFirst){
			AppManager.getAppManager().AppExit(this);
			System.exit(0);
		}
		finish();
	}
}
