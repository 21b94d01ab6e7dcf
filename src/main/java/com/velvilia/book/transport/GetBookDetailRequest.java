/*
 * Fetches one book's information by putting userkey and bookid into the inherited parameters,
 * setting the book-server URL and running the base request with a GetBookDetailResponse parser.
 */
package com.velvilia.book.transport;

import com.velvilia.book.Configuration;

public class GetBookDetailRequest extends RequestBase {

    public String userkey;
    public String bookid;

    public GetBookDetailRequest() {
        mParseBase = new GetBookDetailResponse();
    }

    @Override
    public void request(final android.content.Context oContext) {
        mParams.put("userkey", userkey);
        mParams.put("bookid", bookid);
        mURL = Configuration.getBookServerURL() + "book/get_book_info";
        super.request(oContext);
    }

}
