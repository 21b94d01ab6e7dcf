/*
 * Parses a JSON chapter listing into BooksChapterModel entries holding a name, an id and an
 * integer number, in the order the array gives them. A reply whose "success" differs from
 * ResponseErrorNone leaves chapterList unchanged and may swap in the "code" value. Missing keys or
 * malformed JSON make parse return false.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BooksChapterModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChapterListResponse extends ResponseBase {

	public ArrayList<BooksChapterModel> chapterList;

	public GetChapterListResponse() {
		chapterList = new ArrayList<BooksChapterModel>();
	}

	@Override
	public boolean parse(String result) {
		// {"success":1,"chapterlist":[],"msg":""}
		try {
			if (null == result || result.length() <= 0) {
				return false;
			}

			JSONObject json_obj = new JSONObject(result);
			mErrorCode = json_obj.getInt("success");
			mErrorDesc = json_obj.getString("msg");

			if (ResponseBase.ResponseErrorNone == mErrorCode) {
				// Cleared first so a reused response object never mixes chapters from two replies.
				chapterList.clear();
				JSONArray ja = json_obj.getJSONArray("chapterlist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					BooksChapterModel bm = new BooksChapterModel();
					bm.setChaptername(jo.getString("chaptername"));
					bm.setChapterid(jo.getString("chapterid"));
					bm.setNumber(jo.getInt("number"));
					chapterList.add(bm);
				}
			} else {
				if (json_obj.has("code")) {// 只有在无结果时返回code才有意义
					mErrorCode = json_obj.getInt("code");
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
