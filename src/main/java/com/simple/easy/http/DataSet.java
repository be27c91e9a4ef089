package com.simple.easy.http;

import java.util.LinkedHashMap;
import java.util.Map;

import android.content.Context;

/**
 * A request: the URL and its parameters, in the order they were put.
 */
public class DataSet {

	private final String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	/**
	 * @param context the caller; requests are cancelled by the context given to
	 *                DefaultNetworkClient.post
	 */
	public DataSet(String url, Context context) {
		this.url = url;
	}

	/** A null value is not sent. */
	public void put(String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}

	public void put(String key, int value) {
		params.put(key, String.valueOf(value));
	}

	public Map<String, String> getParams() {
		return params;
	}

	public String getUrl() {
		return url;
	}
}
