// Stand-in for ShareSDK's WeChat friends platform (cn.sharesdk.wechat.friends.Wechat): its NAME for ShareSDK.getPlatform (the sign-in
// properties are sharesdk.Wechat.*) and its ShareParams, which are Platform.ShareParams.
package cn.sharesdk.wechat.friends;

public class Wechat {

	public static final String NAME = "Wechat";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
