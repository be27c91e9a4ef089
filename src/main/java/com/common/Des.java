/*
 * Encrypts a string with DES and returns the ciphertext as one line of Base64. The text and the
 * key are both read as UTF-8 bytes.
 */
package com.common;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * DES加密: DES/ECB/PKCS5Padding, 密钥取 key 的前8个字节, 结果 Base64 (NO_WRAP)
 */
public class Des {

	public static String encryptDES(String encryptString, String encryptKey) {
		try {
			DESKeySpec keySpec = new DESKeySpec(encryptKey.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE,
					SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
			byte[] encrypted = cipher.doFinal(encryptString.getBytes(StandardCharsets.UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Checked crypto failures, such as a key under 8 bytes, are rethrown unchecked, so
			// callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
