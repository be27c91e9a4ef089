// Stand-in for Qiniu's upload settings (com.qiniu.android.storage.Configuration), made by its Builder. The
// stand-in UploadManager sends every file in one request, so the chunk settings (chunkSize, putThreshhold,
// recorder) are accepted and not kept; the timeouts and the zone are used.
package com.qiniu.android.storage;

public class Configuration {

	final int connectTimeout;
	final int responseTimeout;
	final Zone zone;

	private Configuration(Builder builder) {
		connectTimeout = builder.connectTimeout;
		responseTimeout = builder.responseTimeout;
		zone = builder.zone;
	}

	public static class Builder {

		private int connectTimeout = 10;
		private int responseTimeout = 60;
		private Zone zone = Zone.zone0;

		public Builder chunkSize(int size) {
			return this;
		}

		public Builder putThreshhold(int size) {
			return this;
		}

		/** Seconds. */
		public Builder connectTimeout(int timeout) {
			connectTimeout = timeout;
			return this;
		}

		/** Seconds. */
		public Builder responseTimeout(int timeout) {
			responseTimeout = timeout;
			return this;
		}

		public Builder recorder(Object recorder) {
			return this;
		}

		public Builder zone(Zone zone) {
			this.zone = zone;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}
}
