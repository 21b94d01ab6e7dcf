/*
 * Parses a JSON book listing into BooksModel entries, including last chapter name and process
 * text, plus an optional end-of-page flag. Every key read with getString or getInt must be present
 * in each entry, or parse stops and returns false with the entries read so far left in bookList.
 * Error replies keep the old list and may replace mErrorCode with "code".
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetClassicBookResponse extends ResponseBase {

	public ArrayList<BooksModel> bookList;
	/**
	 * Starts true and keeps its previous value when a successful reply omits "isendpage".
	 */
	public boolean isEnd;
	
	public GetClassicBookResponse(){
		bookList = new ArrayList<BooksModel>();
		isEnd = true;
	}
	
	@Override
	public boolean parse(String result) {
		// {"success":1,"booklist":[]}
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
						.getJSONArray("booklist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					BooksModel sbm = new BooksModel();
					sbm.setBookId(jo.getString("bookid"));
					sbm.setBookName(jo.getString("bookname"));
					sbm.setBookImage(jo.getString("bookimage"));
					sbm.setAuthor(jo.getString("author"));

					// Score text passes through Float.valueOf, so non-numeric text throws
					// NumberFormatException, which is not caught here.
					sbm.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
					sbm.setScorecount(jo.getInt("scorecount"));
					sbm.setRetention(Float.valueOf(jo.getString("retention")));
					sbm.setUserCount(jo.getInt("usercount"));
					sbm.setChapterCount(jo.getInt("chaptercount"));
					sbm.setDescription(jo.getString("description"));
					sbm.setSortId(jo.getString("sortid"));
					sbm.setSortName(jo.getString("sortname"));
					sbm.setUpdateTime(jo.getString("updatetime"));
					sbm.setLastChapterName(jo.getString("lastchaptername"));
					sbm.bookprocess = jo.getString("bookprocess");
					bookList.add(sbm);
				}
				
				// The key is optional: 1 makes isEnd true, 0 makes it false, and without the key
				// isEnd is unchanged.
				if (json_obj.has("isendpage")) {
					isEnd = json_obj.getInt("isendpage")==1;
				}
			} else {
				if(json_obj.has("code")){//只有在无结果时返回code才有意义
					mErrorCode = json_obj.getInt("code");
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
