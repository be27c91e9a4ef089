// Stand-in for ShareSDK's QQ Zone platform (cn.sharesdk.tencent.qzone.QZone): its NAME for ShareSDK.getPlatform (the sign-in
// properties are sharesdk.QZone.*) and its ShareParams, which are Platform.ShareParams.
package cn.sharesdk.tencent.qzone;

public class QZone {

	public static final String NAME = "QZone";

	public static class ShareParams extends cn.sharesdk.framework.Platform.ShareParams {
	}
}
