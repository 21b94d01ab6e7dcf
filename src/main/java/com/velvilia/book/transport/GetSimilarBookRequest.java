/*
 * Requests books similar to a category from the book server, sending userkey and categoryid and
 * parsing the reply with GetSimilarBookResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetSimilarBookRequest extends RequestBase {
	public String userkey, categoryid;
	public GetSimilarBookRequest() {
		super();
		mParseBase = new GetSimilarBookResponse();
	}
	@Override
	public void request(Context _context) {
		mParams.put("userkey", userkey);
		mParams.put("categoryid", categoryid);
		mURL = Configuration.getBookServerURL() + "book/get_similar_book";
		super.request(_context);
	}

}
