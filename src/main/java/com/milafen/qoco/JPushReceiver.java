/*
 * Saves the push registration id from each received broadcast into the app settings, replacing the
 * old value.
 */
package com.milafen.qoco;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.common.AppConfig;

/**
 * 极光推送注册成功后保存registrationid, MainActivity上报给服务器
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra passes null, which removes the key.
		AppConfig.getAppConfig(context).saveValue("jpushidqoco",
				intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID));
	}
}
