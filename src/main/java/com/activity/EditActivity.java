/*
 * Provides a single text field whose behaviour depends on the integer "type" extra. With 9523 the
 * field accepts up to 11 digits. With 9524 it takes up to 200 characters of text and also reads a
 * "cid". Any other type gets the same 200-character text field. Save trims the input, rejects an
 * empty value, and sends one of three requests according to the type. Types other than 9521, 9523
 * and 9524 send nothing. After a "0" status the screen returns RESULT_OK and closes; the nickname
 * and mobile requests also put the new value in a "content" extra.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

public class EditActivity extends BaseActivity {
	private String tag = "EditActivity";
	private String title = "", content = "", cid = "";
	/**
	 * getInt returns 0 when no "type" extra is present, so in that case the default text branch
	 * applies and Save sends nothing.
	 */
	private int type;
	private EditText input;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_edit);
		initView();
		getData();
	}

	private void getData() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			title = bundle.getString("title");
			type = bundle.getInt("type");
			// 9521: nickname, 9523: mobile number, 9524: circle nickname
			if (type == 9523) {
				// The length filter stops input at 11 characters, and TYPE_CLASS_NUMBER brings up
				// a numeric keyboard.
				InputFilter[] filters = { new InputFilter.LengthFilter(11) };
				input.setFilters(filters);
				input.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else if (type == 9524) {
				cid = bundle.getString("cid");
				InputFilter[] filters = { new InputFilter.LengthFilter(200) };
				input.setFilters(filters);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			else {
				InputFilter[] filters = { new InputFilter.LengthFilter(200) };
				input.setFilters(filters);
				input.setInputType(InputType.TYPE_CLASS_TEXT);
			}
			
			content = bundle.getString("content");
			showData();
		}
	}

	private void showData() {
		this.setTitle(title);
		input.setText(content);
		// Places the cursor after the existing text; with content "abc" the selection index is 3.
		input.setSelection(content.length());
	}

	private void initView() {
		input = (EditText) findViewById(R.id.input);
	}

	public void Save(View view) {
		// Trimming means input made only of spaces becomes "" and triggers the empty-input toast
		// rather than a request.
		String contents = input.getText().toString().trim();
		if (contents.equals("")) {
			showToast("请输入内容");
		} else {
			if (type == 9521) {
				putMyInfo(contents);
			} else if (type == 9523) {
				putBindMobile(contents);
			}
			else if (type == 9524) {
				putUserCircleNickname(contents);
			}
		}
	}

	private void putUserCircleNickname(final String nickname) {
		String meth = "http://203.0.113.10:8080/circle/putUserCircleNickname.qoco";
		DataSet ds = new DataSet(meth, this);
		String sign = "";
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("nickname", nickname);
		// cid comes from the extras only in the 9524 branch, which is the only type that calls
		// this method.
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
				return JsonGetData.getSimpleStatus(EditActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				if (ri.getStatus().equals("0")) {
					showToast("设置昵称成功");
					// Unlike putMyInfo, this result carries no "content" extra, so the caller gets
					// only RESULT_OK.
					Intent it = new Intent();
					setResult(RESULT_OK, it);
					finish();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
				dismissProgress();
			}
		});
	}
	
	private void putMyInfo(final String nickname) {
		String meth = "http://203.0.113.10:8080/my/putMyInfo.qoco";
		DataSet ds = new DataSet(meth, this);
		String sign = "";
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("nickname", nickname);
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
				return JsonGetData.getSimpleStatus(EditActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				if (ri.getStatus().equals("0")) {
					showToast("设置昵称成功");
					Intent it = new Intent();
					// The caller receives the nickname that was sent, not a value read back from
					// the server.
					it.putExtra("content", nickname);
					setResult(RESULT_OK, it);
					finish();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
				dismissProgress();
			}
		});
	}

	private void putBindMobile(final String mobile) {
		// This is the only request here that shows a progress dialog itself; it is dismissed on
		// success, on a failed status and in fail.
		showProgress("保存中...");
		String meth = "http://203.0.113.10:8080/user/putBindMobile.qoco";
		DataSet ds = new DataSet(meth, this);
		String sign = "";
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("mobile", mobile);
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
				return JsonGetData.getSimpleStatus(EditActivity.this, t);
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					dismissProgress();
					showToast("保存电话成功");
					Intent it = new Intent();
					it.putExtra("content", mobile);
					setResult(RESULT_OK, it);
					finish();
				} else {
					dismissProgress();
					showToast(ri.getMsg());
				}
			}

			@Override
			public void fail(int statusCode, Exception e) {
				dismissProgress();
			}
		});
	}

}
