package com.simple.easy.http;

/**
 * Callback of a request: parsedBean runs on the background thread with the answer body,
 * onSuccess and fail run on the main thread.
 */
public interface IResult<T> {

	T parsedBean(String body) throws Exception;

	void onSuccess(T bean);

	/**
	 * @param statusCode HTTP status, or 0 when no answer came
	 */
	void fail(int statusCode, Exception e);
}
