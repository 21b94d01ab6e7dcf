/*
 * Parses a reply that on success carries a groupinfo object, copying its groupid and groupname
 * into the public fields; otherwise it keeps the server's error code.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBookCaseGroupResponse extends ResponseBase {
	public String groupID;
	public String groupName;
	
	@Override
	public boolean parse(String json) {
		if (json == null || json.length() <= 0) {
			return false;
		}
		try {
			JSONObject root = new JSONObject(json);
			mErrorCode = root.getInt("success");
			mErrorDesc = root.getString("msg");
			if(ResponseBase.ResponseErrorNone == mErrorCode)
			{
				JSONObject group = root.getJSONObject("groupinfo");
				groupID = group.getString("groupid");
				groupName = group.getString("groupname");
			}
			else
			{
				// A code field, when present, overrides the success value held in mErrorCode.
				if (root.has("code")) {
					mErrorCode = root.getInt("code");
				}
			}
		} catch (JSONException e) {
			return false;
		}

		return true;
	}

}
