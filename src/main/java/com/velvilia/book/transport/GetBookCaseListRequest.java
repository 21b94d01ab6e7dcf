/*
 * Fills the inherited parameter map and URL from caller-set fields, then hands off to the base
 * request with a GetBookCaseListResponse as parser.
 */
package com.velvilia.book.transport;

import com.velvilia.book.Configuration;

public class GetBookCaseListRequest extends RequestBase {
    public String userkey;
    public String userid;
    public String groupid;
    public int page;
    public int size;

    public GetBookCaseListRequest() {
        mParseBase = new GetBookCaseListResponse();
    }

    public void request(final android.content.Context oContext) {
        this.mParams.put("userkey", userkey);
        this.mParams.put("userid", userid);
        // A null groupid is sent as the string "0"; any other value, including an empty one, is
        // sent unchanged.
        if (groupid == null)
            this.mParams.put("groupid", "0");
        else
            this.mParams.put("groupid", groupid);
        this.mParams.put("page", String.valueOf(page));
        this.mParams.put("size", String.valueOf(size));
        this.mURL = Configuration.getBookServerURL() + "book/get_bookcase_list";

        super.request(oContext);
    }


}
