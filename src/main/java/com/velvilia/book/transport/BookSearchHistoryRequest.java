/*
 * Asks the book server's my_book_search path for a user's search history, keyed by user key and
 * user id.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class BookSearchHistoryRequest extends RequestBase {
	public String userkey;
	public String userid;
	
	
	public BookSearchHistoryRequest()
	{
		mParseBase = new BookSearchHistoryResponse();
	}
	
	@Override
	public void request(Context context)
	{	
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);		
		mURL = Configuration.getBookServerURL() + "book/my_book_search";
		super.request(context);
	}
}
