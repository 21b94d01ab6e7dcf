/*
 * Parses the forwarding reply into an error code and message. It returns false for null, empty or
 * malformed JSON, or when success or msg is missing.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardingDynamicResponse extends ResponseBase {
	@Override
	public boolean parse(String content) {
		boolean result = true;
		if (content != null && content.length() > 0) {
			try {
				JSONObject jo = new JSONObject(content);
				mErrorCode = jo.getInt("success");
				mErrorDesc = jo.getString("msg");
				// When success is not 1 and the reply has a code key, that code replaces the
				// success value as the error code.
				if (1 != mErrorCode) {
					if (jo.has("code")) {
						mErrorCode = jo.getInt("code");
					}
				}
			} catch (JSONException e) {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
}
