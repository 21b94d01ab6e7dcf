/*
 * Moves a book between bookcase groups on the book server, with MoveBookCaseResponse as the
 * parser. request() sends userkey, bookid and both group ids, then delegates to the base request.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class MoveBookCaseRequest extends RequestBase {

	public String userkey;
	public String bookid;
	public String newgroupid;
	public String oldgroupid;
	
	public MoveBookCaseRequest(){
		mParseBase = new MoveBookCaseResponse();
	}
	
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		mParams.put("bookid", bookid);
		// Both group ids are added unconditionally, exactly as the caller set them.
		mParams.put("newgroupid", newgroupid);
		mParams.put("oldgroupid", oldgroupid);
		
		mURL = Configuration.getBookServerURL() + "book/move_bookcase";
		
		super.request(con);
	}
}
