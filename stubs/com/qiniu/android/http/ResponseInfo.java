// Stand-in for Qiniu's upload result (com.qiniu.android.http.ResponseInfo): the HTTP status of the upload
// request, or a negative status when the file could not be read or the request failed, and the error text.
package com.qiniu.android.http;

public class ResponseInfo {

	public final int statusCode;
	public final String error;

	public ResponseInfo(int statusCode, String error) {
		this.statusCode = statusCode;
		this.error = error;
	}

	/** The upload was stored: status 200 and no error. */
	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	@Override
	public String toString() {
		return "{ResponseInfo: statusCode:" + statusCode + ", error:" + error + "}";
	}
}
