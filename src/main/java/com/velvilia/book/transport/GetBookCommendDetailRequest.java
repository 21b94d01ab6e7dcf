/*
 * Requests one book comment's detail by putting userkey and bookcommentid into the inherited
 * parameters, setting the comment-server URL and running the base request with a
 * GetBookCommendDetailResponse parser.
 */
package com.velvilia.book.transport;

import com.velvilia.book.Configuration;

public class GetBookCommendDetailRequest extends RequestBase {

    public String bookcommentid;
    public String userkey;

    public GetBookCommendDetailRequest() {
        mParseBase = new GetBookCommendDetailResponse();
    }

    @Override
    public void request(final android.content.Context oContext) {
        mParams.put("userkey", userkey);
        mParams.put("bookcommentid", bookcommentid);
        mURL = Configuration.getComServerURL() + "bookcomment/get_bookcomment_detail";
        super.request(oContext);
    }
}
