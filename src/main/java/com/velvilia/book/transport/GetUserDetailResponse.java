/*
 * Copies the "userinfo" object of a successful response into the shared UserManager.USER object
 * and keeps no fields of its own. All values are read first and then written inside one block
 * synchronized on USER, so code that also locks USER sees either the old profile or the new one.
 * The inherited error fields carry the status, and parse returns false only for null, empty or
 * malformed input.
 */
package com.velvilia.book.transport;

import com.velvilia.book.manager.UserManager;
import com.velvilia.book.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserDetailResponse extends ResponseBase{

	@Override
	public boolean parse(String data) {
		if(data != null && data.length() > 0){
			try
			{
				JSONObject jsonObj = new JSONObject(data);
				mErrorCode = jsonObj.getInt("success");
				mErrorDesc = jsonObj.getString("msg");

				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					
					JSONObject userInfoObj = jsonObj.getJSONObject("userinfo");
					String userid = JsonUtil.getJsonString(userInfoObj, "userid", null);
					String username = JsonUtil.getJsonString(userInfoObj, "username", null);
					// The int fields use getInt, which throws JSONException when a key is missing.
					// That happens before USER is touched, so a failed parse leaves the profile
					// unchanged. The string fields go through JsonUtil.getJsonString with a null
					// default.
					int experience = userInfoObj.getInt("experience");
					int level = userInfoObj.getInt("level");
					int maxexperience = userInfoObj.getInt("maxexperience");
					String email = JsonUtil.getJsonString(userInfoObj, "email", null);
					int signcount = userInfoObj.getInt("signcount");
					String nickname = JsonUtil.getJsonString(userInfoObj, "nickname", null);
					String image = JsonUtil.getJsonString(userInfoObj, "image", null);
					int sex = userInfoObj.getInt("sex");
					String signtime = JsonUtil.getJsonString(userInfoObj, "signtime", null);
					
					synchronized(UserManager.USER){
						UserManager.USER.setUserID(userid);
						UserManager.USER.setUsername(username);
						UserManager.USER.setExperience(experience);
						UserManager.USER.setMaxexperience(maxexperience);
						UserManager.USER.setEmail(email);
						UserManager.USER.setSigncount(signcount);
						UserManager.USER.setSigntime(signtime);
						UserManager.USER.setNickName(nickname);
						UserManager.USER.setImage(image);
						UserManager.USER.setSex(sex);
						UserManager.USER.setLevel(level);
					}
					return true;
					
				} else if (jsonObj.has("code")) {
					mErrorCode = jsonObj.getInt("code");
				}
			} catch (JSONException e){
				return false;
			} 
			return true;
		}
		
		return false;
	}

}
