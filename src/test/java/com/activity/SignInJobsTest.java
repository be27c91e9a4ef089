/*
 * Drives the sign-in paths as a user would: first launch, SMS login, the saved login, third-party
 * login, log out and leaving the app. launch steps the splash through its delayed message on a
 * moved clock, and next then takes each started intent and brings that screen up. Third-party
 * identities are passed through sharesdk.* system properties, which noIdentity clears after every
 * test. A lost network is produced by pointing the proxy port at a closed socket.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.common.AppConfig;
import com.milafen.qoco.MyApplication;
import com.milafen.qoco.R;

import java.net.ServerSocket;
import java.security.Permission;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** First launch, SMS login and the saved login, QQ/Weibo login, log out, leave the app. */
public class SignInJobsTest extends UiTestBase {

	/**
	 * A number of its own, separate from the other test class's account.
	 */
	static final String ME = "13800138000";

	/**
	 * The launcher as the phone starts it, run to its 3 s message; a finishing splash is then destroyed before any
	 * answer is delivered, as on a phone, where the server is farther away than here.
	 */
	static SplashActivity launch() {
		// The splash's 3 s message is due at this uptime.
		long at = SystemClock.uptimeMillis() + 3000;
		SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// The looper is stepped one task at a time, with the clock moved to each task's due time,
		// so delayed tasks run in order until the 3 s point is passed.
		while (SystemClock.uptimeMillis() < at) {
			SystemClock.setCurrentTimeMillis(l.getNextScheduledTaskTime().toMillis());
			l.runOneTask();
		}
		// Destroying right away means answers arriving later find a destroyed screen.
		if (a.isFinishing()) {
			new Instrumentation().callActivityOnDestroy(a);
		}
		return a;
	}

	/** Types a number into a phone screen (LoginActivity, BangPhoneActivity), sends, types the code that came. */
	void smsCode(Activity a, String phone) {
		((EditText) a.findViewById(R.id.phone_edit)).setText(phone);
		// The code is read from the server only after the send toast confirms a request was made.
		click(a, R.id.send);
		await(() -> "发送成功".equals(toast()));
		((EditText) a.findViewById(R.id.code_edit)).setText(server.smsCode(phone));
	}

	/** my/getMyInfo as the server answers it for account. */
	JSONObject info(String account) throws Exception {
		return js(account, "my/getMyInfo.qoco");
	}

	@After
	public void noIdentity() {
		// System properties outlive the test, so an identity left set would log the next test in.
		for (String k : new String[] {"QQ.userId", "QQ.userName", "QQ.userIcon", "SinaWeibo.userId", "SinaWeibo.userName"}) {
			System.clearProperty("sharesdk." + k);
		}
	}

	@Test
	public void firstLaunchShowsGuideAndTerms() {
		launch();
		// The click handler is called directly with a null view.
		next(GuideActivity.class).Serviceterms(null);
		assertEquals("圈圈子用户协议", text(next(ServicetermsActivity.class), R.id.action_title));
	}

