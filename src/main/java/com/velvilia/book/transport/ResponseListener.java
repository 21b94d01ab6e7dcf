package com.velvilia.book.transport;

/**
 * Called by the request with its response, whether parsed or carrying an error code.
 */
public interface ResponseListener {
	void onResponseHandle(ResponseBase response);
}
