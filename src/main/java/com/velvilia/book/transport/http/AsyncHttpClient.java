/*
 * Runs HTTP GET and POST requests with HttpURLConnection on a shared thread pool and hands each
 * result to a response handler on the main thread. Each request's Future is kept under the Context
 * that issued it, so cancelRequests can cancel all of that context's pending requests at once. A
 * request ends with onSuccess for 2xx codes, or with onFailure carrying the error and any body. A
 * cancelled request delivers nothing.
 */
package com.velvilia.book.transport.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 异步HTTP客户端：后台线程发请求，结果回到主线程
 */
public class AsyncHttpClient {

	private static AsyncHttpClient instance;
	/**
	 * Cached pool: idle threads are reused, and a new thread is created whenever all are busy.
	 */
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let a Context be collected while its list is still stored; every access takes the
	 * map's lock.
	 */
	private final Map<Context, List<Future<?>>> requestMap = new WeakHashMap<Context, List<Future<?>>>();

	public static synchronized AsyncHttpClient getInstance() {
		if (instance == null) {
			instance = new AsyncHttpClient();
		}
		return instance;
	}

	public void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		String query = params == null ? "" : params.toString();
		// Null or empty params leave the url unchanged; otherwise the query joins with "&" if the
		// url already has "?", e.g. "a?x=1" plus "y=2" gives "a?x=1&y=2".
		if (query.length() > 0) {
			url += (url.indexOf('?') < 0 ? "?" : "&") + query;
		}
		send(context, url, null, null, null, responseHandler);
	}

	public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		// The form body is the params string sent as UTF-8; null params post an empty body.
		send(context, url, "application/x-www-form-urlencoded", params == null ? "" : params.toString(), null, responseHandler);
	}

	public void post(Context context, String url, HttpEntity entity, String contentType, AsyncHttpResponseHandler responseHandler) {
		// The entity is written as given under the caller's content type, with no charset added.
		send(context, url, contentType, null, entity, responseHandler);
	}

	public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
		List<Future<?>> requests;
		// Removing the list under the lock gives later requests for this context a fresh list; the
		// cancelling itself runs outside the lock.
		synchronized (requestMap) {
			requests = requestMap.remove(context);
		}
		if (requests != null) {
			for (Future<?> request : requests) {
				request.cancel(mayInterruptIfRunning);
			}
		}
	}

	private void send(Context context, final String url, final String contentType, final String form,
			final HttpEntity entity, final AsyncHttpResponseHandler responseHandler) {
		// One-element array so the worker can reach its own Future, which exists only once submit
		// returns.
		final Future<?>[] self = new Future<?>[1];
		// Submitting and assigning self[0] happen under the same lock the worker takes to read it,
		// so the worker always sees the assigned Future.
		synchronized (requestMap) {
			self[0] = pool.submit(new Runnable() {
				@Override
				public void run() {
					String content = null;
					Throwable error = null;
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(30000);
						if (contentType != null) {
							// A content type marks a POST; get passes null and so issues a plain
							// GET.
							conn.setDoOutput(true);
							conn.setRequestMethod("POST");
							// Form bodies get "; charset=UTF-8" appended; entity bodies keep the
							// given type unchanged.
							conn.setRequestProperty("Content-Type", entity == null ? contentType + "; charset=UTF-8" : contentType);
							OutputStream out = conn.getOutputStream();
							if (entity == null) {
								out.write(form.getBytes("UTF-8"));
							} else {
								entity.writeTo(out);
							}
							out.close();
						}
						int code = conn.getResponseCode();
						// Codes of 400 and above are read from the error stream, which can be
						// null, leaving content null.
						InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
						content = in == null ? null : read(in);
						// Anything outside 200 to 299, e.g. 304 or 404, becomes an error, but the
						// body already read still goes to onFailure.
						if (code < 200 || code >= 300) {
							error = new IOException("HTTP " + code);
						}
					} catch (Exception e) {
						// Connection, I/O and malformed-URL failures land here, with content null
						// unless the body was read first.
						error = e;
					}
					Future<?> request;
					synchronized (requestMap) {
						request = self[0];
					}
					deliver(request, content, error, responseHandler);
				}
			});
			List<Future<?>> requests = requestMap.get(context);
			if (requests == null) {
				requests = new ArrayList<Future<?>>();
				requestMap.put(context, requests);
			}
			// Finished futures are pruned on each send so a long-lived context's list does not
			// keep growing.
			for (Iterator<Future<?>> it = requests.iterator(); it.hasNext();) {
				if (it.next().isDone())
					it.remove();
			}
			requests.add(self[0]);
		}
	}

	private void deliver(final Future<?> request, final String content, final Throwable error,
			final AsyncHttpResponseHandler responseHandler) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked on the main thread, so a request cancelled after its worker finished but
				// before this runs still delivers nothing.
				if (request.isCancelled())
					return;
				// The handler is called without a null check, so callers must always pass one.
				if (error == null) {
					responseHandler.onSuccess(content);
				} else {
					responseHandler.onFailure(error, content);
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		// read returns -1 at the end of the stream, and 0 only for an empty buffer, so the loop
		// ends at the end of the stream.
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		in.close();
		// The whole body is decoded as UTF-8, whatever charset the response declares.
		return bos.toString("UTF-8");
	}
}
