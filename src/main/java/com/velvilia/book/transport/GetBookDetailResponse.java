/*
 * Parses a single book's detail from the nested "bookinfo" object into public fields: identity,
 * the score and its per-level counts, retention, reader, chapter and comment counts, category,
 * cover, author and progress. The status from "success" and "msg" is stored before anything else,
 * and the book fields are read only when it equals ResponseErrorNone. parse returns false for null
 * or empty text or any JSONException and true otherwise, including for error statuses.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBookDetailResponse extends ResponseBase {

    public String bookid;
    public String bookname;
    public float score;
    public int scoreall;
    public int scorelevel1;
    public int scorelevel2;
    public int scorelevel3;
    public int scorelevel4;
    public int scorelevel5;
    public float retention;
    public int usercount;
    public int chaptercount;
    public String description;
    public int commentcount;
    public String sortid;
    public String sortname;
    public String lastchaptername;
    public String bookimage;
    public String author;
    public String updatetime;
    public String bookprocess;


    @Override
    public boolean parse(final String sText) {
        if (sText != null && sText.length() > 0) {
            try {
                JSONObject json = new JSONObject(sText);
                mErrorCode = json.getInt("success");
                mErrorDesc = json.getString("msg");
                if (ResponseBase.ResponseErrorNone == mErrorCode) {
                    JSONObject bookJson = json.getJSONObject("bookinfo");
                    bookid = bookJson.getString("bookid");
                    bookname = bookJson.getString("bookname");
                    // score and retention arrive as strings and are converted with
                    // Float.parseFloat, so "4.5" becomes 4.5f. The catch below handles only
                    // JSONException, so a NumberFormatException from non-numeric text does not
                    // become a false return.
                    score = Float.parseFloat(bookJson.getString("score"));
                    scoreall = bookJson.getInt("scoreall");
                    scorelevel1 = bookJson.getInt("scorelevel1");
                    scorelevel2 = bookJson.getInt("scorelevel2");
                    scorelevel3 = bookJson.getInt("scorelevel3");
                    scorelevel4 = bookJson.getInt("scorelevel4");
                    scorelevel5 = bookJson.getInt("scorelevel5");
                    retention = Float.parseFloat(bookJson.getString("retention"));
                    usercount = bookJson.getInt("usercount");
                    chaptercount = bookJson.getInt("chaptercount");
                    description = bookJson.getString("description");
                    commentcount = bookJson.getInt("commentcount");
                    sortid = bookJson.getString("sortid");
                    sortname = bookJson.getString("sortname");
                    lastchaptername = bookJson.getString("lastchaptername");
                    bookimage = bookJson.getString("bookimage");
                    author = bookJson.getString("author");
                    updatetime = bookJson.getString("updatetime");
                    bookprocess = bookJson.getString("bookprocess");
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
