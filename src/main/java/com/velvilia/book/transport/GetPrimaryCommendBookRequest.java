/*
 * Requests the primary recommended books from the book server for a given sex value, with
 * GetPrimaryCommendBookResponse handling the reply.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetPrimaryCommendBookRequest extends RequestBase {
	/**
	 * 该请求的参数
	 */
	public String userkey;
	public int sex;
	
	public GetPrimaryCommendBookRequest() {
		super();
		mParseBase = new GetPrimaryCommendBookResponse();
	}

	@Override
	public void request(Context _context) {
		mParams.put("userkey", userkey);
		// sex goes out as a decimal string, so an unset field sends "0".
		mParams.put("sex", String.valueOf(sex));

		mURL = Configuration.getBookServerURL() + "book/get_primary_commend_book";
		super.request(_context);
	}
}
