/*
 * Requests one page of the booklist collect list for userid from the comment server, parsed by
 * GetBookListCollectListResponse.
 */
package com.velvilia.book.transport;

import com.velvilia.book.Configuration;

public class GetBookListCollectListRequest extends RequestBase {
    public String userkey;
    public String userid;
    public int page;
    public int size;

    public GetBookListCollectListRequest() {
        mParseBase = new GetBookListCollectListResponse();
    }

    @Override
    public void request(final android.content.Context oContext) {
        mParams.put("userkey", userkey);
        mParams.put("userid", userid);
        mParams.put("size", String.valueOf(size));
        mParams.put("page", String.valueOf(page));
        // This path sits under the comment-server base URL, not the book server, even though it
        // returns book lists.
        mURL = Configuration.getComServerURL() + "booklist/get_booklist_collect_list";
        super.request(oContext);
    }
}
