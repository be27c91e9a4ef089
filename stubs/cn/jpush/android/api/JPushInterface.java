// Stand-in for JPush (cn.jpush.android.api.JPushInterface), the push service. There is no push service here:
// init and setDebugMode only start nothing; no registration id is made and no message arrives.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
