package com.common;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void desIsReadBackByTheServersJdkDecrypt() throws Exception {
		String sent = Des.encryptDES("13800138000", Config.DES_KEY);
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		byte[] key = java.util.Arrays.copyOf(Config.DES_KEY.getBytes(StandardCharsets.UTF_8), 8);
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
		assertEquals("13800138000", new String(c.doFinal(Base64.getDecoder().decode(sent)), StandardCharsets.UTF_8));
	}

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
		assertTrue(Config.isMobileNO("13800138000"));
		assertFalse(Config.isMobileNO("12800138000"));
		assertFalse(Config.isMobileNO("1380013800"));
		assertTrue(Config.isChar("abCd"));
		assertFalse(Config.isChar("ab1"));
		assertTrue(Config.isNumeric("0123"));
		assertFalse(Config.isNumeric("12a"));
		assertTrue(Config.versionCompare("1.10", "1.9"));
		assertTrue(Config.versionCompare("1.0.1", "1.0"));
		assertFalse(Config.versionCompare("1.0", "1.0"));
		assertFalse(Config.versionCompare("1.2", "2.0"));
		assertEquals("1天2小时3分", Config.format(((26 * 60) + 3) * 60000L + 59000));
		assertEquals("2小时0分", Config.format(2 * 3600000L));
		assertEquals("5分", Config.format(300000));
	}

	@Test
	public void appConfigStores() {
		AppConfig ac = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());
		assertEquals("", ac.getStringValue("ApkFilePath"));
		ac.saveValue("user.phone", "13800138000");
		ac.saveValue("user.pwd", (String) null);
		ac.saveFirstinValue("firstin1", "1");
		ac = AppConfig.getAppConfig(RuntimeEnvironment.getApplication());
		assertEquals("13800138000", ac.getStringValue("user.phone"));
		assertEquals("", ac.getStringValue("user.pwd"));
		assertEquals("", ac.getStringValue("firstin1"));
		assertEquals("1", ac.getFirstinValue("firstin1", ""));
	}
}