	@Test
	public void tappingTheSplashGoesOnOnce() {
		// A tap before the 3 s message starts the guide at once. Idling past 3 s then shows the
		// delayed message starts nothing more.
		Robolectric.buildActivity(SplashActivity.class).setup().get().In(null);
		next(GuideActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void smsLoginIsSavedAndRepeatedAtNextLaunch() throws Exception {
		launch();
		click(next(GuideActivity.class), R.id.login_mobile);
		LoginActivity l = next(LoginActivity.class);
		EditText phone = l.findViewById(R.id.phone_edit), code = l.findViewById(R.id.code_edit);
		// The checks run in order: an empty number, then a short one, then a missing code.
		l.Send(null);
		assertEquals("请输入手机号码", toast());
		phone.setText("1380013");
		l.Send(null);
		assertEquals("请输入正确的手机号码", toast());
		l.Login(null);
		assertEquals("请输入短信验证码", code.getError().toString());
		smsCode(l, ME);
		// A leading 0 makes the typed code longer than the real one, so it cannot match.
		code.setText("0" + server.smsCode(ME));
		l.Login(null);
		await(() -> "请输入正确的验证码".equals(toast()));
		code.setText(server.smsCode(ME));
		l.Login(null);
		MainActivity m = next(MainActivity.class);
		String pushId = AppConfig.getAppConfig(m).getStringValue("jpushidqoco");
		assertFalse(pushId.isEmpty());
		// The push id saved on the phone must reach the server's record for the account.
		await(() -> pushId.equals(server.registrationId(ME)));
		assertEquals(3, ((ViewPager) m.findViewById(R.id.choice_pager)).getAdapter().getCount());
		await(() -> text(m, R.id.nickname).startsWith("用户"));
		assertEquals(ME, info(ME).getString("bindMobile"));
		// The second launch finds the saved login and goes straight to the main screen.
		launch();
		next(MainActivity.class);
		// the saved login fails to come through (the network is gone): the splash stays, and a tap asks again
		String port = System.getProperty("http.proxyPort");
		// The socket is bound to a free port and closed at once, so connections to that port are
		// refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		SplashActivity s = launch();
		await(() -> "登录失败".equals(toast()));
		assertFalse(s.isFinishing());
		// The proxy port is restored before the tap so that the retry reaches the server.
		System.setProperty("http.proxyPort", port);
		s.In(null);
		next(MainActivity.class);
	}

	@Test
	public void qqAndWeiboLoginBindOrSkipThePhone() throws Exception {
		launch();
		GuideActivity g = next(GuideActivity.class);
		click(g, R.id.login_qq);
		// With no QQ identity set, the login only logs onError and starts no screen.
		assertTrue(ShadowLog.getLogsForTag("GuideActivity").stream().anyMatch(e -> e.msg.equals("onError")));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		System.setProperty("sharesdk.SinaWeibo.userId", "wb-2002");
		System.setProperty("sharesdk.SinaWeibo.userName", "微博小红");
		click(g, R.id.login_weibo);
		// Skipping the bind leaves bindMobile empty, hence the trailing "/".
		click(next(BangPhoneActivity.class), R.id.action_right);
		next(MainActivity.class);
		assertEquals("微博小红/", info("wb-2002").getString("nickname") + "/" + info("wb-2002").getString("bindMobile"));
		System.setProperty("sharesdk.QQ.userId", "qq-1001");
		System.setProperty("sharesdk.QQ.userName", "QQ小明");
		System.setProperty("sharesdk.QQ.userIcon", "http://203.0.113.9/qq.png");
		click(g, R.id.login_qq);
		BangPhoneActivity b = next(BangPhoneActivity.class);
		smsCode(b, ME);
		b.Login(null);
		// Login finishes the bind screen, and its result is handed to the guide that started it.
		result(b, g);
		next(MainActivity.class);
		assertEquals("qq-1001 3", ((MyApplication) RuntimeEnvironment.getApplication()).getPhone() + " "
				+ AppConfig.getAppConfig(g).getStringValue("source"));
		JSONObject qq = info("qq-1001");
		assertEquals("QQ小明 http://203.0.113.9/qq.png " + ME, qq.get("nickname") + " " + qq.get("headimgurl") + " " + qq.get("bindMobile"));
	}

	@Test
	public void logOutClearsTheSavedLogin() throws Exception {
		signIn(ME);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(m, R.id.info_lay);
		SettingActivity s = next(SettingActivity.class);
		// The positive button dismisses the question without logging out.
		s.Out(null);
		dialog(R.id.positiveButton);
		assertFalse(s.isFinishing());
		s.Out(null);
		// The negative button confirms the log out.
		dialog(R.id.negativeButton);
		next(GuideActivity.class);
		assertEquals("", ((MyApplication) RuntimeEnvironment.getApplication()).getPhone());
		launch();
		next(GuideActivity.class);
	}

	@Test
	public void backTwiceWithinASecondLeavesTheApp() throws Exception {
		signIn(ME);
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// a screen made anew from its saved state (the phone turned) is closed with the others
		ActivityController<ServicetermsActivity> turned = Robolectric.buildActivity(ServicetermsActivity.class).setup().recreate();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		m.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", toast());
		assertFalse(m.isFinishing());
		// The manager allows every permission but turns System.exit into an exception, which
		// carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			m.dispatchKeyEvent(back);
			fail("still running");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Cleared even on failure so that later tests can exit normally.
			System.setSecurityManager(null);
		}
		assertTrue(m.isFinishing());
		assertTrue(turned.get().isFinishing());
	}
}
