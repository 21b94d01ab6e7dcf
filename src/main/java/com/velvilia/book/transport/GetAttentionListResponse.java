/*
 * Parses a page of followed users into usersList, keeping userid, nickname and image for each, and
 * reads the last-page flag.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAttentionListResponse extends ResponseBase {
	/**
	 * Starts false and is set from isendpage only after every user parses; 1 means last page.
	 */
	public boolean isEndPage;
	public ArrayList<UserModel> usersList;

	public GetAttentionListResponse() {
		isEndPage = false;
		usersList = new ArrayList<UserModel>();
	}


	@Override
	public boolean parse(String content) {
		boolean result = true;
		if (content != null && content.length() > 0) {
			try {
				JSONObject jo = new JSONObject(content);
				mErrorCode = jo.getInt("success");
				mErrorDesc = jo.getString("msg");
				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					// The list is replaced on each parse. A user entry missing userid, nickname or
					// image throws and ends parsing with false.
					usersList.clear();
					JSONArray ja = jo.getJSONArray("userlist");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject jobject = ja.getJSONObject(i);
						UserModel sbm = new UserModel();
						sbm.setUserID(jobject.getString("userid"));
						sbm.setNickName(jobject.getString("nickname"));
						sbm.setImage(jobject.getString("image"));
						usersList.add(sbm);
					}
					isEndPage = jo.getInt("isendpage") == 1;
				} else {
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
