/*
 * Parses a JSON reply into BookCategoryModel entries, each with an id, a name and a book count,
 * kept in categoryList. The list is cleared and refilled only when "success" equals
 * ResponseErrorNone; otherwise it keeps its old contents and mErrorCode may be replaced by "code".
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BookCategoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookSortResponse extends ResponseBase {

	public ArrayList<BookCategoryModel> categoryList;

	public GetBookSortResponse() {
		categoryList = new ArrayList<BookCategoryModel>();
	}

	@Override
	public boolean parse(String result) {
		// {"success":1,"sortlist":[]}
		try {
			if (null == result || result.length() <= 0) {
				return false;
			}

			JSONObject json_obj = new JSONObject(result);
			mErrorCode =json_obj.getInt("success");
			mErrorDesc = json_obj.getString("msg");

			if (ResponseBase.ResponseErrorNone == mErrorCode) {
				categoryList.clear();
				JSONArray ja = json_obj.getJSONArray("sortlist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					BookCategoryModel sbm = new BookCategoryModel();
					sbm.setSortID(jo.getString("sortid"));
					sbm.setSortName(jo.getString("sortname"));
					// The count comes from the "bookcount" key and must be a number or numeric
					// string, else getInt throws and parse returns false.
					sbm.setSortCount(jo.getInt("bookcount"));
					categoryList.add(sbm);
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
