/*
 * Sends a user key and book list id to the comment server's collect_booklist path, with a
 * CollectBookListResponse set up in the constructor.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class CollectBookListRequest extends RequestBase {
	public String userkey;
	public String booklistid;
	
	public CollectBookListRequest() {
		mParseBase=new CollectBookListResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("booklistid", booklistid);		
		mURL = Configuration.getComServerURL() + "booklist/collect_booklist";
		super.request(context);
	}

}
