/*
 * Requests classic books from the book server, choosing between two endpoints by size.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

/**
 * 获取精品书籍
 */
public class GetClassicBookRequest extends RequestBase {
	public String userkey;
	public int sex;
	public int size = 0, page;

	public GetClassicBookRequest() {
		mParseBase = new GetClassicBookResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("sex", String.valueOf(sex));
		// Size 0, the default, calls get_classic_book with no paging; any other size, e.g. size 10
		// page 2, sends both values and calls get_classic_book_list.
		if (size == 0) {
			mURL = Configuration.getBookServerURL() + "book/get_classic_book";
		} else {
			mParams.put("page", String.valueOf(page));
			mParams.put("size", String.valueOf(size));
			mURL = Configuration.getBookServerURL() + "book/get_classic_book_list";
		}
		super.request(context);
	}
}
