/*
 * Sends an evaluation of a book comment, identified by comment id and user id and carrying an int
 * type, to the comment server's bookcomment_evaluate path.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class BookCommendEvaluateRequest extends RequestBase {

	public String userkey;
	public String bookcommentid;
	public String userid;
	public int type;
	public BookCommendEvaluateRequest(){
		mParseBase = new BookCommendEvaluateResponse();
	}
	
	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("bookcommentid", bookcommentid);
		mParams.put("userid", userid);
		// The type is sent as its decimal text, so 1 becomes "1".
		mParams.put("type", String.valueOf(type));
		mURL = Configuration.getComServerURL() + "bookcomment/bookcomment_evaluate";
		super.request(context);
	}
}
