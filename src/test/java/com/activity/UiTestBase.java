package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.common.Config;
import com.common.Des;
import com.milafen.qoco.MyApplication;
import com.model.UserInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

/** Screens driven as a user would, against the stand-in server reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class UiTestBase {

	protected StubServer server;

	@Before
	public void startServer() throws IOException {
		server = StubServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		server.stop();
	}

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
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Signs in as the app saves an SMS login (the account is then registered by its first request). */
	protected void signIn(String phone) throws IOException {
		as(phone, "user/login.qoco", "source", "4");
		UserInfo u = new UserInfo();
		u.setPhone(phone);
		((MyApplication) RuntimeEnvironment.getApplication()).saveLoginInfo(u);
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
}
