/*
 * Parses the avatar upload reply from errorcode and errordesc, and on errorcode 0 reads both URLs
 * from the nested data object. Success is 0 here rather than ResponseErrorNone (1), so isSuccess()
 * returns false even after a good upload.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarResponse extends ResponseBase{
	public String picUrl;
	public String avatarUrl;
	
	@Override
	public boolean parse(String content)
	{
		if (content != null && content.length() > 0)
		{
			try {
				JSONObject jo = new JSONObject(content);
				mErrorCode = jo.getInt("errorcode");
				mErrorDesc = jo.getString("errordesc");
				if (mErrorCode == 0) {
					jo = jo.getJSONObject("data");
					picUrl = jo.getString("pic_url");
					avatarUrl = jo.getString("avatar_url");
				}
				return true;
			} catch (JSONException e) {
				
			}
		}
		return false;
	}
}
