/*
 * Sends a user key, group id and book id to the book server's add_bookcase path; the fields are
 * read only inside request, so they must be set before it is called.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class AddBookCaseRequest extends RequestBase {
	public String userkey;
	public String groupid;
	public String bookid;
	
	public AddBookCaseRequest() {
		mParseBase=new AddBookCaseResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("groupid", groupid);
		mParams.put("bookid", bookid);
		mURL = Configuration.getBookServerURL() + "book/add_bookcase";
		super.request(context);
	}

}
