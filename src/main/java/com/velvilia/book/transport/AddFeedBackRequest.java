/*
 * Sends user feedback, a title and content with the user key, to the book server's add_feedback
 * path; the fields must be set before request is called.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class AddFeedBackRequest extends RequestBase {
	
	public String userkey;
	public String content;
	public String title;
	
	public AddFeedBackRequest() {
		mParseBase=new AddFeedBackResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("content", content);
		mParams.put("title", title);
		mURL = Configuration.getBookServerURL() + "book/add_feedback";
		super.request(context);
	}

}
