package com.velvilia.book.transport;

import com.velvilia.book.model.BookCommendReplyModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one page of replies to a book comment. A server error still returns true, so callers
 * check mErrorCode.
 */
public class GetBookCommendReplyListResponse extends ResponseBase {
    public ArrayList<BookCommendReplyModel> replyList = new ArrayList<BookCommendReplyModel>();
    public boolean isEndPage = true;

    @Override
    public boolean parse(final String sText) {
        if (sText != null && sText.length() > 0) {
            try {
                JSONObject json = new JSONObject(sText);
                mErrorCode = json.getInt("success");
                mErrorDesc = json.getString("msg");
                if (ResponseBase.ResponseErrorNone == mErrorCode) {
                    replyList.clear();
                    JSONArray jsonArray = json.getJSONArray("bookcommentreplylist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sbmJson = jsonArray.getJSONObject(i);
                        BookCommendReplyModel bm = new BookCommendReplyModel();
                        // Replies use the lowercase "bookcommentid", unlike the comment responses'
                        // "bookCommentid".
                        bm.setBookcommentid(sbmJson.getString("bookcommentid"));
                        bm.setUserlevel(sbmJson.getInt("userlevel"));
                        bm.setBookcommentreplyid(sbmJson.getString("bookcommentreplyid"));
                        bm.setUserid(sbmJson.getString("userid"));
                        bm.setUserimage(sbmJson.getString("userimage"));

                        bm.setNickname(sbmJson.getString("nickname"));
                        bm.setTouserid(sbmJson.getString("touserid"));
                        bm.setTonickname(sbmJson.getString("tonickname"));
                        // tofloor is optional; when absent the setter is skipped and the model
                        // keeps its own default.
                        if (sbmJson.has("tofloor"))
                            bm.setTofloor(sbmJson.getInt("tofloor"));
                        bm.setFloor(sbmJson.getInt("floor"));
                        bm.setContent(sbmJson.getString("content"));
                        int tflower = sbmJson.getInt("flowercount");
                        bm.setFlowercount(tflower);
                        bm.setEggcount(sbmJson.getInt("eggcount"));
                        bm.setPosttime(sbmJson.getString("posttime"));
                        replyList.add(bm);
                    }
                    // Read after the loop, so a missing isendpage fails the parse with replyList
                    // already filled. Only 1 ends paging; the default is true.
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
