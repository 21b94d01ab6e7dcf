/*
 * Builds a book comment submission from six public string fields and sends it to the comment
 * server's add_bookcomment path, with an AddBookCommentResponse held in mParseBase.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class AddBookCommentRequest extends RequestBase {
	public String userkey;
	public String title;
	public String content;
	public String bookname;
	public String bookid;
	public String categoryid;
	
	public AddBookCommentRequest() {
		mParseBase=new AddBookCommentResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("title", title);
		mParams.put("content", content);		
		mParams.put("bookname", bookname);
		mParams.put("bookid", bookid);
		mParams.put("categoryid",categoryid);
		// The comment server base URL is used here, not the book server one used by the bookcase
		// requests.
		mURL = Configuration.getComServerURL() + "bookcomment/add_bookcomment";
		super.request(context);
	}

}
