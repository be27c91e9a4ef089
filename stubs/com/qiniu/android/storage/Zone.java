// Stand-in for Qiniu's upload region (com.qiniu.android.storage.Zone, android-sdk 7.0.5-7.0.7 package): the
// host UploadManager sends files to.
package com.qiniu.android.storage;

public class Zone {

	public static final Zone zone0 = new Zone("http://upload.qiniu.com");

	public final String upHost;

	public Zone(String upHost) {
		this.upHost = upHost;
	}
}
