/*
 * Asks the book server for book sort data for a sex value; the constructor binds the sort parser
 * and request() fills the params before RequestBase sends them.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetBookSortRequest extends RequestBase {

	public String userkey;
	public int sex;

	public GetBookSortRequest() {
		mParseBase = new GetBookSortResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("sex", String.valueOf(sex));
		mURL = Configuration.getBookServerURL() + "book/get_book_sort";
		super.request(context);
	}
}
