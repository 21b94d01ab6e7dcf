/*
 * Parses a JSON text into a list of TopModel name and id pairs read from "toplist", setting the
 * inherited status fields first. It returns false for null, empty or malformed input and true
 * otherwise, including when the server reports an error status.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.TopModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopOtherNameResponse extends ResponseBase{

	public ArrayList<TopModel> topList = new ArrayList<TopModel>();
	
	@Override
	public boolean parse(String data) {
		if(data != null && data.length() > 0){
			try
			{
				JSONObject jsonObj = new JSONObject(data);
				mErrorCode = jsonObj.getInt("success");
				mErrorDesc = jsonObj.getString("msg");

				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					topList.clear();
					JSONArray jsonArr = jsonObj.getJSONArray("toplist");
					for(int i = 0; i < jsonArr.length(); i++) {
						JSONObject childObj = jsonArr.getJSONObject(i);
						TopModel bm = new TopModel();
						bm.setTopName(childObj.getString("topname"));
						bm.setTopID(childObj.getString("topid"));
						topList.add(bm);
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
