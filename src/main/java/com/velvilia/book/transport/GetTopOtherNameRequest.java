/*
 * Builds the top other-name request for the book server. The constructor attaches
 * GetTopOtherNameResponse as the parser, and request() fills the parameters and URL before
 * delegating to the base class.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetTopOtherNameRequest extends RequestBase {

	public String userkey;
	public int sex;
	
	public GetTopOtherNameRequest(){
		mParseBase = new GetTopOtherNameResponse();
	}
	
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		// sex is always sent as decimal text, so the default 0 is sent as "0" and never left out.
		mParams.put("sex", String.valueOf(sex));
		
		mURL = Configuration.getBookServerURL() + "book/get_book_top_other_name";
		
		super.request(con);
	}


}
