// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ): its NAME for ShareSDK.getPlatform (the sign-in
// properties are sharesdk.QQ.*) and its ShareParams, which are Platform.ShareParams.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
