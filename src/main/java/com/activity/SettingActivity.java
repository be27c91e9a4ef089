/*
 * Shows and edits the signed-in user's profile: the avatar, the nickname and the bound phone
 * number, plus logout. onCreate loads the profile over HTTP and fills the views. An avatar change
 * runs as a chain: camera or album, crop, then write the cropped image to uploadcorp.jpg. Next
 * come an upload-token request, a Qiniu upload and a putMyInfo call that stores the returned key.
 * Nickname and phone edits come back through onActivityResult. Logout clears the ShareSDK QQ and
 * Weibo accounts and the login state, then opens GuideActivity.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.base.BaseActivity;
import com.common.AppConfig;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.common.Utils;
import com.http.json.JsonGetData;
import com.model.MyInfo;
import com.model.ResultInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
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
import com.widget.CircleBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.simonvt.menudrawer.MenuDrawer;
import net.simonvt.menudrawer.Position;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {

	/**
	 * Set only by a successful getMyInfo and read by showInfo.
	 */
	private MyInfo myInfo;
	private LinearLayout nickLay, phoneLay;
	private DisplayImageOptions options;
	private ImageView head;
	private String tag = "SettingActivity";
	/**
	 * Storage key returned by getUptoken; upLoad uploads under it and putMyInfo later sends it as
	 * headimgurl, so putMyInfo must run after that token call.
	 */
	private String fname;
	private MenuDrawer mMenuDrawerSetting;
	private View viewSetting;
	/**
	 * These double as request codes for startActivityForResult and, for the nickname, as the
	 * "type" extra sent to EditActivity.
	 */
	private int REQUESTEDITCODE_NAME = 9521, REQUESTEDITCODE_PHONE = 9523;
	private RelativeLayout takePhoto, getPhoto, cancel;
	private String uptoken;
	/**
	 * Big is the camera's full-size output file; Corp is the crop target, always uploadcorp.jpg
	 * under uploadPath, set by fromCamera or fromAlbum before any crop is started.
	 */
	private Uri Big, Corp;
	private RelativeLayout show_lay;
	private String uploadPath = "";
	private String imageNamePath;
	private UploadManager uploadManager;
	private TextView nickname, phone;
	private String e_nickname = "", bang_phone = "";
	private String mPageName = "个人设置";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		ShareSDK.initSDK(this);
		uploadPath = MyApplication.getInstance().getSDPath();
		setTitle(mPageName);
		initView();
		initConfiguration();
		// Called last because showInfo, run from its success callback, writes into the views and
		// options that initView creates.
		getMyInfo();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * Per the inline notes, files over 524288 bytes (512 KB) are uploaded in 262144-byte (256 KB)
	 * chunks, so a 1 MB avatar would go as 4 chunks; smaller files go in one request.
	 */
	private void initConfiguration() {
		Configuration config = new Configuration.Builder().chunkSize(256 * 1024)// 分片上传时，每片的大小
				.putThreshhold(512 * 1024)// 启用分片上传阀值
				.connectTimeout(10)// 链接超时，秒
				.responseTimeout(60)// 服务器响应超时，秒
				.recorder(null)// 分片上传时，已上传片记录器
				.zone(Zone.zone0).build();
		uploadManager = new UploadManager(config);
	}

	/**
	 * The account is DES-encrypted with Config.DES_KEY, and the signature is computed over the
	 * parameters before "sign" is added, so it never signs itself. If signing throws, the request
	 * still goes out with an empty sign. A failed request is ignored; a non-"0" status shows the
	 * server message.
	 */
	protected void getMyInfo() {
		String url = "http://203.0.113.10:8080/my/getMyInfo.qoco";
		DataSet ds = new DataSet(url, this);
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER",
					true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					myInfo = (MyInfo) ri.getData();
					showInfo();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getMyInfo----->t=" + t);
				}
				return JsonGetData.getMyInfo(SettingActivity.this, t);
			}
		});

	}

	/**
	 * An empty bound-mobile string shows the "not bound" placeholder text instead of a blank
	 * field.
	 */
	private void showInfo() {

		ImageLoader.getInstance().displayImage(myInfo.getHeadimgurl(), head,
				options);
		nickname.setText(myInfo.getNickname());
		String bang = myInfo.getBindMobile();
		if (bang.equals("")) {
			phone.setText("未绑定手机");
		} else {
			phone.setText(bang);
		}
	}

	private void initView() {
		// Every failure case of the avatar falls back to the nohead drawable, and the image is
		// drawn round by CircleBitmapDisplayer.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.nohead)
				// 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.nohead)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.nohead)
				// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		head = (ImageView) findViewById(R.id.head);
		nickname = (TextView) findViewById(R.id.nickname);
		phone = (TextView) findViewById(R.id.phone);
		// 设置选择照片的菜单
		mMenuDrawerSetting = MenuDrawer.attach(this, MenuDrawer.Type.OVERLAY,
				Position.BOTTOM, MenuDrawer.MENU_DRAG_WINDOW);
		mMenuDrawerSetting.setContentView(baseLayout);
		viewSetting = getLayoutInflater()
				.inflate(R.layout.view_choice_photo, null);// 得到加载view
		takePhoto = (RelativeLayout) viewSetting.findViewById(R.id.takePhoto);
		getPhoto = (RelativeLayout) viewSetting.findViewById(R.id.getPhoto);
		cancel = (RelativeLayout) viewSetting.findViewById(R.id.cancel);
		takePhoto.setOnClickListener(takeListener);
		getPhoto.setOnClickListener(takeListener);
		cancel.setOnClickListener(takeListener);
		mMenuDrawerSetting.setMenuView(viewSetting);// 设置要加载的view
		mMenuDrawerSetting.setMenuSize(Config.dip2px(this, 161.0F));// 设置对话框大小
		mMenuDrawerSetting.setDropShadowSize(0);// 不设置阴影

		// 点击选择照片
		show_lay = (RelativeLayout) findViewById(R.id.show_lay);
		show_lay.setOnClickListener(changePhoto);

		// 昵称
		nickLay = (LinearLayout) findViewById(R.id.nickLay);
		nickLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("title", "设置昵称");
				bundle.putString("content", nickname.getText().toString());
				bundle.putInt("type", REQUESTEDITCODE_NAME);
				moveToActivityForResult(EditActivity.class, bundle,
						REQUESTEDITCODE_NAME);
			}
		});

		// 手机号
		phoneLay = (LinearLayout) findViewById(R.id.phoneLay);
		phoneLay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// isFirst false and the current account tell BangPhoneActivity this is a change of
				// an existing binding; its result arrives under REQUESTEDITCODE_PHONE.
				bundle.putBoolean("isFirst", false);
				bundle.putString("account", myApplication.getPhone());
				moveToActivityForResult(BangPhoneActivity.class, bundle,
						REQUESTEDITCODE_PHONE);
			}
		});

	}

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
			// After any of the three rows is handled, the drawer is toggled again with animation.
			mMenuDrawerSetting.toggleMenu(true);
		}
	};

	View.OnClickListener changePhoto = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mMenuDrawerSetting.toggleMenu(true);
		}
	};

	/**
	 * Only the crop target is prepared here, because the album returns its own URI and no camera
	 * file is needed.
	 */
	private void fromAlbum() {
		// mkdir creates only the last directory level, so this relies on the parent of uploadPath
		// already existing.
		File ctemp = new File(uploadPath + "/");
		if (!ctemp.exists()) {
			ctemp.mkdir();
		}

		File ctempFile = new File(ctemp.getAbsolutePath() + "/uploadcorp.jpg");
		Corp = Uri.fromFile(ctempFile);
		Utils.getInstance().selectPicture(SettingActivity.this);
	}

	/**
	 * Both files share uploadPath: the camera writes uploadbig.jpg, and cropping later writes
	 * uploadcorp.jpg; request code 3 routes the camera result back to cropping.
	 */
	private void fromCamera() {
		// 拍照原图路径
		File temp = new File(uploadPath + "/");
		if (!temp.exists()) {
			temp.mkdir();
		}
		File tempFile = new File(temp.getAbsolutePath() + "/uploadbig.jpg");
		Big = Uri.fromFile(tempFile);
		// 裁剪后图片路径
		File ctemp = new File(uploadPath + "/");
		if (!ctemp.exists()) {
			ctemp.mkdir();
		}
		File ctempFile = new File(ctemp.getAbsolutePath() + "/uploadcorp.jpg");
		Corp = Uri.fromFile(ctempFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Big);
		startActivityForResult(intent, 3); // 直接启动相机

	}

	/**
	 * Reads the cropped file from disk rather than from memory, so it works both after SaveCrop
	 * and when the crop tool wrote Corp directly (request code 4). It then starts the token →
	 * upload → putMyInfo chain.
	 */
	private void showViews() {
		imageNamePath = uploadPath + "/uploadcorp.jpg";
		Bitmap bm = BitmapFactory.decodeFile(imageNamePath);
		head.setImageBitmap(bm);
		getUptoken();
	}

	/**
	 * Writes the bitmap as quality-100 JPEG to the same uploadcorp.jpg that showViews and upLoad
	 * read; the upload starts only if compress reports success. The bitmap is recycled afterwards,
	 * so the caller must not use it again.
	 */
	private void SaveCrop(Bitmap bitmap) {
		File temp = new File(uploadPath + "/");
		if (!temp.exists()) {
			temp.mkdir();
		}
		File tempFile = new File(temp.getAbsolutePath() + "/uploadcorp.jpg");
		try {
			FileOutputStream foutput = new FileOutputStream(tempFile);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, foutput)) {
				showViews();
				Log.i(tag, "----->保存的地址" + tempFile.getAbsolutePath());
			}
			foutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		bitmap.recycle();
		System.gc();
	}

	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so Android ignores the quality value of 100 here.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	private void getUptoken() {
		String url = "http://203.0.113.10:8080/user/getUptoken.qoco";
		DataSet ds = new DataSet(url, this);
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		// Type "1" is sent alongside the account when asking for an upload token; the response
		// carries the key in data and the token in data1.
		ds.put("type", "1");
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER",
					true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "----->fail");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					fname = (String) ri.getData();
					uptoken = (String) ri.getData1();
					upLoad(fname, uptoken);
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getUptoken----->t=" + t);
				}
				return JsonGetData.getUptoken(SettingActivity.this, t);
			}
		});

	}

	/**
	 * Only a response with isOK triggers putMyInfo; any other outcome is just logged, and the
	 * avatar shown locally stays unsaved on the server.
	 */
	private void upLoad(String key, String token) {
		Log.i(tag, "mPicturePath=" + imageNamePath);
		uploadManager.put(imageNamePath, key, token,
				new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info,
							JSONObject response) {
						Log.i(tag, info.toString());
						if (info.isOK()) {
							putMyInfo();
						}
					}
				}, null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Config.canLog()) {
			Log.i(tag, "requestCode = " + requestCode);
			Log.i(tag, "resultCode = " + resultCode);
			Log.i(tag, "data = " + data);
		}
		// A cancelled camera, album, crop or edit screen returns here without changing any state.
		if (resultCode != Activity.RESULT_OK)
			return;
		// Code 3 is the camera started by fromCamera; codes 0 and 1 are album picks that return a
		// URI in data.
		if (requestCode == 3) {
			Utils.getInstance().cropCameraPicture(this, Big, Corp);

		} else if (requestCode == 4) {
			showViews();

		} else if (requestCode == 0) {
			Uri uri = data.getData();
			Log.d(tag, "uri=" + uri);
			Utils.getInstance().cropCameraPicture(this, uri, Corp);
		} else if (requestCode == 1) {
			Uri uri = data.getData();
			Log.d(tag, "uri=" + uri);
			// For code 1 the URI is turned into a filesystem path and re-wrapped as a file URI
			// before cropping, while code 0 passes the URI on unchanged.
			String thePath = Utils.getInstance().getPath(SettingActivity.this,
					uri);
			Utils.getInstance().cropCameraPicture(this, Uri.fromFile(new File(thePath)), Corp);
		} else if (requestCode == 2) {
			// Code 2 delivers the crop as an in-memory bitmap under "data", which must first be
			// written to disk before it can be shown and uploaded.
			Bitmap bitmap = data.getParcelableExtra("data");
			SaveCrop(bitmap);
		} else if (requestCode == REQUESTEDITCODE_NAME) {
			// Local broadcasts are sent on each side of the nickname update; the nickname itself
			// comes back in the "content" extra from EditActivity.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("RefreshFragmentTwo"));
			e_nickname = data.getStringExtra("content");
			nickname.setText(e_nickname);
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Refresh"));
		} else if (requestCode == REQUESTEDITCODE_PHONE) {
			bang_phone = data.getStringExtra("content");
			phone.setText(bang_phone);
		}
	}

	/**
	 * The progress dialog is dismissed on both the fail and success paths so it cannot stay open.
	 * On status "0" the same two refresh broadcasts as the nickname edit are sent.
	 */
	private void putMyInfo() {
		showProgress("上传中...");
		String url = "http://203.0.113.10:8080/my/putMyInfo.qoco";
		DataSet ds = new DataSet(url, this);
		ds.put("account",
				Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("headimgurl", fname);
		String sign = "";
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER",
					true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {
				dismissProgress();
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				dismissProgress();
				if (ri.getStatus().equals("0")) {
					Log.i(tag, "头像上传成功");
					LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("RefreshFragmentTwo"));
					LocalBroadcastManager.getInstance(SettingActivity.this).sendBroadcast(new Intent("Refresh"));
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "putMyInfo----->t=" + t);
				}

				return JsonGetData.getSimpleStatus(SettingActivity.this, t);
			}
		});

	}

	/**
	 * 1991 is the dialog id that workCancelBtn checks to run the logout.
	 */
	public void Out(View view) {
		showAlertDlg("确定要退出登录", "取消", "确定", 1991);
	}

	@Override
	protected void workCancelBtn(int index) {
		super.workCancelBtn(index);
		// Each platform's account is removed only when ShareSDK reports it valid. Clearing
		// "source" and the login flag before opening GuideActivity with isOut true resets the app
		// to signed-out; finish() removes this screen from the back stack.
		if (index == 1991) {
			Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
			if (qq.isValid()) {
				qq.removeAccount();
			}

			Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			if (weibo.isValid()) {
				weibo.removeAccount();
			}
			AppConfig.getAppConfig(this).saveValue("source", "");
			myApplication.setLogin(false);
			myApplication.logOut();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isOut", true);
			moveToActivity(GuideActivity.class, bundle);
			finish();
		}
	}

}
