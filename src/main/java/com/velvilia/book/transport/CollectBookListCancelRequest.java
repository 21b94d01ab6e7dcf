/*
 * Sends a user key and book list id to the comment server's collect_booklist_cancel path, with a
 * CollectBookListCancelResponse held in mParseBase.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class CollectBookListCancelRequest extends RequestBase {
	public String userkey;
	public String booklistid;
	
	public CollectBookListCancelRequest() {
		mParseBase=new CollectBookListCancelResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("booklistid", booklistid);		
		mURL = Configuration.getComServerURL() + "booklist/collect_booklist_cancel";
		super.request(context);
	}

}
