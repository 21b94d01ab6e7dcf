package com.velvilia.book.transport;

import com.velvilia.book.model.BooksModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one book list's header from "booklistinfo", plus its books with name, author, category,
 * counts, score and reason.
 */
public class GetBookListDetailResponse extends ResponseBase {

	public String booklistid, booklistinfo, userid, userimage, nickname,
			description, labelname,title,posttime,updatetime,labellist;
	public String labelid;
	public int sex;
	public int bookcount, good, collectcount, weekcollectcount;
	public ArrayList<BooksModel> bookList;

	public GetBookListDetailResponse() {
		bookList = new ArrayList<BooksModel>();
	}

	@Override
	public boolean parse(String result) {
		try {
			if (null == result || result.length() <= 0) {
				return false;
			}

			JSONObject json_obj = new JSONObject(result);
			mErrorCode = json_obj.getInt("success");
			// "msg" is required. Without it parse returns false even when success is set.
			mErrorDesc = json_obj.getString("msg");
			if (ResponseBase.ResponseErrorNone == mErrorCode) {
				// Only the book list is cleared. The scalar fields keep their earlier values until
				// a successful reply overwrites them, so an error reply leaves stale header data.
				bookList.clear();
				JSONObject jo = json_obj.getJSONObject("booklistinfo");
				booklistid = jo.getString("booklistid");
				userid = jo.getString("userid");
				userimage = jo.getString("userimage");
				nickname = jo.getString("nickname");
				title = jo.getString("title");

				sex = jo.getInt("sex");
				bookcount = jo.getInt("bookcount");
				good = jo.getInt("good");
				collectcount = jo.getInt("collectcount");
				weekcollectcount = jo.getInt("weekcollectcount");

				description = jo.getString("description");
				posttime = jo.getString("posttime");
				updatetime = jo.getString("updatetime");
				labellist = jo.getString("labellist");
				title = jo.getString("title");

				// Every book must carry all nine keys; one missing key fails the whole parse after
				// some books were already added.
				JSONArray ja = jo.getJSONArray("booklist");
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo1 = ja.getJSONObject(i);
					BooksModel sbm = new BooksModel();
					sbm.setBookImage(jo1.getString("bookimage"));
					sbm.setBookId(jo1.getString("bookid"));
					sbm.setBookName(jo1.getString("bookname"));
					sbm.setAuthor(jo1.getString("author"));
					sbm.setSortName(jo1.getString("sortname"));
					sbm.setUserCount(jo1.getInt("usercount"));
					sbm.setChapterCount(jo1.getInt("chaptercount"));
					// score arrives as a string, e.g. "8.5" becomes 8.5f.
					sbm.setScore(Float.parseFloat(jo1.getString("score")));
					sbm.setReason(jo1.getString("reason"));
					bookList.add(sbm);
				}
			}else{
				if (json_obj.has("code")) {//只有在无结果时返回code才有意义
					mErrorCode = json_obj.getInt("code");
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
