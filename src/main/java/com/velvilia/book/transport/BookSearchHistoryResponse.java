/*
 * Parses a search-history reply whose keywordlist holds plain strings, wrapping each as a
 * SearchHistoryModel title appended to dataList; on failure a present code field replaces success.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.SearchHistoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSearchHistoryResponse  extends ResponseBase {

	public ArrayList<SearchHistoryModel> dataList;
	public BookSearchHistoryResponse() {
		dataList = new ArrayList<SearchHistoryModel>();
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
			   for (int i = 0; i < arr.length(); i++) {
			        SearchHistoryModel model = new SearchHistoryModel();
			        // Entries are bare strings here, not objects with a Keyword field.
			        model.setTitle(arr.getString(i));
			    	dataList.add(model);
				} 
			}
			else
			{
				if (root.has("code")) {
					mErrorCode = root.getInt("code");
				}
			}
		} catch (JSONException e) {
			// A failure partway through leaves the models added so far in dataList.
			return false;
		}

		return true;
	}
}
