/*
 * Do-nothing callback hooks for a request's outcome; the two-argument failure drops the content
 * and forwards.
 */
package com.velvilia.book.transport.http;

/**
 * 请求结果回调，在主线程调用
 */
public class AsyncHttpResponseHandler {

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error) {
	}

	public void onFailure(Throwable error, String content) {
		onFailure(error);
	}
}
