/*
 * Parses the reply to a profile update; on success it copies nickname, image and sex into
 * UserManager.USER while holding that object's lock.
 */
package com.velvilia.book.transport;

import com.velvilia.book.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserResponse extends ResponseBase{
	public String nickname;
	public String image;
	public int sex;
	
	@Override
	public boolean parse(String content)
	{
		if (content != null && content.length() > 0)
		{
			try {
				JSONObject jo = new JSONObject(content);
				mErrorCode = jo.getInt("success");
				mErrorDesc = jo.getString("msg");
				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					// All three fields are read before USER is touched, so a missing one throws,
					// leaves USER unchanged and returns false, and RequestBase then turns the code
					// of 1 already set into ResponseErrorWrongData.
					nickname = jo.getString("nickname");
					image = jo.getString("image");
					sex = jo.getInt("sex");
					synchronized (UserManager.USER){
						UserManager.USER.setImage(image);
						UserManager.USER.setSex(sex);
						UserManager.USER.setNickName(nickname);
					}
				}else if (jo.has("code")) {
					mErrorCode = jo.getInt("code");
				}
				return true;
			} catch (JSONException e) {
				
			}
		}
		return false;
	}
}
