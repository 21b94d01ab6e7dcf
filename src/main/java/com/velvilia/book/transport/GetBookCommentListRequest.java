/*
 * Requests one page of book comments from the comment server, parsed by
 * GetBookCommentListResponse.
 */
package com.velvilia.book.transport;

import com.velvilia.book.Configuration;

public class GetBookCommentListRequest extends RequestBase {
    public String userkey;
    public String userid;
    public String bookid;
    public int order;
    public int page;
    public int size;
    public int good;
    public String categoryid;

    public GetBookCommentListRequest() {
        mParseBase = new GetBookCommentListResponse();
    }

    @Override
    public void request(final android.content.Context oContext) {
        mParams.put("userkey", userkey);
        mParams.put("userid", userid);
        mParams.put("bookid", bookid);
        // Int filters and paging values are stringified, so unset ones go out as "0"; the String
        // fields userid, bookid and categoryid are passed to put unchanged, even when null.
        mParams.put("good", String.valueOf(good));
        mParams.put("order", String.valueOf(order));
        mParams.put("categoryid", categoryid);
        mParams.put("size", String.valueOf(size));
        mParams.put("page", String.valueOf(page));
        mURL = Configuration.getComServerURL() + "bookcomment/get_bookcomment_list";
        super.request(oContext);
    }
}
