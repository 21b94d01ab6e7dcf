/*
 * Reads the "iscollect" integer of a successful response into a public field, and the server
 * status into the inherited error fields.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class IsCollectBookListResponse extends ResponseBase{

	public int iscollect;
	
	@Override
	public boolean parse(String data) {
		if(data != null && data.length() > 0){
			try
			{
				JSONObject jsonObj = new JSONObject(data);
				mErrorCode = jsonObj.getInt("success");
				mErrorDesc = jsonObj.getString("msg");

				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					// Stored as the raw integer; a missing key throws JSONException and parse
					// returns false.
					iscollect = jsonObj.getInt("iscollect");
					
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
