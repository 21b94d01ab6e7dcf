/*
 * Removes a book from the bookcase on the book server, sending userkey and bookid. The constructor
 * attaches RemoveBookCaseResponse as the parser.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class RemoveBookCaseRequest extends RequestBase {

	public String userkey;
	public String bookid;

	public RemoveBookCaseRequest(){
		mParseBase = new RemoveBookCaseResponse();
	}
	
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		mParams.put("bookid", bookid);
		
		mURL = Configuration.getBookServerURL() + "book/remove_bookcase";
		
		super.request(con);
	}
}
