// Stand-in for JPush (cn.jpush.android.api.JPushInterface), the push service. There is no push service here:
// init registers this install at once, making a random registration id and broadcasting it as the
// service does; no message arrives.
package cn.jpush.android.api;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.EXTRA_REGISTRATION_ID";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		Intent intent = new Intent(ACTION_REGISTRATION_ID);
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", ""));
		context.sendBroadcast(intent);
	}
}
