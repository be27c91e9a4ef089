/*
 * Shows the service terms screen: it loads its layout and then sets a fixed user-agreement title.
 */
package com.activity;

import android.os.Bundle;

import com.base.BaseActivity;
import com.milafen.qoco.R;

/**
 * 服务条款
 *
 */
public class ServicetermsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssc);
		initTitle();
	}

	private void initTitle() {
		setTitle("圈圈子用户协议");
	}
}
