/*
 * Shows the user's profile: getMyInfo posts the DES-encrypted phone and a signature, and on status
 * "0" stores the MyInfo and fills the header through showInfo. A load runs on every onResume, on a
 * tap on the empty view and on the local "RefreshFragmentTwo" broadcast. Six rows share
 * ActionListener, which starts a screen or sends a local broadcast, chosen by the clicked view's
 * id.
 */
package com.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseFragment;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.MyInfo;
import com.model.ResultInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;
import com.widget.CircleBitmapDisplayer;

/**
 * 我：我的信息、我的圈子、我的好友、分享、检查更新、联系我们
 */
public class FragmentTwo extends BaseFragment {
	private String tag = "FragmentTwo";
	private View mView;
	/**
	 * Null until the first successful response; showInfo is only called after it is set.
	 */
	private MyInfo myInfo;
	private DisplayImageOptions options;
	private ImageView head;
	private TextView nickname, ccode, circleNum, peopleNum;
	private RelativeLayout info_lay;
	private LinearLayout circle_lay, friend_lay, share_lay, update_lay, about_lay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy.
		LocalBroadcastManager.getInstance(activity).registerReceiver(RefreshFragmentTwo, new IntentFilter("RefreshFragmentTwo"));
	}

	/***
	 * 个人信息修改后刷新
	 */
	BroadcastReceiver RefreshFragmentTwo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getMyInfo();
		}
	};

	@Override
	protected View onAddCreateView(LayoutInflater inflater, Bundle savedInstanceState) {
		Log.e(tag, "onAddCreateView");
		mView = inflater.inflate(R.layout.fragment_two, null);
		// Built here, before any request can call showInfo, which passes these options to the
		// loader.
		options = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(false)
				.showImageOnLoading(R.drawable.nohead)
				.showImageForEmptyUri(R.drawable.nohead)
				.showImageOnFail(R.drawable.nohead)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		head = (ImageView) mView.findViewById(R.id.head);
		nickname = (TextView) mView.findViewById(R.id.nickname);
		ccode = (TextView) mView.findViewById(R.id.ccode);
		circleNum = (TextView) mView.findViewById(R.id.circleNum);
		peopleNum = (TextView) mView.findViewById(R.id.peopleNum);

		info_lay = (RelativeLayout) mView.findViewById(R.id.info_lay);
		circle_lay = (LinearLayout) mView.findViewById(R.id.circle_lay);
		friend_lay = (LinearLayout) mView.findViewById(R.id.friend_lay);
		share_lay = (LinearLayout) mView.findViewById(R.id.share_lay);
		update_lay = (LinearLayout) mView.findViewById(R.id.update_lay);
		about_lay = (LinearLayout) mView.findViewById(R.id.about_lay);
		// One listener serves all six rows; onClick tells them apart by view id.
		info_lay.setOnClickListener(ActionListener);
		circle_lay.setOnClickListener(ActionListener);
		friend_lay.setOnClickListener(ActionListener);
		share_lay.setOnClickListener(ActionListener);
		update_lay.setOnClickListener(ActionListener);
		about_lay.setOnClickListener(ActionListener);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		onShowToUserFirst();
	}

	@Override
	protected void onEmptyClicked(View v) {
		setContentShown(true);
		getMyInfo();
	}

	@Override
	public void onShowToUserFirst() {
		// No request starts here, unlike in the list fragments; the load comes from onResume.
		setContentShown(true);
	}

	/** 每次回到前台(含首次显示)都重新加载，圈子、好友数随之更新 */
	@Override
	public void onResume() {
		super.onResume();
		getMyInfo();
	}

	@Override
	public Object getNetTag() {
		return tag;
	}

	private void getMyInfo() {
		String sign = "";
		String meth = "http://203.0.113.10:8080/my/getMyInfo.qoco";
		DataSet ds = new DataSet(meth, activity);
		// The account is the phone number DES-encrypted with Config.DES_KEY.
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		try {
			// The signature covers only account; if signing throws, sign stays "" and the request
			// is still sent.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER", true, false, "sign");
		} catch (Exception e) {
			e.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {
			@Override
			public void fail(int statusCode, Exception e) {
				if (Config.canLog())
					Log.i(tag, "getMyInfo----->fail");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				if (ri.getStatus().equals("0")) {
					// data must be a MyInfo for this cast to hold.
					myInfo = (MyInfo) ri.getData();
					showInfo();
				} else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String t) throws Exception {
				if (Config.canLog())
					Log.i(tag, "getMyInfo----->t=" + t);
				return JsonGetData.getMyInfo(activity, t);
			}
		});
	}

	private void showInfo() {
		ImageLoader.getInstance().displayImage(myInfo.getHeadimgurl(), head, options);
		nickname.setText(myInfo.getNickname());
		// The code is shown after the fixed "圈圈码" label and two spaces.
		ccode.setText("圈圈码  " + myInfo.getCcode());
		circleNum.setText(myInfo.getCircleNum());
		peopleNum.setText(myInfo.getPeopleNum());
	}

	View.OnClickListener ActionListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.info_lay:// 个人设置
				activity.startActivity(new Intent(activity, SettingActivity.class));
				break;
			case R.id.circle_lay:// 我的圈子
				activity.startActivity(new Intent(activity, MyCircleActivity.class));
				break;
			case R.id.friend_lay:// 我的好友
				activity.startActivity(new Intent(activity, MyFriendsActivity.class));
				break;
			case R.id.share_lay:// 分享给好友
				// The fragment only sends "ShareFriend"; the sharing itself is done by whichever
				// receiver listens for it.
				LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("ShareFriend"));
				break;
			case R.id.update_lay:// 检查更新
				// As with sharing, the update check is left to the receiver of "updateSetting".
				LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("updateSetting"));
				break;
			case R.id.about_lay:// 联系我们
				activity.startActivity(new Intent(activity, AboutActivity.class));
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the profile reloads once the fragment is destroyed.
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(RefreshFragmentTwo);
	}
}
