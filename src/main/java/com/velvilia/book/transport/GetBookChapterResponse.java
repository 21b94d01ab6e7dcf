/*
 * Parses one chapter reply. The chapter's id, name, content, save flag and current URL come from
 * the nested "chapterinfo" object, and its "chapterurllist" array becomes BooksChapterUrlModel
 * entries, each a URL with its site name. Selected values are then re-serialized into the
 * chapterinfo string. parse returns false for null or empty text or any JSONException and true
 * otherwise, so an error status must be read from mErrorCode.
 */
package com.velvilia.book.transport;

import com.velvilia.book.model.BooksChapterUrlModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBookChapterResponse extends ResponseBase {
    public String chapterid;
    public String chaptername;
    public String chaptercontent;
    public String chapterinfo;
    public ArrayList<BooksChapterUrlModel> chapterList = new ArrayList<BooksChapterUrlModel>();
    /**
     * parse assigns neither chapterurl nor sitename; the per-site values are kept in chapterList.
     */
    public String chapterurl;
    public String sitename;
    public String currentchapterurl;

    public int issave = 0; //是否存档

    @Override
    public boolean parse(final String sText) {
        if (sText != null && sText.length() > 0) {
            try {
                JSONObject json = new JSONObject(sText);
                mErrorCode = json.getInt("success");
                mErrorDesc = json.getString("msg");
                if (ResponseBase.ResponseErrorNone == mErrorCode) {
                    chapterList.clear();
                    JSONObject chapterJson = json.getJSONObject("chapterinfo");
                    chapterid = chapterJson.getString("chapterid");
                    chaptername = chapterJson.getString("chaptername");
                    chaptercontent = chapterJson.getString("chaptercontent");
                    currentchapterurl = chapterJson.getString("currentchapterurl");
                    issave = chapterJson.getInt("issave");
                    JSONArray jsonArray = chapterJson.getJSONArray("chapterurllist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sbmJson = jsonArray.getJSONObject(i);
                        BooksChapterUrlModel bcum = new BooksChapterUrlModel();
                        bcum.setChapterurl(sbmJson.getString("chapterurl"));
                        bcum.setSitename(sbmJson.getString("sitename"));
                        chapterList.add(bcum);
                    }
                    // chapterinfo keeps the id, name, current URL and URL list but leaves out
                    // chaptercontent and issave. The list is taken with getString and put back as
                    // a String, so it is written as a quoted JSON string rather than a nested
                    // array.
                    JSONObject job = new JSONObject();
                    job.put("chapterid", chapterid);
                    job.put("chaptername", chaptername);
                    job.put("currentchapterurl", currentchapterurl);
                    job.put("chapterurllist", chapterJson.getString("chapterurllist"));
                    chapterinfo = job.toString();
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
