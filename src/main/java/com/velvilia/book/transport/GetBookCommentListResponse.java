/*
 * Parses one page of book comments into BookCommendModel entries and records whether the page is
 * the last. The status from "success" and "msg" is stored first. The "bookcommentlist" array and
 * the "isendpage" flag are read only when the status equals ResponseErrorNone; otherwise an
 * optional "code" replaces the status. parse returns false for null or empty text or any
 * JSONException and true otherwise.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BookCommendModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookCommentListResponse extends ResponseBase {
    public ArrayList<BookCommendModel> bookCommentList = new ArrayList<BookCommendModel>();
    /**
     * Starts true, so it stays true when the reply has an error status or parsing stops before the
     * flag is read.
     */
    public boolean isEndPage = true;

    @Override
    public boolean parse(final String sText) {
        if (sText != null && sText.length() > 0) {
            try {
                JSONObject json = new JSONObject(sText);
                mErrorCode = json.getInt("success");
                mErrorDesc = json.getString("msg");
                if (ResponseBase.ResponseErrorNone == mErrorCode) {
                    // Clearing replaces any earlier page held by a reused instance.
                    bookCommentList.clear();
                    JSONArray jsonArray = json.getJSONArray("bookcommentlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sbmJson = jsonArray.getJSONObject(i);
                        BookCommendModel sbm = new BookCommendModel();
                        sbm.setBookcommentid(sbmJson.getString("bookCommentid"));
                        sbm.setBookid(sbmJson.getString("bookid"));
                        sbm.setBookname(sbmJson.getString("bookname"));
                        sbm.setCategoryid(sbmJson.getString("categoryid"));
                        sbm.setCategoryname(sbmJson.getString("categoryname"));
                        sbm.setGood(sbmJson.getInt("good"));
                        sbm.setTop(sbmJson.getInt("top"));
                        sbm.setTitle(sbmJson.getString("title"));
                        sbm.setUserid(sbmJson.getString("userid"));
                        sbm.setUserimage(sbmJson.getString("userimage"));
                        sbm.setNickname(sbmJson.getString("nickname"));
                        sbm.setUserlevel(sbmJson.getInt("userlevel"));
                        sbm.setReplycount(sbmJson.getInt("replycount"));
                        sbm.setCollectcount(sbmJson.getInt("collectcount"));
                        sbm.setFlowercount(sbmJson.getInt("flowercount"));
                        sbm.setEggcount(sbmJson.getInt("eggcount"));
                        sbm.setPosttime(sbmJson.getString("posttime"));
                        // content and bookimage are optional and are left unset when absent. Every
                        // other key is required, and a missing one makes getString or getInt
                        // throw, which fails the whole parse.
                        if (sbmJson.has("content"))
                            sbm.setContent(sbmJson.getString("content"));
                        if (sbmJson.has("bookimage"))
                            sbm.setBookimage(sbmJson.getString("bookimage"));
                        bookCommentList.add(sbm);
                    }
                    // An isendpage of 1 gives true; 0 or any other integer gives false.
                    isEndPage = json.getInt("isendpage") == 1;
                } else if (json.has("code")) {
                    mErrorCode = json.getInt("code");
                }
            } catch (JSONException e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

}
