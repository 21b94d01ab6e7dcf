/*
 * Reads the attention count from a successful response, keeps it in count and copies it into the
 * shared UserManager.USER object. On other statuses parse still returns true.
 */
package com.velvilia.book.transport;

import com.velvilia.book.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserAttentionCountResponse extends ResponseBase{

	public int count;

	@Override
	public boolean parse(String data) {
		if(data != null && data.length() > 0){
			try
			{
				JSONObject jsonObj = new JSONObject(data);
				mErrorCode = jsonObj.getInt("success");
				mErrorDesc = jsonObj.getString("msg");

				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					
					count = jsonObj.getInt("count");
					
					// The write happens under the lock on USER, which is shared with any other
					// code that synchronizes on it.
					synchronized(UserManager.USER){
						UserManager.USER.setAttentions(count);
						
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
