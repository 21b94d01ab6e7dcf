/*
 * Reads only the server status into the inherited mErrorCode and mErrorDesc; no other data is
 * taken from the response.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class MoveBookCaseResponse extends ResponseBase{

	@Override
	public boolean parse(String data) {
		if(data != null && data.length() > 0){
			try
			{
				JSONObject jsonObj = new JSONObject(data);
				mErrorCode = jsonObj.getInt("success");
				mErrorDesc = jsonObj.getString("msg");

				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					
					return true;
					
				} else if (jsonObj.has("code")) {
					mErrorCode = jsonObj.getInt("code");
				}
			} catch (JSONException e){
				return false;
			} 
			// Also reached for a server error, so true means the text parsed, not that the request
			// succeeded.
			return true;
		}
		
		return false;
	}

}
