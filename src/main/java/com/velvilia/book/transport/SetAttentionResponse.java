/*
 * Reads success and msg from the JSON reply; when success is not 1 and a code field exists, that
 * code replaces it, so success 0 with code 101 makes isKeyUnValid true. Empty or malformed text
 * returns false.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAttentionResponse extends ResponseBase{
	@Override
	public boolean parse(String content)
	{
		if (content != null && content.length() > 0)
		{
			try {
				JSONObject jo = new JSONObject(content);
				mErrorCode = jo.getInt("success");
				mErrorDesc = jo.getString("msg");
				if (ResponseBase.ResponseErrorNone != mErrorCode && jo.has("code")) {
					mErrorCode = jo.getInt("code");
				}
				return true;
			} catch (JSONException e) {
				
			}
		}
		return false;
	}
}
