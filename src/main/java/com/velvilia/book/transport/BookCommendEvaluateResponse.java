/*
 * Reads a status-only reply into mErrorCode and mErrorDesc from the success and msg fields.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class BookCommendEvaluateResponse extends ResponseBase 
{

	@Override
	public boolean parse(String json)
	{
		if (json == null || json.length() <= 0)
		{
			return false;
		}
		try
		{
			JSONObject root = new JSONObject(json);
			mErrorCode = root.getInt("success");
			mErrorDesc = root.getString("msg");
			// Any success value other than 1 is replaced by code when that field is present.
			if(1 != mErrorCode)
			{
				if (root.has("code"))
				{
					mErrorCode = root.getInt("code");
				}
			}
		}
		catch (JSONException e)
		{
			return false;
		}
		return true;
	}
}
