/*
 * Turns a JSON text into a list of BooksModel entries plus an end-of-page flag, and puts the
 * server status into the inherited mErrorCode and mErrorDesc. parse returns false for null or
 * empty input or any JSONException. It returns true both when the list was built and when the
 * server reported an error, so callers compare mErrorCode with ResponseBase.ResponseErrorNone.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetTopOtherListResponse extends ResponseBase{

	public ArrayList<BooksModel> bookList = new ArrayList<BooksModel>();
	public boolean isEndPage;
	
	@Override
	public boolean parse(String data) {
		if(data != null && data.length() > 0){
			try
			{
				JSONObject jsonObj = new JSONObject(data);
				mErrorCode = jsonObj.getInt("success");
				mErrorDesc = jsonObj.getString("msg");

				if (ResponseBase.ResponseErrorNone == mErrorCode) {
					// The list is cleared before reading, so a JSONException partway through
					// leaves it holding only the entries read so far.
					bookList.clear();
					JSONArray jsonArr = jsonObj.getJSONArray("booklist");
					for(int i = 0; i < jsonArr.length(); i++) {
						JSONObject childObj = jsonArr.getJSONObject(i);
						BooksModel bm = new BooksModel();
						bm.setBookId(childObj.getString("bookid"));
						bm.setBookName(childObj.getString("bookname"));
						bm.setBookImage(childObj.getString("bookimage"));
						bm.setAuthor(childObj.getString("author"));
						// Float.valueOf throws NumberFormatException, not JSONException, on a
						// non-numeric string, so that error passes out of parse instead of
						// returning false.
						bm.setScore(Float.valueOf(JsonUtil.getJsonString(childObj, "score", "0")));
						bm.setScorecount(childObj.getInt("scorecount"));
						bm.setRetention(Float.valueOf(childObj.getString("retention")));
						bm.setUserCount(childObj.getInt("usercount"));
						bm.setChapterCount(childObj.getInt("chaptercount"));
						bm.setDescription(childObj.getString("description"));
						bm.setSortId(childObj.getString("sortid"));
						bm.setSortName(JsonUtil.getJsonString(childObj, "sortname", ""));
						bm.setUpdateTime(childObj.getString("updatetime"));
						bm.setLastChapterName(childObj.getString("lastchaptername"));
						bm.bookprocess = childObj.getString("bookprocess");
						bookList.add(bm);
					}
					
					// Only 1 marks the last page; 0 or any other number gives false.
					isEndPage = (jsonObj.getInt("isendpage") == 1);
					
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
