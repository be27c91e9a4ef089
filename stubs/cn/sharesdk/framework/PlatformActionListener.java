// Stand-in for ShareSDK's callback interface (cn.sharesdk.framework.PlatformActionListener): Platform calls it
// when a sign-in, user-info request or share has finished. action is one of Platform's ACTION_* values.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	void onComplete(Platform platform, int action, HashMap<String, Object> res);

	void onError(Platform platform, int action, Throwable throwable);

	void onCancel(Platform platform, int action);
}
