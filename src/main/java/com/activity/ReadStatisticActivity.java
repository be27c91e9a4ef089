/*
 * Shows a two-page swipeable detail screen with two tab labels, a sliding underline and a button
 * that reports to the server that the user has confirmed reading. Tab taps and page swipes both
 * end in showCurrentItem, which slides the underline by half the screen width and swaps the label
 * colours. A local "ShowRead" broadcast makes the confirm button visible. A successful confirm
 * hides the button again and sends a local "Refresh" broadcast. The id taken from the launching
 * intent is kept in a public static field and sent with the confirm request.
 */
package com.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.base.BaseActivity;
import com.base.BaseFragment;
import com.common.Config;
import com.common.Des;
import com.common.EncryptUtil;
import com.http.json.JsonGetData;
import com.model.ResultInfo;
import com.milafen.qoco.R;
import com.simple.easy.http.BeanListener;
import com.simple.easy.http.DataSet;

public class ReadStatisticActivity extends BaseActivity {

	private String tag = ReadStatisticActivity.class.getSimpleName();
	/**
	 * Static, so it is shared by every instance and replaced on each onCreate; it is left empty
	 * when the extra is absent, because getString falls back to "".
	 */
	public static String cpid = "";
	
	/**
	 * 导航标签与确认阅读按钮
	 */
	private TextView one, two, read;
	/**
	 * 导航条的动画条
	 */
	private View stripes;
	/**
	 * 滑条的长度
	 */
	private int stripedWidth;

	private ViewPager viewPager;

	private FragmentCouponOne oneFrag;
	private FragmentCouponTwo twoFrag;

	/**
	 * Tab taps move the pager first; when the page actually changes, ViewPager also calls
	 * onPageSelected, so showCurrentItem can run twice for one tap, repeating the same animation.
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
				
			case R.id.read:
				putUserConfirmRead();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Only page selection matters here; positions other than 0 and 1 fall through to the default
	 * and change nothing.
	 */
	private ViewPager.OnPageChangeListener pageChangedListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {

			switch (position) {
			case 0:

				showCurrentItem(0);
				break;

			case 1:

				showCurrentItem(1);
				break;
				
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycoupon);
		setTitle("详情");
		
		initView();
		
		Bundle data = getIntent().getExtras();
		cpid = data.getString("cpid", "");
		
		// The receiver is registered for the life of the activity and removed in onDestroy, so the
		// button can be revealed at any point while the screen exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(ShowRead, new IntentFilter("ShowRead"));
	}

	private void initView() {

		one = (TextView) findViewById(R.id.one);
		two = (TextView) findViewById(R.id.two);
		read = (TextView) findViewById(R.id.read);
		
		read.setOnClickListener(OnClickListener);
		one.setOnClickListener(OnClickListener);
		two.setOnClickListener(OnClickListener);

		viewPager = (ViewPager) findViewById(R.id.choice_pager);
		viewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
		viewPager.setOnPageChangeListener(pageChangedListener);

		stripes = findViewById(R.id.stripes);

		// For example, a 1080 px wide screen gives a 540 px stripe, and selecting page 1 later
		// shifts it by 540 px so that it sits under the second tab.
		stripedWidth = Config.getSceemWidth(this) / 2;// 屏幕宽度的一半
		stripes.getLayoutParams().width = stripedWidth;

		// Starts the stripe at offset 0, under the first tab, to match the page selected below.
		ObjectAnimator.ofFloat(stripes, "translationX", 0)
				.setDuration(250).start();

		viewPager.setCurrentItem(0);
	}

	private class MyAdapter extends FragmentStatePagerAdapter {

		public MyAdapter(FragmentManager fm) {

			super(fm);
		}

		@Override
		public int getCount() {

			return 2;
		}

		/**
		 * Fragments are cached in the activity's fields, so a page that is recreated gets the same
		 * instance back; any position other than 0 or 1 would return null, but getCount limits the
		 * pager to two.
		 */
		@Override
		public Fragment getItem(int position) {

			BaseFragment fragment = null;
			if (position == 0) {

				if (oneFrag == null) {

					oneFrag = new FragmentCouponOne();
				}

				fragment = oneFrag;
			} else if (position == 1) {

				if (twoFrag == null) {

					twoFrag = new FragmentCouponTwo();
				}

				fragment = twoFrag;
			}
			return fragment;
		}
	}

	@SuppressLint("NewApi")
	private void showCurrentItem(int item) {

		if (item == 0) {

			ObjectAnimator
					.ofFloat(stripes, "translationX", 0)
					.setDuration(250).start();

			one.setTextColor(getResources().getColor(R.color.all_bg_text));
			two.setTextColor(getResources().getColor(R.color.text_second));

		} else if (item == 1) {

			ObjectAnimator
					.ofFloat(stripes, "translationX",
							stripedWidth).setDuration(250)
					.start();
			one.setTextColor(getResources().getColor(R.color.text_second));
			two.setTextColor(getResources().getColor(R.color.all_bg_text));

		}
	}
	
	/**
	 *确定阅读
	 */
	private void putUserConfirmRead(){
		// If signing throws, the error is only printed and the request is still sent with this
		// initial value.
		String sign = "";
		DataSet ds = new DataSet("http://203.0.113.1:8080/posting/putUserConfirmRead.qoco", ReadStatisticActivity.this);
		ds.put("account", Des.encryptDES(myApplication.getPhone(), Config.DES_KEY));
		ds.put("cpid", cpid);
		try {
			// The signature covers only the parameters added so far, so "sign" must be put
			// afterwards, and any parameter added later would not be covered.
			sign = EncryptUtil.signature2(ds.getParams(), "SIGN_KEY_PLACEHOLDER",
					true, false, "sign");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ds.put("sign", sign);
		post(ds, new BeanListener<ResultInfo>() {

			@Override
			public void fail(int statusCode, Exception e) {
				Log.i(tag, "putPostingOpenRead----->fail");
			}

			@Override
			public void onSuccess(ResultInfo ri) {
				// Status "0" counts as success: the button is hidden and listeners are told to
				// refresh; any other status shows the server's message to the user.
				if (ri.getStatus().equals("0")) {
					read.setVisibility(View.GONE);
					LocalBroadcastManager.getInstance(ReadStatisticActivity.this).sendBroadcast(new Intent("Refresh"));
				}else {
					showToast(ri.getMsg());
				}
			}

			@Override
			public ResultInfo parsedBean(String s) throws Exception {
				if (Config.canLog())
					Log.i(tag, "putPostingOpenRead----->t=" + s);
				// The raw response is logged only when logging is enabled, then converted into the
				// status object passed to onSuccess.
				return JsonGetData.getSimpleStatus(ReadStatisticActivity.this, s);
			}
		});
	}
	
	/**
	 * The receiver ignores the intent's contents and only makes the confirm button visible.
	 */
	BroadcastReceiver ShowRead = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			read.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(ShowRead);
	}
}
