/*
 * Confirms a friend request for a user whose avatar, nickname and id arrive as intent extras.
 * initViews sets up the views and image-loading options before getIntentData fills them. The
 * avatar uses the nohead drawable while loading, for an empty URL and on failure. Join sends a
 * signed request with the encrypted phone and friendid only when friendid is non-empty. On status
 * "0" it toasts, returns RESULT_OK to the caller and finishes; otherwise it shows the server's
 * message.
 */
package com.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.ResultInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.CircleBitmapDisplayer;

public class AddFriendConfirmActivity extends BaseActivity {
	
	private String tag = "AddFriendConfirmActivity";

	private TextView title;
	private ImageView head;
	
	private String headimgurl = "";
	private String nickname = "";
	/**
	 * Stays empty when no extras arrive, and then Join does nothing.
	 */
	private String friendid = "";
	
	private ImageLoader imageLoaderHead;
	private DisplayImageOptions optionsHead;
	String mPageName = "加好友";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend_confirm);
		setTitle(mPageName);
		initViews();
		// Must run after initViews, because it uses imageLoaderHead, head and title.
		getIntentData();
	 }
	
	private void getIntentData(){
		Bundle bundle = this.getIntent().getExtras();
	    if(bundle!=null){
	    	// Each missing key falls back to an empty string.
	    	headimgurl = bundle.getString("headimgurl","");
	    	nickname = bundle.getString("nickname","");
	    	friendid = bundle.getString("friendid","");
	    	imageLoaderHead.displayImage(headimgurl,head, optionsHead);
	    	title.setText(nickname);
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
		title = (TextView)findViewById(R.id.title);
		head = (ImageView)findViewById(R.id.head);
		imageLoaderHead = ImageLoader.getInstance();
		// Caches in memory and on disk and decodes as RGB_565, which uses half the memory of
		// ARGB_8888 per pixel.
		optionsHead = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.showImageOnLoading(R.drawable.nohead)
		.showImageForEmptyUri(R.drawable.nohead)
		.showImageOnFail(R.drawable.nohead)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new CircleBitmapDisplayer())
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
	}
	
	
	
	/** 
     * 添加好友申请
     */
    private void putFriendApply(){
    	
    	String account;
		String sign="";
		account = Des.encryptDES(myApplication.getPhone(),Config.DES_KEY);
		DataSet ds = new DataSet("http://203.0.113.1:8080/friend/putFriendApply.qoco", this);
		ds.put("account", account);
		ds.put("auditUserid", friendid);
		try {
			// Signs account and auditUserid. "sign" is put afterwards so it is not part of its own
			// input, and an exception leaves it empty.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_SECRET", true, false, "sign");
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
				// Hides the progress indicator before the status is checked.
				dismissProgress();
				if (ri.getStatus().equals("0")) {
					showToast("申请成功");
	                Intent it = new Intent();
	                // An empty intent with RESULT_OK tells the caller the request was accepted.
	                setResult(RESULT_OK,it);
	                finish();
				} else {
					showToast(ri.getMsg());
				}
			}
			
			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "putUserJoinCircle----->t=" + t);
				return JsonGetData.getSimpleStatus(AddFriendConfirmActivity.this, t);
			}
		});
    }
	
	
	/** 
     * 确认添加好友
     * @param view
     */
	public void Join(View view) {
		if(!friendid.equals("")){
			putFriendApply();
		}
	}   
	

}
