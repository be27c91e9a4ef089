/*
 * Exercises DefaultNetworkClient against a local HttpServer. /err answers 500, /bad answers an
 * unparsable body, and /hold blocks until the release latch opens. Rec records each callback and
 * the thread it ran on, so the tests can assert that results arrive on the main looper and that a
 * cancelled context hears nothing.
 */
package com.simple.easy.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultNetworkClientTest {
	private HttpServer server;
	private String base;
	/**
	 * held counts both /hold arrivals, and release lets the blocked handlers answer.
	 */
	private final CountDownLatch held = new CountDownLatch(2), release = new CountDownLatch(1);
	private final DefaultNetworkClient client = DefaultNetworkClient.getInstance();

	/** Records what reaches the callback and on which thread. */
	class Rec extends BeanListener<String> {
		final List<String> events = new ArrayList<>();

		@Override
		public String parsedBean(String body) throws Exception {
			// A parse failure goes to fail with the HTTP status 200, as the first test expects.
			if (!body.startsWith("ok:"))
				throw new Exception("unparsable: " + body);
			return body.substring(3);
		}

		@Override
		public void onSuccess(String bean) {
			// Tags each event with the thread it ran on.
			events.add((Looper.myLooper() == Looper.getMainLooper() ? "main " : "bg ") + bean);
		}

		@Override
		public void fail(int statusCode, Exception e) {
			events.add((Looper.myLooper() == Looper.getMainLooper() ? "main fail " : "bg fail ") + statusCode);
		}
	}

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The 500 body would parse, so only the status sends it to fail.
		server.createContext("/err", x -> reply(x, 500, "ok:1"));
		server.createContext("/bad", x -> reply(x, 200, "<html>"));
		server.createContext("/hold", x -> {
			held.countDown();
			try {
				// Each handler waits 5 s at most before answering anyway.
				release.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			reply(x, 200, "ok:7");
		});
		// The server's default executor handles one exchange at a time, so the second /hold would
		// never reach countDown.
		server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private static void reply(com.sun.net.httpserver.HttpExchange x, int code, String text) throws java.io.IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		x.sendResponseHeaders(code, b.length);
		try (OutputStream o = x.getResponseBody()) {
			o.write(b);
		}
	}

	@After
	public void stop() {
		// Opens the latch for tests that never did, so blocked handlers end before stop.
		release.countDown();
		server.stop(0);
	}

	/** Idles the paused main looper until the callback got n events (at most rounds * 10 ms). */
	private static void await(Rec r, int n, int rounds) throws InterruptedException {
		// Stops early once n events are recorded.
		for (int i = 0; i < rounds && r.events.size() < n; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	@Test
	public void httpErrorAndUnparsableAnswerReachFail() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Rec r = new Rec();
		client.post(ctx, new DataSet(base + "/err", ctx), r);
		await(r, 1, 500);
		client.get(ctx, base + "/bad", r);
		await(r, 2, 500);
		assertEquals(List.of("main fail 500", "main fail 200"), r.events);
	}

	@Test
	public void cancelledContextHearsNothing() throws Exception {
		// Two distinct wrappers, so cancelling one context leaves the other's request alone.
		Context gone = new ContextWrapper(RuntimeEnvironment.getApplication());
		Context stays = new ContextWrapper(RuntimeEnvironment.getApplication());
		Rec cancelled = new Rec(), kept = new Rec();
		client.post(gone, new DataSet(base + "/hold", gone), cancelled);
		client.post(stays, new DataSet(base + "/hold", stays), kept);
		// Both requests must be in flight before the cancel.
		assertTrue(held.await(5, TimeUnit.SECONDS));
		client.cancelRequests(gone, true);
		release.countDown();
		await(kept, 1, 500);
		assertEquals(List.of("main 7"), kept.events);
		// The cancelled request is given 50 more rounds after the kept one has answered.
		await(cancelled, 1, 50); // it had as long as the other one, and 0.5 s more
		assertTrue(cancelled.events.isEmpty());
	}
}
