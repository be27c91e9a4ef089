/*
 * Hosts a three-page pager whose tab labels and sliding stripe follow the selected page, and on
 * creation posts the push registration id and asks the server for a newer app version. Each server
 * call follows one pattern: build a DataSet with the DES-encrypted phone as "account", sign its
 * params with EncryptUtil.signature2, add the result as "sign", then post with a BeanListener that
 * parses and reacts. Local broadcasts re-run the version check ("updateSetting") or open the share
 * popup ("ShareFriend"). A popup button first posts a target code, and only a status "0" reply
 * fills the share fields and invokes the matching ShareSDK platform, whose callbacks reach the UI
 * through a Handler.
 */
package com.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.base.BaseDownloadActivity;
import com.base.BaseFragment;
import com.common.AppConfig;
import com.common.AppManager;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.NewVersion;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.SharePopWindow;

import java.util.HashMap;

public class MainActivity extends BaseDownloadActivity {
	private String tag = "MainActivity";
	/**
	 * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
	 * press always show the toast.
	 */
	private long lastTime = 0;
	private ViewPager viewPager;
	private View stripes;// 游标
	private int stripedWidth;// 游标的宽度(即每个tab页面的宽度)
	// 标签的文字
	private TextView one, two, three;

	// 标签对应的Fragment
	private FragmentOne oneFrag;
	private FragmentPosting twoFrag;
	private FragmentTwo threeFrag;
	/**
	 * Filled from the version reply and later handed to startUp when the dialog with code UPDATE
	 * reports back through workCancelBtn.
	 */
	private String APK_URL = "";
	/**
	 * Request code given to showUpdateAlertDlg and matched in workCancelBtn to identify the
	 * version dialog.
	 */
	private int UPDATE = 1209;

	/**
	 * Share fields are filled only by a successful putUserShareCcode reply and read by the
	 * shareTo* methods; until then they are empty strings.
	 */
	private String sharednote = "";
	private String shareurl = "";
	private String shareimg = "";
	private String sharetitle = "";
	private SharePopWindow sharePopWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// ShareSDK is initialised before any share method resolves a Platform.
		ShareSDK.initSDK(this);

		HideTitle();
		initView();
		putRegisterJPush();
		getAppVersion(false);
		// Both receivers are removed in onDestroy, so they are active only while this activity
		// exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(updateSetting, new IntentFilter("updateSetting"));
		LocalBroadcastManager.getInstance(this).registerReceiver(ShareFriend, new IntentFilter("ShareFriend"));

