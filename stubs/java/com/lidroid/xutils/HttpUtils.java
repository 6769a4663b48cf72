// Stand-in for xUtils 2 (com.lidroid.xutils): HttpUtils.send makes a real HTTP POST with
// HttpURLConnection on a background thread (the body parameters as an
// application/x-www-form-urlencoded UTF-8 body) and calls the RequestCallBack back on the main thread:
// onSuccess with the body text for a 2xx status, onFailure otherwise or when the request fails.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each send runs on a daemon thread from one shared cached pool. That thread builds a form body
 * from the body parameters, posts it with HttpURLConnection and posts the outcome to the main
 * thread. The method argument is ignored and every request is a POST, unlike xUtils, which sends
 * the HttpMethod given. Only onSuccess or onFailure is called back, never onStart or onLoading as
 * xUtils does.
 */
public class HttpUtils {

	private static final int TIMEOUT_MS = 15000;
	private static final String UTF_8 = "UTF-8";

	private static final AtomicInteger THREAD_COUNT = new AtomicInteger();
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils-" + THREAD_COUNT.incrementAndGet());
			t.setDaemon(true);
			return t;
		}
	});

	public HttpUtils() {
	}

	/**
	 * Starts the request and returns at once; the callback runs later on the main thread.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				perform(url, params, callBack);
			}
		});
	}

	private <T> void perform(String url, RequestParams params, RequestCallBack<T> callBack) {
		HttpURLConnection conn = null;
		try {
			byte[] bytes = formBody(params).getBytes(UTF_8);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");
			conn.setFixedLengthStreamingMode(bytes.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
			int status = conn.getResponseCode();
			if (status >= 200 && status < 300) {
				String text = readText(conn.getInputStream(), charsetOf(conn.getContentType()));
				@SuppressWarnings("unchecked")
				ResponseInfo<T> info = (ResponseInfo<T>) new ResponseInfo<String>(text);
				deliverSuccess(callBack, info);
			} else {
				InputStream err = conn.getErrorStream();
				if (err != null) {
					err.close();
				}
				String message = status + " " + (conn.getResponseMessage() == null ? ""
						: conn.getResponseMessage());
				deliverFailure(callBack, new HttpException(message), message);
			}
		} catch (Exception e) {
			String message = e.getMessage() == null ? e.toString() : e.getMessage();
			deliverFailure(callBack, new HttpException(e), message);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String formBody(RequestParams params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params == null) {
			return "";
		}
		for (String[] pair : params.getBodyParams()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(pair[0], UTF_8));
			sb.append('=');
			sb.append(URLEncoder.encode(pair[1] == null ? "" : pair[1], UTF_8));
		}
		return sb.toString();
	}

	/** The charset named in a Content-Type header, or UTF-8. */
	private static Charset charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				String p = part.trim();
				if (p.regionMatches(true, 0, "charset=", 0, 8)) {
					String name = p.substring(8).trim().replace("\"", "").replace("'", "");
					try {
						return Charset.forName(name);
					} catch (Exception e) {
						// unknown charset name: fall through to UTF-8
					}
				}
			}
		}
		return Charset.forName(UTF_8);
	}

	private static String readText(InputStream in, Charset charset) throws IOException {
		try {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) != -1) {
				buf.write(chunk, 0, n);
			}
			return new String(buf.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	private static <T> void deliverSuccess(final RequestCallBack<T> callBack,
			final ResponseInfo<T> info) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onSuccess(info);
			}
		});
	}

	private static <T> void deliverFailure(final RequestCallBack<T> callBack,
			final HttpException error, final String message) {
		if (callBack == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, message);
			}
		});
	}
}
