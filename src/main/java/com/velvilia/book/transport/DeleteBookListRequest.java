/*
 * Sends a user key and book list id to the comment server's delete_booklist path, then delegates
 * to RequestBase.request.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class DeleteBookListRequest extends RequestBase {
	public String userkey;
	public String booklistid;
	
	public DeleteBookListRequest() {
		mParseBase=new DeleteBookListResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("booklistid", booklistid);
		mURL = Configuration.getComServerURL() + "booklist/delete_booklist";
		super.request(context);
	}
}