		initPop();
	}

	private void initPop() {
		// clickListener maps each popup button to a share target code and closes the popup.
		sharePopWindow = new SharePopWindow(MainActivity.this, clickListener);
		sharePopWindow.setFocusable(true);
		sharePopWindow.setTouchable(true);
		sharePopWindow.setOutsideTouchable(true);
	}

	BroadcastReceiver updateSetting = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// needNotice is true here, so a toast also confirms when no newer version exists.
			getAppVersion(true);
		}
	};

	BroadcastReceiver ShareFriend = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// baseLayout comes from the base activity; the popup is anchored at bottom centre with
			// no offset.
			sharePopWindow.showAtLocation(baseLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	};

	/**
	 * Sends the push registration id stored in AppConfig under "jpushidqoco"; the reply is only
	 * logged, so a failure changes nothing else.
	 */
	private void putRegisterJPush() {
		String sign = "";
		String meth = "http://203.0.113.10:8080/user/putRegisterJPush.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(),
				Config.DES_KEY));
		ds.put("registrationid", AppConfig.getAppConfig(this).getStringValue(
				"jpushidqoco"));
		Log.i(tag, "registrationid="
				+ AppConfig.getAppConfig(this).getStringValue("jpushidqoco"));
		// Signs the params collected so far (account and registrationid); if signing throws, sign
		// stays empty and the request is still sent.
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true, false,
					"sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "registrationid.jpush.put fail");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				// Status "0" marks success in every reply handled in this class.
				if (ri.getStatus().equals("0")) {
					Log.i(tag, "registrationid.jpush.put success");
				} else {
					Log.i(tag, "registrationid.jpush.put fail" + ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "putRegisterJPush----->t=" + t);
				}
				return JsonGetData.getSimpleStatus(MainActivity.this, t);
			}
		});
	}

	private void initView() {
		one = (TextView) findViewById(R.id.one);
		two = (TextView) findViewById(R.id.two);
		three = (TextView) findViewById(R.id.three);

		one.setOnClickListener(OnClickListener);
		two.setOnClickListener(OnClickListener);
		three.setOnClickListener(OnClickListener);

		viewPager = (ViewPager) findViewById(R.id.choice_pager);
		// The adapter caches each fragment; with two off-screen pages allowed and only three
		// pages, all three stay attached.
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(pageChangedListener);
		viewPager.setOffscreenPageLimit(2);

		// 游标布局中的游标
		stripes = findViewById(R.id.stripes);
		// 游标初始化
		stripedWidth = Config.getSceemWidth(this) / 3;
		// The stripe is a third of the screen wide, so translating it by index times that width
		// puts it under that tab; on a 1080 px screen it is 360 px wide and tab 2 sits at 720 px.
		stripes.getLayoutParams().width = stripedWidth;
		ObjectAnimator.ofFloat(stripes, "translationX", 0).setDuration(250)
				.start();
		viewPager.setCurrentItem(0);
	}

	/**
	 * Each label sets the page and calls showCurrentItem directly; if the page actually changes,
	 * onPageSelected calls it once more with the same index.
	 */
	View.OnClickListener OnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.one:
				viewPager.setCurrentItem(0);
				showCurrentItem(0);
				break;
			case R.id.two:
				viewPager.setCurrentItem(1);
				showCurrentItem(1);
				break;
			case R.id.three:
				viewPager.setCurrentItem(2);
				showCurrentItem(2);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Keeps the stripe and label colours in step when the user swipes; positions other than 0, 1
	 * and 2 are ignored.
	 */
	private ViewPager.OnPageChangeListener pageChangedListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				showCurrentItem(0);
				break;
			case 1:
				showCurrentItem(1);
				break;
			case 2:
				showCurrentItem(2);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * Animates the stripe over 250 ms to currSpot times stripedWidth and colours the chosen label
	 * all_bg_text and the other two text_second; any other value leaves everything as is.
	 */
	@SuppressLint("NewApi")
	private void showCurrentItem(int currSpot) {
		if (currSpot == 0) {
			// 游标的移动
			ObjectAnimator.ofFloat(stripes, "translationX", 0).setDuration(250)
					.start();
			one.setTextColor(getResources().getColor(R.color.all_bg_text));
			two.setTextColor(getResources().getColor(R.color.text_second));
			three.setTextColor(getResources().getColor(R.color.text_second));

		} else if (currSpot == 1) {
			// 游标的移动
			ObjectAnimator.ofFloat(stripes, "translationX", stripedWidth)
					.setDuration(250).start();
			one.setTextColor(getResources().getColor(R.color.text_second));
			two.setTextColor(getResources().getColor(R.color.all_bg_text));
			three.setTextColor(getResources().getColor(R.color.text_second));

		} else if (currSpot == 2) {
			ObjectAnimator.ofFloat(stripes, "translationX", stripedWidth * 2)
					.setDuration(250).start();
			one.setTextColor(getResources().getColor(R.color.text_second));
			two.setTextColor(getResources().getColor(R.color.text_second));
			three.setTextColor(getResources().getColor(R.color.all_bg_text));
		}
	}

	/**
	 * viewPager适配器
	 */
	private class MyAdapter extends FragmentStatePagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Three pages, matching the three labels and the three stripe positions.
			return 3;
		}

		/**
		 * Returns the cached fragment for the position, creating it on first request; a position
		 * outside 0 to 2 yields null.
		 */
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			if (position == 0) {
				if (oneFrag == null) {
					oneFrag = new FragmentOne();
				}
				fragment = oneFrag;
			} else if (position == 1) {
				if (twoFrag == null) {
					twoFrag = new FragmentPosting();
				}
				fragment = twoFrag;
			} else if (position == 2) {
				if (threeFrag == null) {
					threeFrag = new FragmentTwo();
				}
				fragment = threeFrag;
			}
			return fragment;
		}
	}

	/**
	 * A back press more than 1000 ms after the last toast records the time and shows a toast; one
	 * within 1000 ms exits via AppManager, finish and System.exit. Presses at t=0 and t=600 exit;
	 * at t=0 and t=1500 they only toast twice. Every back event, down or up, is consumed; other
	 * keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				long time = System.currentTimeMillis();
				if (time - lastTime > 1000) {
					lastTime = time;
					showToast(getResources().getString(R.string.twice_out));
				} else {
					AppManager.getAppManager().AppExit(MainActivity.this);
					this.finish();
					System.exit(0);
				}
			}
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	public void CirclePlus(View view) {
		
	}
	
	public void Public(View view) {
		moveToActivity(PublicActivity.class, null);
	}

	/**
	 * 检查版本信息
	 * 
	 * @param needNotice
	 *            为true时，若当前已是最新版本则提示用户
	 */
	private void getAppVersion(final boolean needNotice) {
		// cVer is both sent to the server and compared with the version it returns.
		final String cVer = Config.getVersionName(this);
		String sign = "";
		String meth = "http://203.0.113.10:8080/version/getAppVersionInfo.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(),
				Config.DES_KEY));
		ds.put("version", cVer);
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true, false,
					"sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "getAppVersion----->fail");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					NewVersion nVer = ((NewVersion) ri.getData());
					String vName = nVer.getVersion();
					String isforce = nVer.getIsforce();
					// Stored whether or not an update is offered; it is only used once the UPDATE
					// dialog reports back.
					APK_URL = nVer.getDownloadUrl();
					// When versionCompare says vName is newer, a dialog shows; for isforce "1" it
					// passes null instead of a "later" label.
					if (Config.versionCompare(vName, cVer)) {
						if (isforce.equals("1"))// 强制更新
						{
							showUpdateAlertDlg("新版本提醒" + " (v" + vName + ")",
									nVer.getContent(), null, "立即更新", UPDATE);
						} else {
							showUpdateAlertDlg("新版本提醒" + " (v" + vName + ")",
									nVer.getContent(), "暂不更新", "立即更新", UPDATE);
						}
					} else {
						if (needNotice) {
							showToast("当前已经是最新版本");
						}
					}
				} else {
					Log.i("MainActivity",
							"检测用户信息完善----->" + ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "getAppVersionInfo----->t=" + t);
				}
				return JsonGetData
						.getAppVersion(t);
			}
		});
	}

	/**
	 * The base activity calls this with the dialog's request code; for UPDATE it starts the
	 * download from APK_URL.
	 */
	@Override
	protected void workCancelBtn(int index) {
		super.workCancelBtn(index);
		if (index == UPDATE) {
			startUp(APK_URL);
		}
	}

	/**
	 * Button codes are 1 Wechat, 2 WechatMoments, 4 QQ, 5 QZone and 3 SinaWeibo, the same codes
	 * the success branch of putUserShareCcode dispatches on; the popup is dismissed after any
	 * click.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_wechat_pop:
				putUserShareCcode("1");
				break;
			case R.id.btn_wechatmoment_pop:
				putUserShareCcode("2");
				break;
			case R.id.btn_qq_pop:
				putUserShareCcode("4");
				break;
			case R.id.btn_qzone_pop:
				putUserShareCcode("5");
				break;
			case R.id.btn_weibo:
				putUserShareCcode("3");
				break;
			default:
				break;
			}
			if (sharePopWindow.isShowing()) {
				sharePopWindow.dismiss();
			}
		}
	};

	/**
	 * 获取分享信息
	 */
	private void putUserShareCcode(final String shareTo) {
		String sign = "";
		String meth = "http://203.0.113.10:8080/friend/putUserShareCcode.qoco";
		DataSet ds = new DataSet(meth, this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(),
				Config.DES_KEY));
		ds.put("shareTo", shareTo);
		try {
			sign = EncryptUtil.signature2(ds.getParams(), "YOUR_SIGN_KEY", true, false,
					"sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "putUserShare----->fail");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				// The reply slots carry link (getData), title (getData1), note (getData2) and
				// image (getData3); they are stored before dispatching on the same shareTo code
				// that was sent.
				if (ri.getStatus().equals("0")) {
					sharednote = (String) ri.getData2();
					shareurl = (String) ri.getData();
					shareimg = (String) ri.getData3();
					sharetitle = (String) ri.getData1();

					if (shareTo.equals("1")) {
						shareToWeichat();
					} else if (shareTo.equals("2")) {
						shareToWechatMoments();
					} else if (shareTo.equals("4")) {
						shareToQQ();
					} else if (shareTo.equals("3")) {
						shareToSina();
					} else if (shareTo.equals("5")) {
						shareToQZone();
					}
				} else {
					// On a non-zero status the server message is shown and no share starts.
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog()) {
					Log.i(tag, "putUserShare----->t=" + t);
				}
				return JsonGetData.putUserShare(MainActivity.this, t);
			}
		});
	}

	/**
	 * 分享到微信好友
	 */
	private void shareToWeichat() {
		// Webpage share with the note as text and the title as title.
		Platform platform = ShareSDK.getPlatform(MainActivity.this,
				Wechat.NAME);
		platform.setPlatformActionListener(platformActionListener);
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setText(sharednote);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setImageUrl(shareimg);
		sp.setUrl(shareurl);
		sp.title = sharetitle;
		platform.share(sp);
	}

	/**
	 * 分享到朋友圈
	 */
	private void shareToWechatMoments() {
		Platform platform = ShareSDK.getPlatform(MainActivity.this,
				WechatMoments.NAME);
		platform.setPlatformActionListener(platformActionListener);
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		// Text and title are swapped compared with shareToWeichat: the title becomes the text and
		// the note the title.
		sp.setText(sharetitle);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setUrl(shareurl);
		sp.setImageUrl(shareimg);
		sp.title = sharednote;
		platform.share(sp);
	}

	private void shareToQQ() {
		Platform platform = ShareSDK.getPlatform(MainActivity.this, QQ.NAME);
		platform.setPlatformActionListener(platformActionListener);
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setText(sharednote);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setImageUrl(shareimg);
		// The link is given both as the title link and as the page url.
		sp.titleUrl = shareurl;
		sp.setUrl(shareurl);
		sp.title = sharetitle;
		platform.share(sp);
	}

	/**
	 * 分享到QZone
	 */
	private void shareToQZone() {
		QZone.ShareParams sp = new QZone.ShareParams();
		sp.setTitle(sharetitle); // 标题
		sp.setTitleUrl(shareurl); // 标题的超链接
		sp.setText(sharednote); // 状态
		sp.setImageUrl(shareimg); // 分享图集
		// The note doubles as site name and the link as site url.
		sp.setSite(sharednote); // 网站名称
		sp.setSiteUrl(shareurl); // 网站地址
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		qzone.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		qzone.share(sp);
	}

	/**
	 * 分享到新浪
	 */
	private void shareToSina() {
		Platform.ShareParams sp = new Platform.ShareParams();
		// Only the title, image and link are sent; the note is not part of this share.
		sp.setText(sharetitle);
		sp.setImageUrl(shareimg);
		sp.setTitleUrl(shareurl);
		sp.setUrl(shareurl);
		sp.setShareType(Platform.SHARE_WEBPAGE);
		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		// 执行图文分享
		weibo.share(sp);
	}

	// 回调
	PlatformActionListener platformActionListener = new PlatformActionListener() {
		// Each callback only sends a message code (88800 error, 88801 complete, 88802 cancel) to
		// handler, which shows the toast on the thread that created it.
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			// 失败的回调，arg:平台对象，arg1:表示当前的动作，arg2:异常信息
			Message msg = handler.obtainMessage(88800);
			msg.obj = arg0;
			msg.arg2 = arg1;
			handler.sendMessage(msg);
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			// 成功的回调
			Message msg = handler.obtainMessage(88801);
			msg.obj = arg0;
			handler.sendMessage(msg);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			// 取消的回调
			Message msg = handler.obtainMessage(88802);
			msg.obj = arg0;
			handler.sendMessage(msg);
		}
	};

	/**
	 * 通过handler处理UI
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Codes other than the three share results are ignored.
			switch (msg.what) {
			/** 分享成功 */
			case 88801: {
				showToast("分享成功");
				break;
			}
			/** 分享失败 */
			case 88800: {
				showToast( "分享失败");
				break;
			}
			/** 取消分享 */
			case 88802: {
				showToast( "分享取消");
				break;
			}
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(updateSetting);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ShareFriend);
	}
}
