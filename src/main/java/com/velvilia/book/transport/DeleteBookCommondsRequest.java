/*
 * Sends a book comment id with the user key to the comment server's delete_bookcomment path,
 * paired with a DeleteBookCommondsResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class DeleteBookCommondsRequest extends RequestBase {
	public String userkey;
	public String bookcommentid;
	
	public DeleteBookCommondsRequest() {
		mParseBase=new DeleteBookCommondsResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("bookcommentid", bookcommentid);
		mURL = Configuration.getComServerURL() + "bookcomment/delete_bookcomment";
		super.request(context);
	}
}
