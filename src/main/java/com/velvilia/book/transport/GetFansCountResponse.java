/*
 * Reads the follower count from a successful reply into count and the shared UserManager.USER.
 */
package com.velvilia.book.transport;

import com.velvilia.book.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFansCountResponse extends ResponseBase {
	public int count;

	@Override
	public boolean parse(String _sRecvData) {
		if(null == _sRecvData || 0 >= _sRecvData.length()) {
			return false;
		}
		try {
			JSONObject jo = new JSONObject(_sRecvData);
			mErrorCode = jo.getInt("success");
			mErrorDesc = jo.getString("msg");
			if(1 != mErrorCode) {
				if(jo.has("code")) {
					mErrorCode = jo.getInt("code");
				}
				return true;
			}
			count = jo.getInt("count");
			// Reached only after success is 1 and count parsed, so error replies leave the stored
			// fan count unchanged.
			UserManager.USER.setFans(count);
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
