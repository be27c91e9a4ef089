package com.common;

import static org.junit.Assert.*;

import com.http.json.JsonGetData;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What no job test can see: the request signature (the stand-in does not check it), the branches of the screens'
 * checks that the job tests' values don't reach, the parsers' expired-session branch, and the countdown text. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void signatureIgnoresOrderAndSignButNotValues() throws Exception {
		Map<String, String> a = new LinkedHashMap<>();
		a.put("account", "x");
		a.put("cid", "7");
		Map<String, String> b = new LinkedHashMap<>();
		b.put("cid", "7");
		b.put("account", "x");
		b.put("sign", "old");
		String s = EncryptUtil.signature2(a, "K", true, false, "sign");
		assertEquals(s, EncryptUtil.signature2(b, "K", true, false, "sign"));
		assertNotEquals(s, EncryptUtil.signature2(a, "K2", true, false, "sign"));
		b.put("cid", "8");
		assertNotEquals(s, EncryptUtil.signature2(b, "K", true, false, "sign"));
	}

	@Test
	public void screenChecks() {
		assertFalse(Config.isMobileNO("12800138000"));
		assertFalse(Config.isChar("ab1"));
		assertFalse(Config.isNumeric("12a"));
		assertTrue(Config.versionCompare("1.10", "1.9"));
		assertTrue(Config.versionCompare("1.0.1", "1.0"));
		assertFalse(Config.versionCompare("1.2", "2.0"));
	}

	/** A session the server reports expired (-100; the stand-in never does) hands out no code and no upload token. */
	@Test
	public void expiredSessionHandsOutNothing() throws Exception {
		assertNull(JsonGetData.getMobileVcode(null, "{\"respCode\":0,\"statusCode\":-100,\"vcode\":\"1234\"}").getData());
		assertNull(JsonGetData.getUptoken(null, "{\"respCode\":-100,\"fname\":\"k\",\"uptoken\":\"t\"}").getData1());
	}

	/** The time left shown beside a deadline; the job tests leave it unchecked, as it changes by the minute. */
	@Test
	public void countdownText() {
		assertEquals("1天2小时3分", Config.format(((26 * 60) + 3) * 60000L + 59000));
		assertEquals("2小时0分", Config.format(2 * 3600000L));
		assertEquals("5分", Config.format(300000));
	}
}
