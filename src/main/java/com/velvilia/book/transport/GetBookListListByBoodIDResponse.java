/*
 * Parses a JSON reply into BookListModel entries with their own fields only, with no nested book
 * list, and sets isEndPage. The success code and message go into the inherited fields first. The
 * list is rebuilt only when that code equals ResponseErrorNone, and any JSONException makes parse
 * return false.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BookListModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookListListByBoodIDResponse extends ResponseBase {
	public boolean isEndPage = true;
	public ArrayList<BookListModel> bookList;

	public GetBookListListByBoodIDResponse(){
		bookList = new ArrayList<BookListModel>();
	}
	

	@Override
	public boolean parse(String result) {
		try {
			if (null == result || result.length() <= 0) {
				return false;
			}
			JSONObject json_obj = new JSONObject(result);
			mErrorCode =json_obj.getInt("success");
			mErrorDesc = json_obj.getString("msg");
			
			if (ResponseBase.ResponseErrorNone == mErrorCode) {
				bookList.clear();
				JSONArray ja = json_obj
						.getJSONArray("booklistlist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					BookListModel sbm = new BookListModel();
					sbm.setId(jo.getString("id"));
					sbm.setGood(jo.getInt("good"));
					sbm.setUserid(jo.getString("userid"));
					sbm.setUserimage(jo.getString("userimage"));
					sbm.setNickname(jo.getString("nickname"));
					sbm.setBookcount(jo.getInt("bookcount"));
					sbm.setWeekcollectcount(jo.getInt("weekcollectcount"));
					sbm.setCollectcount(jo.getInt("collectcount"));
					sbm.setTitle(jo.getString("title"));
					sbm.setDescription(jo.getString("description"));
					sbm.setPosttime(jo.getString("posttime"));
					
					bookList.add(sbm);
				}
				
				// Read as a JSON boolean, not as an integer flag; a missing key, or a value
				// org.json cannot convert to a boolean, throws and parse returns false.
				isEndPage = json_obj.getBoolean("isendpage");
			}

		} catch (JSONException e) {
			return false;
		}
		return true;
	}

}
