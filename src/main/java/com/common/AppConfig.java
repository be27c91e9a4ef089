/*
 * Keeps app settings in two private SharedPreferences files behind one cached instance: general
 * values go to one file and first-in values to the other, so the two sets of keys never collide.
 * Every save commits before returning.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用配置: SharedPreferences 保存的登录信息、来源、版本等; "first-in" 标记单独保存.
 */
public class AppConfig {

	/**
	 * These are the file names on disk. Renaming either one leaves the values saved under the old
	 * name unread.
	 */
	private static final String APP_CONFIG = "qoco_config";
	private static final String FIRST_IN = "qoco_firstin";

	private static AppConfig appConfig;

	private final Context mContext;

	private AppConfig(Context context) {
		mContext = context;
	}

	public static AppConfig getAppConfig(Context context) {
		// Prefers the application context so that the cached instance does not keep an activity
		// alive.
		Context app = context.getApplicationContext();
		if (app == null) {
			app = context;
		}
		// A new Application (a restarted process) gets a new instance.
		if (appConfig == null || appConfig.mContext != app) {
			appConfig = new AppConfig(app);
		}
		return appConfig;
	}

	private SharedPreferences getSharedPreferences(String name) {
		return mContext.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 没有保存过的键返回 "" */
	public String getStringValue(String key) {
		return getSharedPreferences(APP_CONFIG).getString(key, "");
	}

	public void saveValue(String key, String value) {
		// commit() blocks the calling thread until the disk write finishes.
		getSharedPreferences(APP_CONFIG).edit().putString(key, value).commit();
	}

	public void saveValue(String key, boolean value) {
		getSharedPreferences(APP_CONFIG).edit().putBoolean(key, value).commit();
	}

	public String getFirstinValue(String key, String defValue) {
		return getSharedPreferences(FIRST_IN).getString(key, defValue);
	}

	public void saveFirstinValue(String key, String value) {
		getSharedPreferences(FIRST_IN).edit().putString(key, value).commit();
	}
}
