package com.common;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * 请求签名
 */
public class EncryptUtil {

	/**
	 * 签名: 参数按键排序(去掉 signKey), 拼成 key1=value1&key2=value2, 末尾加 secret, 再做摘要(十六进制).
	 * 
	 * @param params      请求参数
	 * @param secret      签名密钥
	 * @param isUpperCase 结果用大写十六进制
	 * @param isdowngrade 降级: 用 MD5 代替 SHA-1
	 * @param signKey     签名参数自己的键, 不参加签名
	 */
	public static String signature2(Map<String, String> params, String secret,
			boolean isUpperCase, boolean isdowngrade, String signKey) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (entry.getKey().equals(signKey)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(entry.getKey()).append('=').append(entry.getValue());
		}
		sb.append(secret);
		MessageDigest digest = MessageDigest.getInstance(isdowngrade ? "MD5" : "SHA-1");
		byte[] hash = digest.digest(sb.toString().getBytes(StandardCharsets.UTF_8));
		StringBuilder hex = new StringBuilder();
		for (byte b : hash) {
			hex.append(String.format(isUpperCase ? "%02X" : "%02x", b & 0xff));
		}
		return hex.toString();
	}
}
