/*
 * Creates a circle from a typed name. onCreate binds the name field and reads an optional ctid
 * extra. The Creat click trims the name and, if it is not empty, posts it with ctid and the
 * encrypted account. On success it opens CircleAddFriendActivity with the new circle's name, id
 * and code, returns RESULT_OK and closes.
 */
package com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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

public class CircleCreateActivity extends BaseActivity{
	private EditText name_edit;
	private String tag="CircleCreatActivity";
	private String name="";
	/**
	 * Stays "" when the intent has no extras, and is still sent.
	 */
	private String ctid="";
	String mPageName = "创建圈子";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_create);
		setTitle(mPageName);
		initViews();
		getIntentData();
	}

	private void getIntentData(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			ctid = bundle.getString("ctid", "");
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
		name_edit=(EditText) findViewById(R.id.name_edit);
	}
	public void Creat(View v){
		// Trimming makes a whitespace-only name count as empty, so it only shows a toast.
		name=name_edit.getText().toString().trim();
		if(name.equals(""))
			showToast("请输入圈子名称");
		else
			putCircleInfo();
	}
	private void putCircleInfo(){
		String meth="http://203.0.113.10:8080/circle/putCircleInfo.qoco";
		DataSet ds=new DataSet(meth,this);
		ds.put("account",Des.encryptDES(myApplication.getPhone(),Config.DES_KEY));
		ds.put("ctid", ctid);
		ds.put("ctname", name);
		
		String sign="";
		try {
			// The sign covers the parameters put before it. If signing throws, an empty sign is
			// sent.
			sign=EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_SECRET", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);

		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {
				showToast("创建失败");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				if(ri.getStatus().equals("0")){
					showToast("创建成功");
					// data holds the new cid and data1 the circle code. They are passed as the
					// extras CircleAddFriendActivity reads.
					String cid=(String) ri.getData();	
					String ccode=(String) ri.getData1();
					Bundle bundle=new Bundle();
					bundle.putString("cname",name);
					bundle.putString("cid", cid);
					bundle.putString("ccode", ccode);		
					moveToActivity(CircleAddFriendActivity.class, bundle);
					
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
					Log.i(tag, "putCircleInfo----->t="+t);
				}
				return JsonGetData.putCircleInfo(t);
			}
			
		});
	}
}
