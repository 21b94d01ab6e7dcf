/*
 * Requests one page of replies to a book comment from the comment server, parsed by
 * GetBookCommendReplyListResponse.
 */
package com.velvilia.book.transport;

import com.velvilia.book.Configuration;

public class GetBookCommendReplyListRequest extends RequestBase {
    public String userkey;
    public int size;
    public int page;
    public String bookcommentid;

    public GetBookCommendReplyListRequest() {
        mParseBase = new GetBookCommendReplyListResponse();
    }

    @Override
    public void request(final android.content.Context oContext) {
        mParams.put("userkey", userkey);
        mParams.put("bookcommentid", bookcommentid);
        // The int paging fields are sent as decimal strings; left unset they default to 0, so size
        // and page go out as "0".
        mParams.put("size", String.valueOf(size));
        mParams.put("page", String.valueOf(page));
        mURL = Configuration.getComServerURL() + "bookcomment/get_bookcomment_reply_list";
        super.request(oContext);
    }
}
