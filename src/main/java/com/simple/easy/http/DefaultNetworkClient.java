package com.simple.easy.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * HTTP client of the screens: each request runs on a background thread (HttpURLConnection, so
 * the JVM proxy settings apply), the answer body (UTF-8) goes through parsedBean there, and
 * onSuccess or fail is called on the main thread. Requests are grouped by the Context that
 * started them, so a screen can cancel its own.
 */
public class DefaultNetworkClient {

	private static final int TIMEOUT = 30 * 1000;

	private static DefaultNetworkClient instance;

	private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "DefaultNetworkClient");
		t.setDaemon(true);
		return t;
	});

	private final Map<Context, List<ControlRequest>> requests = new HashMap<Context, List<ControlRequest>>();

	public static synchronized DefaultNetworkClient getInstance() {
		if (instance == null) {
			instance = new DefaultNetworkClient();
		}
		return instance;
	}

	public <T> ControlRequest get(Context context, String url, IResult<T> callBack) {
		return send(context, url, null, callBack);
	}

	/** POSTs the DataSet's parameters, form-urlencoded in UTF-8, to its URL. */
	public <T> ControlRequest post(Context context, DataSet ds, IResult<T> callBack) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : ds.getParams().entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e); // UTF-8 is always there
		}
		return send(context, ds.getUrl(), body.toString(), callBack);
	}

	/** After this, nothing more is delivered to the callbacks of the requests of this context. */
	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		List<ControlRequest> list;
		synchronized (requests) {
			list = requests.remove(context);
		}
		if (list != null) {
			for (ControlRequest request : list) {
				request.cancel(mayInterruptIfRunning);
			}
		}
	}

	private <T> ControlRequest send(Context context, final String url, final String body,
			final IResult<T> callBack) {
		final ControlRequest request = new ControlRequest(context);
		synchronized (requests) {
			List<ControlRequest> list = requests.get(context);
			if (list == null) {
				list = new ArrayList<ControlRequest>();
				requests.put(context, list);
			}
			list.add(request);
		}
		request.future = executor.submit(() -> {
			int status = 0;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (body != null) {
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded; charset=UTF-8");
					try (OutputStream out = conn.getOutputStream()) {
						out.write(body.getBytes("UTF-8"));
					}
				}
				status = conn.getResponseCode();
				boolean ok = status >= 200 && status < 300;
				String text = read(ok ? conn.getInputStream() : conn.getErrorStream());
				conn.disconnect();
				if (!ok) {
					throw new IOException("HTTP " + status + " " + url + ": " + text);
				}
				final T bean = callBack.parsedBean(text);
				deliver(request, () -> callBack.onSuccess(bean));
			} catch (final Exception e) {
				final int code = status;
				deliver(request, () -> callBack.fail(code, e));
			}
		});
		return request;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try (InputStream is = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = is.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		}
	}

	/** Runs the callback on the main thread unless the request was cancelled by then. */
	private void deliver(final ControlRequest request, final Runnable callback) {
		new Handler(Looper.getMainLooper()).post(() -> {
			synchronized (requests) {
				List<ControlRequest> list = requests.get(request.context);
				if (list != null) {
					list.remove(request);
					if (list.isEmpty()) {
						requests.remove(request.context);
					}
				}
			}
			if (!request.isCancelled()) {
				callback.run();
			}
		});
	}
}
