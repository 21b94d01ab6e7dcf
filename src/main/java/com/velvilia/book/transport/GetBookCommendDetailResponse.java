/*
 * Parses the detail of a single book comment from the nested "bookcommentinfo" object into public
 * fields covering the book, its category, the poster and reaction counts. The server status is
 * stored first, and the fields are read only when it equals ResponseErrorNone; on any other status
 * they keep their previous values. parse returns false for null or empty text or any
 * JSONException, including a missing or mistyped key, and true otherwise.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBookCommendDetailResponse extends ResponseBase {

    public String bookcommentid;
    public String bookid;
    public String bookname;
    public String categoryid;
    public String categoryname;
    public int good;
    public int top;
    public String title;
    public String userid;
    public String nickname;
    public int userlevel;
    public String userimage;
    public String content;
    public int replycount;
    public int collectcount;
    public int flowercount;
    public int eggcount;
    public String posttime;


    @Override
    public boolean parse(final String sText) {
        if (sText != null && sText.length() > 0) {
            try {
                JSONObject json = new JSONObject(sText);
                mErrorCode = json.getInt("success");
                mErrorDesc = json.getString("msg");
                if (ResponseBase.ResponseErrorNone == mErrorCode) {
                    JSONObject sbmJson = json.getJSONObject("bookcommentinfo");
                    // The id key is read as "bookCommentid" with a capital C, unlike the other
                    // lowercase keys; GetBookCommentListResponse uses the same spelling.
                    bookcommentid = sbmJson.getString("bookCommentid");
                    bookid = sbmJson.getString("bookid");
                    bookname = sbmJson.getString("bookname");
                    categoryid = sbmJson.getString("categoryid");
                    categoryname = sbmJson.getString("categoryname");
                    userid = sbmJson.getString("userid");
                    userimage = sbmJson.getString("userimage");
                    title = sbmJson.getString("title");
                    content = sbmJson.getString("content");
                    good = sbmJson.getInt("good");
                    top = sbmJson.getInt("top");
                    nickname = sbmJson.getString("nickname");
                    userlevel = sbmJson.getInt("userlevel");
                    replycount = sbmJson.getInt("replycount");
                    collectcount = sbmJson.getInt("collectcount");
                    flowercount = sbmJson.getInt("flowercount");
                    eggcount = sbmJson.getInt("eggcount");
                    posttime = sbmJson.getString("posttime");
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
