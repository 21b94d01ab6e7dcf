/*
 * Parses a similar-book reply into BooksModel entries, converting score and retention from strings
 * to floats, and records whether this is the last page.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BooksModel;
import com.velvilia.book.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSimilarBookResponse extends ResponseBase {
	public ArrayList<BooksModel> bookList = new ArrayList<BooksModel>();
	/**
	 * Starts true and changes only when a successful reply includes isendpage.
	 */
	public boolean isEnd = true;

	@Override
	public boolean parse(String _sRecvData) {
		if(null == _sRecvData || 0 >= _sRecvData.length()) {
			return false;
		}
		try {
			JSONObject object = new JSONObject(_sRecvData);
			mErrorCode = object.getInt("success");
			mErrorDesc = object.getString("msg");
			if(1 != mErrorCode) {
				if(object.has("code")) {
					mErrorCode = object.getInt("code");
				}
				return true;
			}
			bookList.clear();
			JSONArray ja = object.getJSONArray("booklist");
			for (int j = 0; j < ja.length(); j++) {
				JSONObject jo = ja.getJSONObject(j);
				BooksModel sbm = new BooksModel();
				sbm.setBookId(jo.getString("bookid"));
				sbm.setBookName(jo.getString("bookname"));
				sbm.setBookImage(jo.getString("bookimage"));
				sbm.setAuthor(jo.getString("author"));
				// score is the only optional key here: a missing key yields "0", which is parsed
				// to 0.0f; the other keys are required.
				sbm.setScore(Float.valueOf(JsonUtil.getJsonString(jo, "score", "0")));
				sbm.setScorecount(jo.getInt("scorecount"));
				// retention arrives as a string, for example "0.85", and is turned into 0.85f.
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
			if(object.has("isendpage")) {
				// Here isendpage is read as a JSON boolean, so the reply is expected to carry true
				// or false; without the key, isEnd keeps its prior value.
				isEnd = object.getBoolean("isendpage");
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
