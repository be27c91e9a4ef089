package com.simple.easy.http;

import java.util.concurrent.Future;

import android.content.Context;

/**
 * Handle of a running request. Once cancelled, nothing more is delivered to its callback.
 */
public class ControlRequest {

	final Context context;
	Future<?> future;
	private volatile boolean cancelled;

	ControlRequest(Context context) {
		this.context = context;
	}

	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		if (future != null) {
			future.cancel(mayInterruptIfRunning);
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}
}
