// Stand-in for ShareSDK's platform handle (cn.sharesdk.framework.Platform), one per NAME ("QQ", "SinaWeibo",
// "QZone", "Wechat", "WechatMoments"). There is no OAuth service here: signing in takes the identity from the
// system properties sharesdk.<NAME>.userId, sharesdk.<NAME>.userName, sharesdk.<NAME>.userIcon (and the
// optional sharesdk.<NAME>.userGender), stores it in the PlatformDb with a fresh session token, and reports
// onComplete; with no userId set it reports onError. share() completes. The listener is called
// synchronously on the calling thread.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;

	Platform(Context context, String name) {
		this.name = name;
		this.db = new PlatformDb(context, name);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isValid() {
		return db.getToken() != null;
	}

	public void removeAccount() {
		db.clear();
	}

	public void authorize() {
		if (signIn(ACTION_AUTHORIZING)) {
			listener.onComplete(this, ACTION_AUTHORIZING, null);
		}
	}

	/** account null: the signed-in user's own information (the only use in the app). */
	public void showUser(String account) {
		if (signIn(ACTION_USER_INFOR)) {
			HashMap<String, Object> res = new HashMap<String, Object>();
			res.put("userId", db.getUserId());
			res.put("userName", db.getUserName());
			res.put("userIcon", db.getUserIcon());
			res.put("userGender", db.getUserGender());
			listener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	public void share(ShareParams sp) {
		listener.onComplete(this, ACTION_SHARE, sp.toMap());
	}

	private boolean signIn(int action) {
		String prefix = "sharesdk." + name + ".";
		String userId = System.getProperty(prefix + "userId");
		if (userId == null || userId.length() == 0) {
			listener.onError(this, action, new Throwable("no " + prefix + "userId set: " + name + " sign-in failed"));
			return false;
		}
		db.save(UUID.randomUUID().toString(), userId, System.getProperty(prefix + "userName"),
				System.getProperty(prefix + "userIcon"), System.getProperty(prefix + "userGender"));
		return true;
	}

	/** What to share; the platforms' own ShareParams extend it. */
	public static class ShareParams {

		public String title;
		public String titleUrl;
		private String text;
		private String imageUrl;
		private String url;
		private String site;
		private String siteUrl;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		HashMap<String, Object> toMap() {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
			map.put("titleUrl", titleUrl);
			map.put("text", text);
			map.put("imageUrl", imageUrl);
			map.put("url", url);
			map.put("site", site);
			map.put("siteUrl", siteUrl);
			map.put("shareType", shareType);
			return map;
		}
	}
}
