/*
 * Shows the signed-in user's friends in a list that is fetched once when the activity is created.
 * The request carries the DES-encrypted phone as the account, plus a signature over those
 * parameters. A status "0" response replaces the list and passes it to the adapter; any other
 * status shows the server's message.
 */
package com.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.adapter.MyFriendAdapter;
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

import java.util.ArrayList;

/**
 * 我的好友
 * */
public class MyFriendsActivity extends BaseActivity {

	private ListView listView;
	private MyFriendAdapter adapter;
	private String tag="MyFriendsActivity";
	private ArrayList<MyFriend> list=new ArrayList<MyFriend>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		setTitle("我的好友");
		initView();
		// initView runs first so that adapter exists by the time the response calls setList.
		getMyFriendList();
	}
	
	
	private void getMyFriendList(){
		String meth="http://203.0.113.10:8080/my/getMyFriendList.qoco";
		DataSet ds=new DataSet(meth, this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		String sign="";
		try {
			// The signature is computed after account is put, so it covers that parameter; if
			// signing throws, the trace is printed and the request still goes out.
			sign=EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false,"sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResultInfo ri) {
				if(ri.getStatus().equals("0")){
					list=(ArrayList<MyFriend>) ri.getData();
					adapter.setList(list);
				}else{
					showToast(ri.getMsg());
				}
			}
			
			@Override
			public void fail(int statusCode, Exception e) {
			}
			
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "getMyFriendList----->t=" + t);
				return JsonGetData.getMyFriendList(MyFriendsActivity.this, t);
			}
		});
	}
	
	private void initView() {
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyFriendAdapter(this);
		listView.setAdapter(adapter);
	}

}
