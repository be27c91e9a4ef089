package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.common.Config;
import com.common.Des;
import com.milafen.qoco.MyApplication;
import com.milafen.qoco.R;
import com.model.UserInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

/** Screens driven as a user would, against the stand-in server reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws IOException {
		// the screens' broadcasts go through one LocalBroadcastManager per process: each test's app gets its own
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
		screens.clear();
		registered.clear();
	}

	/** The screens brought up by start: what drives their lifecycle, and the receivers they registered as they came up. */
	private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();
	private static final Map<Activity, List<BroadcastReceiver>> registered = new HashMap<>();

	/** Runs the main looper (answers, broadcasts, delayed messages) until cond holds; at most 10 s. */
	protected static void await(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The next screen that was started, asserted to be cls, brought up as the phone would. */
	protected static <T extends Activity> T next(Class<T> cls) {
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return start(cls, i);
	}

	/** Brings up screen cls for intent i as the phone does. */
	protected static <T extends Activity> T start(Class<T> cls, Intent i) {
		List<BroadcastReceiver> before = receivers();
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		List<BroadcastReceiver> own = receivers();
		own.removeAll(before);
		screens.put(c.get(), c);
		registered.put(c.get(), own);
		return c.get();
	}

	private static List<BroadcastReceiver> receivers() {
		Map<BroadcastReceiver, ?> m = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
		return new ArrayList<>(m.keySet());
	}

	/** The broadcasts of action that the screens send among themselves from now on (they arrive as the looper runs). */
	protected static List<Intent> heard(String action) {
		List<Intent> l = new ArrayList<>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				l.add(intent);
			}
		}, new IntentFilter(action));
		return l;
	}

	/** Screen a closed and destroyed as the phone does; none of its receivers is left registered. */
	protected static void gone(Activity a) {
		screens.get(a).pause().stop().destroy();
		List<BroadcastReceiver> left = receivers();
		left.retainAll(registered.get(a));
		assertEquals(new ArrayList<>(), left);
	}

	/** Signs in as the app saves an SMS login. */
	protected void signIn(String phone) throws IOException {
		register(phone);
		UserInfo u = new UserInfo();
		u.setPhone(phone);
		((MyApplication) RuntimeEnvironment.getApplication()).saveLoginInfo(u);
	}

	/** An SMS login of phone straight to the server, with the code it sent: the account is registered. */
	protected void register(String phone) throws IOException {
		as(phone, "user/getMobileVcode.qoco", "mobile", phone);
		as(phone, "user/login.qoco", "source", "4", "vcode", server.smsCode(phone));
	}

	/** A request of another user straight to the server (account encrypted as the app does); the answer's body. */
	protected String as(String account, String path, String... kv) throws IOException {
		StringBuilder b = new StringBuilder("account=").append(URLEncoder.encode(Des.encryptDES(account, Config.DES_KEY), "UTF-8"));
		for (int i = 0; i < kv.length; i += 2) {
			b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	protected static String text(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		return ((TextView) v).getText().toString();
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static void click(View v, int id) {
		assertTrue(v.findViewById(id).performClick());
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Row i of the list, once it has one, bound as the list would bind it. */
	protected static View row(AbsListView l, int i) {
		await(() -> l.getAdapter() != null && l.getAdapter().getCount() > i);
		return l.getAdapter().getView(i, null, l);
	}

	/** The page of this class inside a screen (MainActivity's, ReadStatisticActivity's). */
	protected static <T extends Fragment> T page(FragmentActivity a, Class<T> cls) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			if (cls.isInstance(f)) return cls.cast(f);
		}
		throw new AssertionError("no " + cls);
	}

	/** The result a finished screen set, handed to the screen that started it for result, as the phone does. */
	protected static void result(Activity from, Activity to) {
		await(from::isFinishing);
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Clicks a button of the dialog on screen (TipsDialog, UpdateDialog). */
	protected static void dialog(int button) {
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog().findViewById(button).performClick());
	}

	/** Taps 确定 in the question on screen (TipsDialog's second button). */
	protected static void confirm() {
		dialog(R.id.negativeButton);
	}

	/** A request of another user straight to the server; the answer as JSON. */
	protected JSONObject js(String account, String path, String... kv) throws Exception {
		return new JSONObject(as(account, path, kv));
	}

	/** account's nickname as the server holds it. */
	protected String nick(String account) throws Exception {
		return js(account, "my/getMyInfo.qoco").getString("nickname");
	}

	/** a asks b for friendship by b's code and b agrees, straight to the server. */
	protected void befriend(String a, String b) throws Exception {
		String ccode = js(b, "my/getMyInfo.qoco").getString("ccode");
		as(a, "friend/putFriendApply.qoco", "auditUserid", js(a, "friend/getFriendByCcode.qoco", "ccode", ccode).getString("friendid"));
		String apply = js(b, "friend/gettFriendApplyList.qoco").getJSONArray("friends").getJSONObject(0).getString("applyid");
		as(b, "friend/putFriendApplyAudit.qoco", "applyid", apply, "status", "1");
	}
}
