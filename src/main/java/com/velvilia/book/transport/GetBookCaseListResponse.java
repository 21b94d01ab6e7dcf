/*
 * Parses one page of shelf books into ShelfModel entries carrying book, rating, chapter and group
 * fields, plus a flag for the last page. The status from "success" and "msg" is stored first, and
 * "booklist" and "isendpage" are read only when it equals ResponseErrorNone. parse returns false
 * for null or empty text, malformed JSON, a missing key or unparsable number, and true otherwise.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.ShelfModel;
import com.velvilia.book.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookCaseListResponse extends ResponseBase {

    public ArrayList<ShelfModel> bookList = new ArrayList<ShelfModel>();
    public boolean isEndPage;

    @Override
    public boolean parse(final String sText) {
        if (sText != null && sText.length() > 0) {
            try {
                JSONObject json = new JSONObject(sText);
                mErrorCode = json.getInt("success");
                mErrorDesc = json.getString("msg");
                if (ResponseBase.ResponseErrorNone == mErrorCode) {
                    // Clearing keeps a reused response holding only the latest page instead of
                    // appending to earlier ones.
                    bookList.clear();
                    JSONArray jsonArray = json.getJSONArray("booklist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sbmJson = jsonArray.getJSONObject(i);
                        ShelfModel sbm = new ShelfModel();
                        sbm.setBookId(sbmJson.getString("bookid"));
                        sbm.setBookName(sbmJson.getString("bookname"));
                        sbm.setBookImage(sbmJson.getString("bookimage"));
                        sbm.setAuthor(sbmJson.getString("author"));
                        // score goes through JsonUtil with "0" as fallback text, while retention
                        // below is read directly, so a missing retention key fails the parse;
                        // non-numeric text in either makes Float.valueOf throw
                        // NumberFormatException, which the second catch turns into false.
                        sbm.setScore(Float.valueOf(JsonUtil.getJsonString(sbmJson, "score", "0")));
                        sbm.setScorecount(sbmJson.getInt("scorecount"));
                        sbm.setRetention(Float.valueOf(sbmJson.getString("retention")));
                        sbm.setUserCount(sbmJson.getInt("usercount"));
                        sbm.setChapterCount(sbmJson.getInt("chaptercount"));
                        sbm.setDescription(sbmJson.getString("description"));
                        sbm.setSortId(sbmJson.getString("sortid"));
                        sbm.setSortName(sbmJson.getString("sortname"));
                        sbm.setUpdateTime(sbmJson.getString("updatetime"));
                        sbm.setLastChapterName(sbmJson.getString("lastchaptername"));
                        sbm.setGroupName(sbmJson.getString("groupname"));
                        sbm.setGroupId(sbmJson.getString("groupid"));
                        sbm.bookprocess = sbmJson.getString("bookprocess");
                        bookList.add(sbm);
                    }
                    // Only the integer 1 marks the last page. The flag is read after the loop, so
                    // a missing key returns false with bookList already filled.
                    isEndPage = json.getInt("isendpage") == 1 ? true : false;
                } else if (json.has("code")) {
                    mErrorCode = json.getInt("code");
                }
            } catch (JSONException e) {
                return false;
            } catch (NumberFormatException e) {
                return false;
            }
        } else {
            return false;
        }
        return true;
    }


}
