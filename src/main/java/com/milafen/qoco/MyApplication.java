/*
 * Sets up app-wide services when the process starts: JPush, the Universal Image Loader, the WeChat
 * API, and a first-launch flag in AppConfig. It also keeps the current user's phone and password
 * in memory, along with a login flag. init loads the user from AppConfig, saveLoginInfo replaces
 * it, and logOut clears both the preferences and the in-memory copy. It also holds three file-name
 * strings for other code and builds the DCIM path on external storage.
 */
package com.milafen.qoco;

import android.app.Application;
import android.content.Context;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;

import com.common.AppConfig;
import com.model.UserInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MyApplication extends Application{
	
	public static IWXAPI api;
 
	private static MyApplication	sInstance	= null;	// 应用实例
	private String FILE_ZIP_IN_NAME = "";
	private String FILE_ZIP_OUT_NAME = "";
	private String FILE_UPLOAD_NAME = "";
	
	private boolean isLogin = false;

	private UserInfo ui;
	
	@Override
	public void onCreate() {
		super.onCreate(); 
		// The instance is stored before init and the SDK setup, so getInstance returns this object
		// for the rest of startup.
		sInstance = this;
		// init loads only the phone and password; the login flag stays false until saveLoginInfo
		// or setLogin changes it.
		init();
		JPushInterface.setDebugMode(false); 
		JPushInterface.init(this);    
		initImageLoader(getApplicationContext()); 
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true); 
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		// This is written as true on every onCreate, that is, once per process start.
		AppConfig.getAppConfig(this).saveValue("IsFirstComeIn", true);
	}
	/**
	 * Returns the object stored by onCreate.
	 */
	public static MyApplication	getInstance() {
		if (sInstance == null) sInstance = new MyApplication();
		return sInstance;
	}
	public static void initImageLoader(Context context) {
		// Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). LIFO loads the most recently
		// requested image first. Disk file names are MD5 hashes, and the disk cache limit is
		// 50*1024*1024 = 52,428,800 bytes.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .diskCacheSize(50 * 1024 * 1024) // 50 Mb sd卡(本地)缓存的最大值
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .writeDebugLogs()
        .build(); 
	    // Initialize ImageLoader with configuration.
	    ImageLoader.getInstance().init(config);
	}
	@Override
	public void onTerminate() {
         // 程序终止的时候执行
		super.onTerminate(); 
	}
	/**
	 * 
	 * 功能：初始化
	 */
	private void init(){
		AppConfig ac = AppConfig.getAppConfig(getApplicationContext());
		ui = new UserInfo();
		ui.setPhone(ac.getStringValue("user.phone"));
		ui.setPassword(ac.getStringValue("user.pwd"));

	}
	/**
	 * 
	 * 功能：登出
	 */
	public void logOut(){
		// ui is kept rather than nulled, so after logout getPhone and getPassword return ""
		// instead of null.
		AppConfig ac = AppConfig.getAppConfig(getApplicationContext());
		ac.saveValue("user.phone", "");
		ac.saveValue("user.pwd", "");
		ui.setPhone("");
		ui.setPassword("");
		setLogin(false);
	}
	/**
	 * 
	 * 功能：保存登录信息
	 * @param user
	 */
	public void saveLoginInfo(UserInfo user){
		AppConfig ac = AppConfig
				.getAppConfig(getApplicationContext());
		String phone = user.getPhone();
		String pwd = user.getPassword();
		ac.saveValue("user.phone", user.getPhone());
		ac.saveValue("user.pwd", ""); // the password stays in memory (ui), never in the preferences
		// Login is true only when both values are non-null and non-empty; for example, phone "123"
		// with password "" gives false.
		if(phone!=null&&pwd!=null&&!phone.equals("")&&!pwd.equals("")){
			setLogin(true);
		}else{
			setLogin(false);
		}
		// The caller's object itself becomes ui, so later changes the caller makes to it show
		// through getPhone and getPassword.
		ui = user;
	}
	
	
	public String getPhone(){
		// This returns null only when ui is null; init sets ui in onCreate.
		return ui!=null?ui.getPhone():null;
	}
	
	public String getPassword(){
		return ui!=null?ui.getPassword():null;
	}
	
	
	/**
	 * Each of the three names starts as "" and is only stored here, never read by this class.
	 */
	public String getFILE_ZIP_IN_NAME() {
		return FILE_ZIP_IN_NAME;
	}
	public void setFILE_ZIP_IN_NAME(String fILE_ZIP_IN_NAME) {
		FILE_ZIP_IN_NAME = fILE_ZIP_IN_NAME;
	}
	public String getFILE_ZIP_OUT_NAME() {
		return FILE_ZIP_OUT_NAME;
	}
	public void setFILE_ZIP_OUT_NAME(String fILE_ZIP_OUT_NAME) {
		FILE_ZIP_OUT_NAME = fILE_ZIP_OUT_NAME;
	}
	public String getFILE_UPLOAD_NAME() {
		return FILE_UPLOAD_NAME;
	}
	public void setFILE_UPLOAD_NAME(String fILE_UPLOAD_NAME) {
		FILE_UPLOAD_NAME = fILE_UPLOAD_NAME;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	public boolean isLogin() {
		return isLogin;
	}
	
	public String getSDPath(){ 
        // The path is built by string concatenation only; nothing is checked or created on disk.
        return Environment.getExternalStorageDirectory().toString()+ "/DCIM";

  } 
}
