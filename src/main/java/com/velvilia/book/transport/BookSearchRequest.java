/*
 * Searches books on the book server by keyword, sending page and size along with the key and user
 * key; the call is paired with a BookSearchResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class BookSearchRequest extends RequestBase{

	public String userkey;
	public String key;
	public int page;
	public int size;
	
	
	public BookSearchRequest(){
		mParseBase = new BookSearchResponse();
	}
	
	@Override
	public void request(Context context)
	{
		mParams.put("userkey", userkey);
		mParams.put("key", key);
		// Unset page and size are sent as "0".
		mParams.put("page", String.valueOf(page));
		mParams.put("size", String.valueOf(size));
		
		mURL = Configuration.getBookServerURL() + "book/search_book";
		super.request(context);
	}
}
