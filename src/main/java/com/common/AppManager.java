/*
 * Tracks live activities on a static stack so the app can close them all at once. The stack is
 * created along with the instance, so getAppManager must run before any other method touches it.
 */
package com.common;

import java.util.ArrayList;
import java.util.Stack;

import android.app.Activity;
import android.content.Context;

/**
 * 应用程序Activity管理类: 用于Activity管理和应用程序退出
 */
public class AppManager {

	private static Stack<Activity> activityStack;
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/** 添加Activity到堆栈 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 从堆栈移除Activity: 它被销毁后重建 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束指定的Activity */
	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 退出应用程序: 结束所有Activity */
	public void AppExit(Context context) {
		// Loops over a copy so that finishing an activity cannot disturb the iteration if the
		// stack changes meanwhile.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityStack.clear();
	}
}
