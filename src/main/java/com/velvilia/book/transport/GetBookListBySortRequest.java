/*
 * Requests one page of books for a given sortid from the book server, parsed by
 * GetBookListBySortResponse.
 */
package com.velvilia.book.transport;

import com.velvilia.book.Configuration;

public class GetBookListBySortRequest extends RequestBase {
    public String userkey;
    public String sortid;
    public int order;
    public int page;
    public int size;

    public GetBookListBySortRequest() {
        mParseBase = new GetBookListBySortResponse();
    }

    @Override
    public void request(final android.content.Context oContext) {
        this.mParams.put("userkey", userkey);
        // The sortid field is sent under the key "sort", not "sortid".
        this.mParams.put("sort", sortid);
        // The order and paging ints are stringified, so unset values go out as "0".
        this.mParams.put("order", String.valueOf(order));
        this.mParams.put("page", String.valueOf(page));
        this.mParams.put("size", String.valueOf(size));

        this.mURL = Configuration.getBookServerURL() + "book/get_book_list_by_sort";

        super.request(oContext);
    }


}
