/*
 * Requests a page of the top-other book list for a topid from the book server; the response parser
 * gets a reference back to this request.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetTopOtherListRequest extends RequestBase {

	public String userkey, topid;
	public int page, size;
	public GetTopOtherListRequest() {
		super();
		mParseBase = new GetTopOtherListResponse();
		// Gives the parser a reference to this request object, so it has to come after mParseBase
		// is assigned above.
		mParseBase.requestBase = this;
	}

	@Override
	public void request(Context _context) {
		mParams.put("userkey", userkey);
		mParams.put("topid", topid);
		mParams.put("size", String.valueOf(size));
		mParams.put("page", String.valueOf(page));
		mURL = Configuration.getBookServerURL() + "book/get_book_top_other_list";
		super.request(_context);
	}
}
