/*
 * Checks on the community server whether a book list is collected, sending userkey and booklistid.
 * The constructor sets IsCollectBookListResponse as the parser, and request() delegates to the
 * base after filling the parameters and URL.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class IsCollectBookListRequest extends RequestBase {

	public String userkey;
	public String booklistid;
	
	public IsCollectBookListRequest(){
		mParseBase = new IsCollectBookListResponse();
	}
	
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		mParams.put("booklistid", booklistid);
		
		mURL = Configuration.getComServerURL() + "booklist/is_collect_booklist";
		
		super.request(con);
	}
}
