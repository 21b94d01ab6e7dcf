/*
 * Requests a page of the recently good book list from the book server, filtered by sex, and parses
 * the reply with GetRecentlyGoodBookResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetRecentlyGoodBookRequest extends RequestBase {
	/**
	 * 该请求的参数
	 */
	public String userkey;
	public int sex;
	public int page;
	public int size;
	
	public GetRecentlyGoodBookRequest() {
		super();
		mParseBase = new GetRecentlyGoodBookResponse();
	}

	@Override
	public void request(Context _context) {
		mParams.put("userkey", userkey);
		mParams.put("sex", String.valueOf(sex));
		// page and size are sent as decimal strings; with both left at 0 the server receives "0"
		// for each.
		mParams.put("page", String.valueOf(page));
		mParams.put("size", String.valueOf(size));

		mURL = Configuration.getBookServerURL() + "book/get_recently_good_book_list";
		super.request(_context);
	}
}
