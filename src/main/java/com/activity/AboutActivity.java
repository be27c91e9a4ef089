/*
 * Shows a contact screen with a fixed QR image, lets the user save that image to external storage,
 * and checks the server for a newer app version. onCreate decodes the bitmap and builds the album
 * path before initView, so the save action has both ready. It also deletes any earlier APK whose
 * path is stored in AppConfig. A long press on the image opens a bottom overlay drawer, and its
 * single action writes the JPEG, then posts to a Handler that toasts mSaveMessage. Update sends a
 * signed request, and a newer version opens a dialog tagged UPDATE; workCancelBtn with that index
 * passes the stored APK_URL to startUp.
 */
package com.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.base.BaseDownloadActivity;
import com.common.AppConfig;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.NewVersion;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

public class AboutActivity  extends BaseDownloadActivity{

	/**
	 * Dialog index given to showUpdateAlertDlg and matched in workCancelBtn to decide whether to
	 * start the download.
	 */
	private int UPDATE = 1209;	
	/**
	 * Filled from the server reply in onSuccess; stays empty until a version check has succeeded.
	 */
	private String APK_URL = "";
	
	/**
	 * Written by save() just before the handler message is sent, so the toast shows the outcome of
	 * that save.
	 */
	private String mSaveMessage = "";

	private Bitmap mBitmap;
	private String mFileName = "qocoqq.jpg";
	/**
	 * Set in onCreate with a trailing slash, so saveFile can append the file name directly.
	 */
	private String ALBUM_PATH;
	
	private TextView version;
	
	
	private ImageView save;
	
	private MenuDrawer mMenuDrawerSetting;
	private View viewSetting;
	private TextView actions;
	
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) { 
		 	super.onCreate(savedInstanceState); 
			setContentView(R.layout.activity_about); 
			ALBUM_PATH = Environment.getExternalStorageDirectory() + "/Qoco/";
			mBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.scan_qq_code);
			initTitle();
			initView();
			DeleteApkFile();
	}


	private void initTitle() {
		setTitle("联系我们");
	}


	private void initView() {
		version = (TextView)findViewById(R.id.version);
		save = (ImageView)findViewById(R.id.save);
		save.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				mMenuDrawerSetting.toggleMenu(true);
				return false;
			}	
		});
		
		
		// Bottom overlay drawer that can be dragged from anywhere in the window; its content is
		// baseLayout from the base class.
		mMenuDrawerSetting = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY, Position.BOTTOM, MenuDrawer.MENU_DRAG_WINDOW);

		mMenuDrawerSetting.setContentView(baseLayout);

		viewSetting = getLayoutInflater().inflate(R.layout.view_tiezi_action, null);
		actions = (TextView)viewSetting.findViewById(R.id.actions);
		actions.setText("保存");
		actions.setOnClickListener(actionsListener);
		
		
		mMenuDrawerSetting.setMenuView(viewSetting);
		// The menu height is 120dp, converted to pixels for this screen's density.
		mMenuDrawerSetting.setMenuSize(Config.dip2px(AboutActivity.this, 120f));
		mMenuDrawerSetting.setDropShadowSize(0);
	}
	
	/**
	 * 检测升级
	 * 
	 * @param view
	 */
	public void Update(View view) {
		getAppVersionInfo();
	}

	/**
	 * Removes the APK saved under "ApkFilePath" if it still exists; the result of delete is not
	 * checked.
	 */
	private void DeleteApkFile() {
		final AppConfig config = AppConfig.getAppConfig(this);
		String filePath = config.getStringValue("ApkFilePath");
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
			Log.i("MainActivity", "已删除老版本的apk包");
		}
	}

	private void getAppVersionInfo() {

		String cVer = Config.getVersionName(this);
		String account;
		String platform;
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.1:8080/version/getAppVersionInfo.qoco", this);
		account = Des.encryptDES(myApplication.getPhone(), Config.DES_KEY);
		platform = "android";
		ds.put("account", account);
		ds.put("version", cVer);
		ds.put("platform", platform);
		try {
			// The signature covers only the params put so far, so "sign" is added afterwards. If
			// signing throws, sign stays empty and the request is still sent.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_SECRET", true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i("MainActivity", "获取版本信息失败");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				// Status "0" means success; any other status is only logged.
				if (ri.getStatus().equals("0")) {
					NewVersion newVersion = (NewVersion) ri.getData();
					String vName = newVersion.getVersion();
					String isForce = newVersion.getIsforce();
					APK_URL = newVersion.getDownloadUrl();

					// A true result is treated as the server's version being newer than the
					// installed one.
					if (Config.versionCompare(vName, cVer)) {
						// A forced update passes null instead of the decline label as the first
						// button text.
						if (isForce.equals("1")) {
							showUpdateAlertDlg("新版本提醒 (v" + vName + ")", newVersion.getContent(), null, "立即更新", UPDATE);
						} else {
							showUpdateAlertDlg("新版本提醒 (v" + vName + ")", newVersion.getContent(), "暂不更新", "立即更新", UPDATE);
						}
					} else {
						showToast("当前已经是最新版本");
					}
				} else {
					Log.i("MainActivity", "检测用户信息完善----->" + ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i("MainActivity", "----->t=" + t);
				return JsonGetData.getAppVersion(t);
			}
		});

	}
	
	/** 
	 * 保存菜单点击：保存图片并收起菜单
	 */ 
    View.OnClickListener actionsListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// Saves first, then closes the drawer.
			save();
			mMenuDrawerSetting.toggleMenu(true);
		}    	
    };
    
    
	/**
	 * Created as a field during construction, so it is bound to the looper of the thread that
	 * built the activity.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(AboutActivity.this, mSaveMessage,Toast.LENGTH_SHORT).show();
		}
	};

    
    /**
     * 保存图片
     */ 
	private void save() {
		try {
			saveFile(mBitmap, mFileName);
			mSaveMessage = "图片保存成功！";
		} catch (IOException e) {
			mSaveMessage = "图片保存失败！";
			e.printStackTrace();
		}
		messageHandler.sendMessage(messageHandler.obtainMessage());
	}
	
	
	public void saveFile(Bitmap bm, String fileName) throws IOException {
		File dirFile = new File(ALBUM_PATH);
		if (!dirFile.exists()) {
			dirFile.mkdir();
		}
		File myCaptureFile = new File(ALBUM_PATH + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(
				myCaptureFile));
		try {
			// JPEG at quality 80. FileOutputStream replaces an existing file of the same name, and
			// the finally block closes the stream even if compress or flush throws.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	@Override
	protected void workCancelBtn(int index) {
		super.workCancelBtn(index);
		// Only the update dialog's index triggers the download of the URL from the last successful
		// check.
		if(index == UPDATE ){
			startUp(APK_URL);
		}
	}
	
	
}
