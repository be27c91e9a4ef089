package com.http.json;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Readers that accept a null object or a missing key and return "", false, 0 or 0.0 instead.
 */
public class JsonParseUtils {
	
	/***
	 * 根据参数获取对应的值
	 * 
	 * @param json
	 *            json对象
	 * @param jsonkey
	 *            json的key
	 * @return 字符串值
	 */
	public static String parsedKey(JSONObject json, String jsonkey) {
		if (json != null) {
			// optString gives "" for a missing key and the text form for values that are not
			// strings.
			return json.optString(jsonkey);
		}
		return "";
	}

	/***
	 * 根据参数获取对应的值
	 * 
	 * @param json
	 *            json对象
	 * @param jsonkey
	 *            json的key
	 * @return boolean值
	 */
	public static boolean parsedBooleanKey(JSONObject json, String jsonkey) {
		if (json != null) {
			String data = json.optString(jsonkey);
			if (!TextUtils.isEmpty(data)) {
				// Any text other than "true" (case ignored) yields false.
				return Boolean.parseBoolean(data);
			}

		}
		return false;
	}

	/***
	 * 根据参数获取对应的值
	 * 
	 * @param json
	 *            json对象
	 * @param jsonkey
	 *            json的key
	 * @return int值
	 * @throws Exception
	 */
	public static int parsedIntKey(JSONObject json, String jsonkey)
			throws Exception {
		if (json != null && json.has(jsonkey)) {
			String tempValue = json.optString(jsonkey);
			if (!TextUtils.isEmpty(tempValue)) {
				// Non-numeric text such as "1.5" throws NumberFormatException to the caller.
				return Integer.parseInt(tempValue);
			}

		}
		return 0;
	}

	public static double parsedDoubleKey(JSONObject json, String jsonkey)
			throws Exception {
		if (json != null && json.has(jsonkey)) {
			String tempValue = json.optString(jsonkey);
			if (!TextUtils.isEmpty(tempValue)) {
				return Double.parseDouble(tempValue);
			}
		}
		return 0.0;
	}
}
