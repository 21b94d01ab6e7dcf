/*
 * Builds a GET request for one chapter, with bookid and chapterid placed in the URL path rather
 * than in the parameter map, and a GetBookChapterResponse parser that holds a back-reference to
 * this request.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GetBookChapterRequest extends RequestBase {
    public String userkey;
    public String bookid;
    public String chapterid;
    public String chapterurl;
    public int refresh;
    public boolean gotoLastpage;
    public boolean changeSource;

    public GetBookChapterRequest() {
        mParseBase = new GetBookChapterResponse();
        mParseBase.requestBase = this;
    }

    @Override
    public void request(final Context oContext) {
        // A non-empty chapterurl is URL-encoded as UTF-8 and added as a query, so bookid 7 and
        // chapterid 3 give chapter/b7/c3.html?chapterurl= followed by the encoded value.
        if (chapterurl != null && chapterurl.length() > 0) {
            try {
                mURL = Configuration.getChapterServerURL()
                        + String.format("chapter/b%s/c%s.html?chapterurl=%s", bookid, chapterid, URLEncoder.encode(chapterurl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            mURL = Configuration.getChapterServerURL() + String.format("chapter/b%s/c%s.html", bookid, chapterid);
        }
        isGet = true;
        super.request(oContext);
    }
}
