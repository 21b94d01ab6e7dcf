/*
 * Parses a registration reply by reading the top-level "success" integer and "msg" string; it
 * returns false for null, empty or malformed input.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterResponse extends ResponseBase
{
	public int auditType;

	@Override
	public boolean parse(String response)
	{
		boolean ret = false;

		if (null == response)
		{
			return ret;
		}

		if (response.length() <= 0)
		{
			return ret;
		}
		try
		{
			JSONObject json = new JSONObject(response);
			// The "success" value is stored in the shared error-code field, so callers read the
			// outcome there.
			mErrorCode = json.getInt("success");
			mErrorDesc = json.getString("msg");
			ret = true;
		} catch (JSONException e)
		{
			ret = false;
		}
		return ret;
	}
}
