/*
 * Parses a login reply whose JSON carries "success" and "msg", and on success stores the
 * URL-decoded "userkey" in this object and on the shared UserManager.USER, creating that user if
 * it is absent.
 */
package com.velvilia.book.transport;

import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.UserModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginResponse extends ResponseBase {

	public String userkey;

	@Override
	public boolean parse(String response) {
		boolean ret = false;

		if (null == response) {
			return ret;
		}

		if (response.length() <= 0) {
			return ret;
		}
		try {
			JSONObject json = new JSONObject(response);
			mErrorCode = json.getInt("success");
			mErrorDesc = json.getString("msg");

			if (ResponseBase.ResponseErrorNone == mErrorCode) {
				if(UserManager.USER == null){
					UserManager.USER = new UserModel();
				}
				userkey = URLDecoder.decode(json.getString("userkey"), "utf-8");
				UserManager.USER.setUserKey(userkey);
			}
			ret = true;
		} catch (JSONException e) {
			ret = false;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// A charset error still counts as parsed; only empty input or a JSON error returns
			// false.
			ret = true;
		}
		return ret;
	}
}
