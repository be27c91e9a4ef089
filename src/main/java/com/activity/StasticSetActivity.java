/*
 * Shows a screen that returns "openRead" = "1" with RESULT_OK when confirmed.
 */
package com.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.base.BaseActivity;
import com.milafen.qoco.R;

public class StasticSetActivity extends BaseActivity{

	String mPageName = "收到统计";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stastic_set);
		setTitle(mPageName);
	}
	
	public void onResume() {
	    super.onResume();
	}
	
	public void onPause() {
	    super.onPause();
	}
	
	/**
	 * Returns the fixed flag to the caller and closes.
	 */
	public void Sure(View view){
		Intent it=new Intent();
		it.putExtra("openRead", "1");
		setResult(Activity.RESULT_OK, it);
		finish();
	}
}
