/*
 * Confirms cancelling a pin: Sure reports the choice either by local broadcast or by activity
 * result, depending on isHome. Cancel closes with no result, so a caller that started it for a
 * result gets RESULT_CANCELED.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.base.BaseActivity;
import com.milafen.qoco.R;

/**
 * 取消置顶确认：首页(isHome)发广播SureCancelTop，其他页面返回sure=true
 */
public class ClearTopActivity extends BaseActivity {

	private boolean isHome = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clear_top);
		HideTitle();
		Bundle data = getIntent().getExtras();
		isHome = data.getBoolean("isHome", false);
	}

	public void Sure(View view) {
		if (isHome) {
			// On this path no result is set; the choice travels only as this local broadcast.
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("SureCancelTop"));
		} else {
			Intent it = new Intent();
			it.putExtra("sure", true);
			setResult(Activity.RESULT_OK, it);
		}
		finish();
	}

	public void Cancel(View view) {
		finish();
	}
}
