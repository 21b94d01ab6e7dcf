/*
 * Parses a paged book search reply into ShelfModel items. On success it empties bookList, builds
 * one model per booklist entry and sets isEndPage; on failure a present code field replaces the
 * success value. parse returns false for null, empty or malformed input, or any missing required
 * field.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookSearchResponse extends ResponseBase {

	public ArrayList<ShelfModel> bookList;
	/**
	 * True only when the reply's isendpage equals 1.
	 */
	public boolean isEndPage;
	public BookSearchResponse() {
		bookList = new ArrayList<ShelfModel>();
	}
	
	@Override
	public boolean parse(String json)
	{
		if (json == null || json.length() <= 0)
		{
			return false;
		}
		try
		{
			JSONObject root = new JSONObject(json);
			mErrorCode = root.getInt("success");
			mErrorDesc = root.getString("msg");
			if(ResponseBase.ResponseErrorNone == mErrorCode)
			{
				// Clearing first means each successful parse replaces earlier results; a failure
				// partway leaves only the items added before it.
				bookList.clear();
			   JSONArray arr = root.getJSONArray("booklist");
			   for (int i = 0; i < arr.length(); i++)
			   {
			    	JSONObject bookItem = arr.getJSONObject(i);
			    	ShelfModel sbm = new ShelfModel();
			    	sbm.setBookId(bookItem.getString("bookid"));
			    	sbm.setBookName(bookItem.getString("bookname"));
			    	sbm.setBookImage(bookItem.getString("bookimage"));
			    	sbm.setAuthor(bookItem.getString("author"));
			    	// Score is the only optional field, read with a "0" fallback; every other
			    	// field is required.
			    	sbm.setScore(Float.valueOf(JsonUtil.getJsonString(bookItem, "score", "0")));
			    	sbm.setScorecount(bookItem.getInt("scorecount"));
			    	sbm.setRetention(Float.valueOf(bookItem.getString("retention")));
			    	sbm.setUserCount(bookItem.getInt("usercount"));
			    	sbm.setChapterCount(bookItem.getInt("chaptercount"));
			    	sbm.setDescription(bookItem.getString("description"));
			    	sbm.setSortId(bookItem.getString("sortid"));
			    	sbm.setSortName(bookItem.getString("sortname"));
			    	sbm.setUpdateTime(bookItem.getString("updatetime"));
			    	sbm.setLastChapterName(bookItem.getString("lastchaptername"));
			    	sbm.bookprocess = bookItem.getString("bookprocess");
			    	
			    	bookList.add(sbm);
				}
			   isEndPage = 1 == root.getInt("isendpage");
			}
			else
			{
				if (root.has("code"))
				{
					mErrorCode = root.getInt("code");
				}
			}
		}
		catch (JSONException e)
		{
			return false;
		}
		return true;
	}
}
