// Stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo.SinaWeibo): its NAME for
// ShareSDK.getPlatform (the sign-in properties are sharesdk.SinaWeibo.*). Weibo shares use Platform.ShareParams.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {

	public static final String NAME = "SinaWeibo";
}
