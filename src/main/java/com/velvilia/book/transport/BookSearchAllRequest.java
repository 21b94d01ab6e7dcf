/*
 * Requests one page of the book server's book_search_all listing for a user key, with a
 * BookSearchAllResponse set up in the constructor.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class BookSearchAllRequest extends RequestBase{
	public String userkey;
	public int page;
	
	public BookSearchAllRequest()
	{
		mParseBase = new BookSearchAllResponse();
	}

	@Override
	public void request(Context context)
	{
		mParams.put("userkey", userkey);
		mParams.put("page", String.valueOf(page));
		mURL = Configuration.getBookServerURL() + "book/book_search_all";
		super.request(context);
	}
}
