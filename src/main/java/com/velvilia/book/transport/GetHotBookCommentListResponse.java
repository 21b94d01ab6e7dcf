/*
 * Parses a hot-comment reply into BookCommendModel items in bookCommentList, following the shared
 * pattern of a success flag, an optional error code and required item keys.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BookCommendModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHotBookCommentListResponse extends ResponseBase {
	public ArrayList<BookCommendModel> bookCommentList = new ArrayList<BookCommendModel>();

	@Override
	public boolean parse(String _sRecvData) {
		if(null == _sRecvData || 0 >= _sRecvData.length()) {
			return false;
		}
		try {
			JSONObject jo = new JSONObject(_sRecvData);
			mErrorCode = jo.getInt("success");
			mErrorDesc = jo.getString("msg");
			if(1 != mErrorCode) {
				if(jo.has("code")) {
					mErrorCode = jo.getInt("code");
				}
				return true;
			}
			// Cleared only once success is 1; an error reply keeps the previous list, and a
			// JSONException midway leaves a partial list while returning false.
			bookCommentList.clear();
			JSONArray ja = jo.getJSONArray("bookcommentlist");
			for (int j = 0; j < ja.length(); j++) {
				// jo is reused for each item; the top-level object isn't read again.
				jo = ja.getJSONObject(j);
				BookCommendModel sbm = new BookCommendModel();
				// The id is looked up under the key bookCommentid, case-sensitive, so a reply
				// using bookcommentid would fail the parse.
				sbm.setBookcommentid( jo.getString("bookCommentid") );
				sbm.setBookid( jo.getString("bookid") );
				sbm.setBookname(jo.getString("bookname"));
				sbm.setCategoryid(jo.getString("categoryid"));
				sbm.setCategoryname(jo.getString("categoryname"));
				sbm.setGood(jo.getInt("good"));
				sbm.setTop(jo.getInt("top"));
				sbm.setTitle(jo.getString("title"));
				sbm.setUserid(jo.getString("userid"));
				sbm.setUserimage( jo.getString("userimage") );
				sbm.setNickname( jo.getString("nickname") );
				sbm.setUserlevel( jo.getInt("userlevel") );
				// content is the only optional item key; when it is absent the model's content
				// keeps its default.
				if(jo.has("content")){
					sbm.setContent( jo.getString("content") );
				}
				sbm.setReplycount(jo.getInt("replycount"));
				sbm.setCollectcount( jo.getInt("collectcount") );
				sbm.setFlowercount(jo.getInt("flowercount"));
				sbm.setEggcount( jo.getInt("eggcount") );
				sbm.setPosttime( jo.getString("posttime") );
				bookCommentList.add(sbm);
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
