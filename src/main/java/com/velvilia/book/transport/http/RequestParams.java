/*
 * Collects string parameters in insertion order and renders them through toString as a UTF-8 form
 * body. A pair with a null key or value is dropped, and putting an existing key replaces its value
 * without moving its position.
 */
package com.velvilia.book.transport.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，空值不发送
 */
public class RequestParams {

	private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		if (key != null && value != null) {
			params.put(key, value);
		}
	}

	/** application/x-www-form-urlencoded 格式 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				// URLEncoder turns a space into '+', so put("q", "a b") followed by put("n", "1")
				// renders as "q=a+b&n=1".
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
