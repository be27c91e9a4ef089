// Stand-in for ShareSDK's per-platform account record (cn.sharesdk.framework.PlatformDb): the signed-in user
// of one platform, kept in SharedPreferences "sharesdk_<NAME>" so it lasts until Platform.removeAccount().
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private final SharedPreferences prefs;

	PlatformDb(Context context, String platformName) {
		prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getToken() {
		return prefs.getString("token", null);
	}

	public String getUserGender() {
		return prefs.getString("userGender", null);
	}

	public String getUserIcon() {
		return prefs.getString("userIcon", null);
	}

	public String getUserId() {
		return prefs.getString("userId", null);
	}

	public String getUserName() {
		return prefs.getString("userName", null);
	}

	void save(String token, String userId, String userName, String userIcon, String userGender) {
		prefs.edit().putString("token", token).putString("userId", userId).putString("userName", userName)
				.putString("userIcon", userIcon).putString("userGender", userGender).commit();
	}

	void clear() {
		prefs.edit().clear().commit();
	}
}
