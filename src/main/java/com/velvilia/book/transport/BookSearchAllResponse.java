/*
 * Parses a keyword list reply: on success each keywordlist entry's Keyword string is appended to
 * dataList; on failure a present code field replaces the success value.
 */
package com.velvilia.book.transport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSearchAllResponse extends ResponseBase {

	public ArrayList<String> dataList;
	public BookSearchAllResponse() {
		dataList = new ArrayList<String>();
	}
	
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
			   JSONArray arr = root.getJSONArray("keywordlist");
			   // dataList is only created in the constructor, so parsing twice on one instance
			   // appends to the earlier keywords.
			   for (int i = 0; i < arr.length(); i++) {
			    	JSONObject item = arr.getJSONObject(i);
			    	dataList.add(item.getString("Keyword"));
				} 
			}
			else
			{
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
