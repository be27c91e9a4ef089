// Stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments.WechatMoments): its NAME for ShareSDK.getPlatform (the sign-in
// properties are sharesdk.WechatMoments.*) and its ShareParams, which are Platform.ShareParams.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

	public static final String NAME = "WechatMoments";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
