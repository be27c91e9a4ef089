// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK, the sign-in and share service). It keeps the
// application context given to initSDK and hands out Platform objects by their NAME; a platform's sign-in
// record lives in that context's SharedPreferences (see PlatformDb).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context context;

	public static void initSDK(Context c) {
		context = c.getApplicationContext();
	}

	public static Platform getPlatform(Context c, String name) {
		return new Platform(c.getApplicationContext(), name);
	}

	/** Uses the context given to initSDK. */
	public static Platform getPlatform(String name) {
		return new Platform(context, name);
	}
}
