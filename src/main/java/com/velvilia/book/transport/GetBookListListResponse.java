/*
 * Converts a JSON reply into BookListModel entries under "booklistlist", each with a nested
 * BooksModel list holding only id and cover image, and records whether this is the last page. The
 * inherited error code and message are set before the list is touched, so callers can read them
 * even when parse later fails.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BookListModel;
import com.velvilia.book.model.BooksModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookListListResponse extends ResponseBase {
	public ArrayList<BookListModel> bookList;
	public boolean isEndPage;

	public GetBookListListResponse(){
		isEndPage = true;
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
				// Clearing first makes repeated parse calls replace rather than append; an
				// exception midway leaves a partly filled list.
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
					
					// Each entry gets a fresh list, so no two entries share a book list.
					ArrayList<BooksModel> booklist=new ArrayList<BooksModel>();
					JSONArray ja1 = jo.getJSONArray("booklist");
					for (int j = 0; j < ja1.length(); j++) {
						BooksModel bm = new BooksModel();
						JSONObject jo1 = ja1.getJSONObject(j);
						bm.setBookId(jo1.getString("bookid"));
						bm.setBookImage(jo1.getString("bookimage"));
						booklist.add(bm);
					}
					sbm.setBooksList(booklist);
					bookList.add(sbm);
				}
				
				isEndPage = json_obj.getInt("isendpage")==1;
			} else {
				// On an error reply, the optional "code" value overrides the "success" value in
				// mErrorCode.
				if(json_obj.has("code")){
					mErrorCode = json_obj.getInt("code");
				}
			}

		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
