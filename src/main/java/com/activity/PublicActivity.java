/*
 * Screen for composing a post from text, an optional photo, one or more chosen circles, and
 * optional read-statistics and deadline settings. Public validates the input, then either sends
 * the post at once or first asks the server for an upload key and token, uploads the photo, and
 * only then sends the post. The lock flag holds for that whole chain; each failure callback clears
 * it, while success broadcasts "Refresh" and closes the screen. Photos come from a bottom menu
 * drawer that starts the camera or the album. Each picker's result returns through
 * onActivityResult, which stores the photo path and previews it.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.CircleGridAdapter;
import com.base.BaseActivity;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.common.Utils;
import com.http.json.JsonGetData;
import com.model.MyCircle;
import com.model.ResultInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.Zone;
import com.milafen.qoco.MyApplication;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.umeng.analytics.MobclickAgent;
import com.widget.MyGridView;

import java.io.File;
import java.util.ArrayList;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONObject;

public class PublicActivity extends BaseActivity {
	
	private String tag = "PublicPicActivity";
	
	/**
	 * Request code for a picked picture; onActivityResult checks it together with RESULT_OK and
	 * non-null data.
	 */
	private static final int REQUEST_CODE_PICK_PICTURE = 1234;
	private ImageView img;
	/**
	 * An empty string means no photo is chosen, and Public then sends the post without an upload;
	 * any other value makes Public fetch an upload token first.
	 */
	private String mPicturePath = "";
	
	/**
	 * Key returned by the token request; it becomes the upload key and is sent as pnames, so it
	 * stays empty for text-only posts.
	 */
	private String fname = "";
	private String uptoken = "";
	private String content = "";
	
	private EditText contentEdit;
	private MyGridView gridView;
	private CircleGridAdapter gAdapter;
	/**
	 * Circles shown in the grid; intiAdd always appends one entry with an empty cid, which getCids
	 * skips.
	 */
	private ArrayList<MyCircle>classifies = new ArrayList<MyCircle>();
	
	private static final int RequestCodeGetCircle = 1233;
	private static final int RequestCodeSetTime = 1232;
	private static final int RequestCodeOpenStastics = 1236;
	
	/**
	 * Set by Public before any request so repeated taps do nothing while a publish is in flight;
	 * cleared on every failure path but not on success, because the screen finishes.
	 */
	private boolean lock = false;
	
    private MenuDrawer mMenuDrawerSetting;
	private View viewSetting;
	private RelativeLayout takePhoto;
	private RelativeLayout getPhoto;
	private Uri Big;
	private Uri Corp;
	private String uploadPath = "";
	private TextView s_open,d_open;
	private TextView time;
	/**
	 * "2" means read statistics are off and "1" means on; SOpen and the statistics result switch
	 * between them.
	 */
	private String openRead = "2";
	/**
	 * An empty string means no deadline; DOpen uses this to decide between opening the time picker
	 * and clearing the deadline.
	 */
	private String deadline = "";
	private String cids = "";
	private boolean open = true;
	private TextView sText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_pic);
		HideTitle();
		// Directory where the camera and crop temp files are created.
		uploadPath = MyApplication.getInstance().getSDPath();
		img = (ImageView)findViewById(R.id.img);
		img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startChoosePhoto();
			}
		});
		s_open = (TextView)findViewById(R.id.s_open);
		d_open = (TextView)findViewById(R.id.d_open);
		time = (TextView)findViewById(R.id.time);
		sText = (TextView)findViewById(R.id.sText);
		
		contentEdit = (EditText)findViewById(R.id.contentEdit);
		contentEdit.setFocusable(true);
		contentEdit.requestFocus();
		contentEdit.setSelection(0);
		
		gridView = (MyGridView)findViewById(R.id.gridView);
		gAdapter = new CircleGridAdapter(this);
		gridView.setAdapter(gAdapter);
		
		// Seeds the grid with its placeholder entry before any circles are chosen.
		intiAdd();
		
        // Overlays a drawer sliding up from the bottom over the base layout; it holds the
        // take-photo and pick-photo choices.
        mMenuDrawerSetting = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.BOTTOM, MenuDrawer.MENU_DRAG_WINDOW);
        mMenuDrawerSetting.setContentView(baseLayout);
       
        viewSetting = getLayoutInflater().inflate(R.layout.view_choice_photo, null);
        takePhoto = (RelativeLayout)viewSetting.findViewById(R.id.takePhoto);
        getPhoto = (RelativeLayout)viewSetting.findViewById(R.id.getPhoto);
        takePhoto.setOnClickListener(takeListener);
        getPhoto.setOnClickListener(takeListener);
        mMenuDrawerSetting.setMenuView(viewSetting);
        // Drawer height is 161 dp converted to pixels for the current screen density.
        mMenuDrawerSetting.setMenuSize(Config.dip2px(this, 161));
        mMenuDrawerSetting.setDropShadowSize(0);
        // Must run before any upload, because upLoad uses the uploadManager built here.
        initConfiguration();
        
	    // Registered here and removed in onDestroy; a local "AddCircle" broadcast opens the circle
	    // picker.
	    LocalBroadcastManager.getInstance(this).registerReceiver(AddCircle, new IntentFilter("AddCircle"));  
	    
	    getAppAuditingInfo();
	}
	
	/**
	 * Sends the encrypted account and version name; on status "0", data "1" shows sText and any
	 * other data hides it; other statuses show the server message.
	 */
	private void getAppAuditingInfo(){
		DataSet ds = new DataSet("http://203.0.113.10:8080/version/getAppAuditingInfo.do", this);
		ds.put("account",Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("version",Config.getVersionName(this));
		String sign = "";
		try {
			// The signature covers only the parameters already put, so "sign" is added afterwards;
			// if signing throws, an empty sign is still sent.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				dismissProgress();
				Log.i(tag, "getAppAuditingInfo----->fail");
			}
			
			@Override
			public void onSuccess(ResultInfo ri) {
				if(ri.getStatus().equals("0")){
					if (((String)ri.getData()).equals("1")) {
						sText.setVisibility(View.VISIBLE);
					}else {
						sText.setVisibility(View.GONE);
					}
				}else{
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if(Config.canLog()){
					Log.i(tag, "getAppAuditingInfo----->t="+t);
				}
				return JsonGetData.getAppAuditingInfo(PublicActivity.this, t);
			}
		});
	}
	
	/**
	 * After a circle selection replaces the list, calling this again puts the placeholder at the
	 * end, so two chosen circles give a three-entry list whose last entry has an empty cid.
	 */
	private void intiAdd(){
		MyCircle circleDetail = new MyCircle();
		circleDetail.setCid("");
		classifies.add(circleDetail);
		gAdapter.setList(classifies);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Page-level analytics tracking; onPause ends the page under the same themeName.
	    MobclickAgent.onPageStart(themeName);
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(themeName);
	    MobclickAgent.onPause(this);
	}
	String themeName = "发帖";
	
	private void startChoosePhoto(){
		// Slides the photo-source drawer open or closed with animation.
		mMenuDrawerSetting.toggleMenu(true);
	}
	
	/**
	 * Hands the current list, placeholder included, to the circle picker; the picker's result
	 * comes back under RequestCodeGetCircle and replaces the list.
	 */
	BroadcastReceiver AddCircle = new BroadcastReceiver(){
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("classifies", classifies);
			moveToActivityForResult(MyCircleChioceActivity.class, bundle, RequestCodeGetCircle);
		}
	};
	
    UploadManager uploadManager ;
    
    private void initConfiguration(){
    	// For example, a 600 KB photo exceeds the 512 KB threshold and goes up in three chunks of
    	// 256, 256 and 88 KB.
    	Configuration config = new Configuration.Builder()
		.chunkSize(256 * 1024)  //分片上传时，每片的大小
		.putThreshhold(512 * 1024)  // 启用分片上传阀值
		.connectTimeout(10) // 链接超时（秒）
		.responseTimeout(60) // 服务器响应超时（秒）
		.recorder(null)  // recorder分片上传时，已上传片记录器
		.zone(Zone.zone0) // 设置区域
		.build();
    	uploadManager = new UploadManager(config);
    }
    
    /**
     * Uploads the file at mPicturePath under the server-given key; success continues to
     * putPostingInfo, which dismisses the progress dialog, while failure dismisses it here, shows
     * a toast and releases the lock.
     */
    private void upLoad(final String key, final String token){
    	Log.i(tag, "mPicturePath="+mPicturePath);
    	uploadManager.put(mPicturePath, key, token,new UpCompletionHandler() {
			@Override
			public void complete(String key, ResponseInfo info, JSONObject response) {
				Log.i(tag, info.toString());
				if (info.isOK()) {
					putPostingInfo();
				} else {
					dismissProgress();
					showToast("发布失败");
					lock = false;
				}
			}
		}, null);
    }
    
    /**
     * Last step of both publish paths: it sends the photo key, content, circle ids, statistics
     * flag and deadline. On status "0" it broadcasts "Refresh" so other screens reload, then
     * finishes; on any other status it releases the lock and shows the server message.
     */
    private void putPostingInfo(){
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/putPostingInfo.do", this);
		ds.put("account",Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("pnames",fname);
		ds.put("content", content);
		ds.put("cids", cids);
		ds.put("openRead", openRead);
		ds.put("deadline", deadline);
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				dismissProgress();
				showToast("发布失败");
				lock = false;
				Log.i(tag, "putPostingInfo----->fail");
			}
			
			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				if(ri.getStatus().equals("0")){
					LocalBroadcastManager.getInstance(PublicActivity.this).sendBroadcast(new Intent("Refresh"));
					showToast("发布成功");
					finish();
				}else{
					lock = false;
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if(Config.canLog()){
					Log.i(tag, "putPostingInfo----->t="+t);
				}
				return JsonGetData.getSimpleStatus(PublicActivity.this, t);
			}
		});
    }
    
    public void Back(View view){
		finish();
	}
	
	/**
	 * Checks run in order: at least one circle, then non-empty trimmed text. Only then does the
	 * photo path pick the direct post or the token, upload and post chain.
	 */
	public void Public(View view){
		cids = getCids();
		Log.i(tag, "cids = "+cids);
		if(cids.equals("")){
			showToast("请至少选择一个接收圈子");
		}else{
			content = contentEdit.getText().toString().trim();
			if(content.equals("")){
				showToast("请输入帖子内容");
			}else{
				if(mPicturePath.equals("")){
					if(!lock){
						lock = true;
						showProgress("发布中...");
						putPostingInfo();
					}
				}else{
					if(!lock){
						lock = true;
						showProgress("发布中...");
						getUptoken();
					}
				}
			}
		}
	}
	
	/**
	 * Joins non-empty cids with commas and drops the trailing comma; for cids "12", "" and "7" it
	 * builds "12,7," and returns "12,7". With no chosen circles it returns "", which Public
	 * rejects.
	 */
	private String getCids(){
		String cids = "";
		for (int i = 0; i < classifies.size(); i++) {
			if(!classifies.get(i).getCid().equals("")){
				cids += classifies.get(i).getCid()+",";
			}
		}
		// A single id such as "5," has length 2, so the comma is still removed, giving "5".
		if(cids.length()>1){
			cids = cids.substring(0, cids.length()-1);
		}
		return cids;
	}
	
    /**
     * Asks for an upload key and token with type "2"; data holds the key and data1 the token, and
     * both go straight to upLoad. A network failure releases the lock without a toast.
     */
    private void getUptoken(){
		DataSet ds = new DataSet("http://203.0.113.10:8080/posting/getUptoken.do", this);
		ds.put("account",Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("type", "2");
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				dismissProgress();
				lock = false;
				Log.i(tag, "getUptoken----->fail");
			}
			
			@Override
			public void onSuccess(ResultInfo ri) {
				if(ri.getStatus().equals("0")){
					fname = (String)ri.getData();
					uptoken = (String)ri.getData1();
					upLoad(fname, uptoken);
				}else{
					dismissProgress();
					lock = false;
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if(Config.canLog()){
					// the response carries the upload token, so it is not logged
					Log.i(tag, "getUptoken----->received");
				}
				return JsonGetData.getUptoken(PublicActivity.this, t);
			}
		});
	}
    
	/**
	 * Each request code has its own branch. Circle, deadline and statistics results update the
	 * post settings. Camera and gallery results set mPicturePath and preview it when the path
	 * resolves.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PICK_PICTURE && resultCode == RESULT_OK &&  null != data) {
				Uri selectedImage = data.getData();
	            String[] filePathColumns={MediaStore.Images.Media.DATA};
	            // Resolves the returned content URI to a file path by reading the media store DATA
	            // column from the first row.
	            Cursor c = getContentResolver().query(selectedImage, filePathColumns, null,null, null);
	            c.moveToFirst();
	            int columnIndex = c.getColumnIndex(filePathColumns[0]);
	            mPicturePath = c.getString(columnIndex);
	            c.close();
	            if(mPicturePath!=null){
	            	startEdit();
	            }
		}else if (requestCode == RequestCodeGetCircle && resultCode == RESULT_OK) {
			// The picker returns the list without the placeholder, so intiAdd re-adds it and
			// pushes the new list to the adapter.
			classifies = (ArrayList<MyCircle>) data.getSerializableExtra("classifies");
			Log.i(tag, "classifies.size="+classifies.size());
			intiAdd();
		}
		
		if (requestCode == RequestCodeSetTime && resultCode == RESULT_OK) {
			deadline = data.getStringExtra("RemindTime");
			Log.i(tag, "deadline="+deadline);
			// The two leading spaces pad the time text; an empty result leaves the switch
			// unchanged.
			time.setText("  "+deadline);
			if (!deadline.equals("")) {
				d_open.setText("已打开");
				d_open.setTextColor(getResources().getColor(R.color.green));
				d_open.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
			}
		}
		if (requestCode == RequestCodeOpenStastics && resultCode == RESULT_OK) {
			openRead = data.getStringExtra("openRead");
			if(openRead.equals("1")){
				s_open.setText("已打开");
				s_open.setTextColor(getResources().getColor(R.color.green));
				s_open.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_on, 0);
			}
		}
		
		if(requestCode == 3){
			if(resultCode == RESULT_OK){
				// The camera wrote to the Big file given as EXTRA_OUTPUT, so the path comes from
				// that URI and the result intent is not read.
				String thePath = Utils.getInstance().getPath(this, Big);
				mPicturePath = thePath;
	            if(mPicturePath!=null){
	            	startEdit();
	            }	
			}
		}else if(requestCode == 0){
			if(resultCode == RESULT_OK){
				// Same DATA-column lookup as the pick-picture branch.
				Uri uri = data.getData();
				String[] filePathColumns={MediaStore.Images.Media.DATA};
		        Cursor c = getContentResolver().query(uri, filePathColumns, null,null, null);
		        c.moveToFirst();
		        int columnIndex = c.getColumnIndex(filePathColumns[0]);
		        mPicturePath = c.getString(columnIndex);
		        c.close();
		        if(mPicturePath!=null){
		        	startEdit();
	            }
			}
		}else if(requestCode == 1 ){
			if(resultCode == RESULT_OK){
				Uri uri = data.getData();
				Log.d(tag, "uri="+uri);
				// Utils resolves the returned URI to a file path; a null result leaves no preview.
				String thePath = Utils.getInstance().getPath(this, uri);
				mPicturePath = thePath;
        		if(mPicturePath!=null){
        			startEdit();
        		}
			}
		}
	}
	
	private DisplayImageOptions options;
	
	/**
	 * Guards against a null path, then loads the file into img, showing the add-picture drawable
	 * while loading, for an empty URI or on failure.
	 */
	private void startEdit(){
		if(mPicturePath == null){
			Toast.makeText(this, "Please choose photo first", Toast.LENGTH_SHORT).show();
			return;
		}
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.showImageOnLoading(R.drawable.pub_pic_add)
		.showImageForEmptyUri(R.drawable.pub_pic_add)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnFail(R.drawable.pub_pic_add)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		ImageLoader.getInstance().displayImage("file://"+mPicturePath, img, options);
	}
	
	private void showPhoto(){
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(false)
		.showImageOnLoading(R.drawable.pub_pic_add)
		.showImageForEmptyUri(R.drawable.pub_pic_add)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnFail(R.drawable.pub_pic_add)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		ImageLoader.getInstance().displayImage("file://"+mPicturePath, img, options);
	} 
	
	/**
	 * Starts the camera or album by view id, then toggles the drawer with animation.
	 */
	View.OnClickListener takeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.takePhoto: 
				fromCamera();
				break;
			case R.id.getPhoto:
				fromAlbum();
				break;
			case R.id.cancel: 
				mMenuDrawerSetting.toggleMenu();
				break;
			}
			mMenuDrawerSetting.toggleMenu(true);
		}
	};
	
	private void fromAlbum(){
		// mkdir creates only the last directory, so the parent of uploadPath must already exist.
		File ctemp = new File(uploadPath+"/");
        if(!ctemp.exists()){
        	ctemp.mkdir();
        }
        File ctempFile = new File(ctemp.getAbsolutePath()+"/uploadcorp.jpg");
        Corp = Uri.fromFile(ctempFile);
		
		// Utils starts the picker; its result reaches onActivityResult.
		Utils.getInstance().selectPicture(this);
	}
	
	private void fromCamera(){
		File temp = new File(uploadPath+"/");
        if(!temp.exists()){
        	temp.mkdir();
        }
        File tempFile = new File(temp.getAbsolutePath()+"/uploadbig.jpg");
        // The full-size photo is written to uploadbig.jpg, and request code 3 reads it back
        // through Big.
        Big = Uri.fromFile(tempFile);
        
        File ctemp = new File(uploadPath+"/");
        if(!ctemp.exists()){
        	ctemp.mkdir();
        }
        File ctempFile = new File(ctemp.getAbsolutePath()+"/uploadcorp.jpg");
        Corp = Uri.fromFile(ctempFile);
        
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Big);
        startActivityForResult(intent, 3);  
	}
	
	/**
	 * When statistics are off, it opens the settings screen and its result can turn them on; when
	 * on, it turns them off here without opening any screen.
	 */
	public void SOpen(View view){
		if (openRead.equals("2")) {
			moveToActivityForResult(StasticSetActivity.class, null, RequestCodeOpenStastics);
		}else if (openRead.equals("1")) {
			openRead = "2";
			s_open.setText("未开启");
			s_open.setTextColor(getResources().getColor(R.color.text_second));
			s_open.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_close, 0);
		}
	}
	
	/**
	 * When no deadline is set, it opens the time picker with the empty deadline; otherwise it
	 * clears the deadline, the time text and the switch.
	 */
	public void DOpen(View view){
		if (deadline.equals("")) {
			Bundle bundle = new Bundle();
			bundle.putString("RemindTime", deadline);
			moveToActivityForResult(TimeSetActivity.class, bundle, RequestCodeSetTime);
		}else {
			deadline = "";
			d_open.setText("未开启");
			d_open.setTextColor(getResources().getColor(R.color.text_second));
			time.setText("");
			d_open.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.radio_close, 0);
		}
	}
	
	/**
	 * Opens the time picker with the current deadline, so an existing one can be edited instead of
	 * cleared.
	 */
	public void SetTime(View view){
		Bundle bundle = new Bundle();
		bundle.putString("RemindTime", deadline);
		moveToActivityForResult(TimeSetActivity.class, bundle, RequestCodeSetTime);
	}
	
	public void OpenStastic(View view){
		moveToActivityForResult(StasticSetActivity.class, null, RequestCodeOpenStastics);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(AddCircle);
	}
}
