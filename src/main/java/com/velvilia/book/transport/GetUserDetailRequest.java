/*
 * Fetches user details from the user server, sending only userkey. The constructor sets
 * GetUserDetailResponse as the parser.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetUserDetailRequest extends RequestBase{

	public String userkey;
	
	public GetUserDetailRequest(){
		mParseBase = new GetUserDetailResponse();
	}
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		
		mURL = Configuration.getUserServerURL() + "user/get_user";
		
		super.request(con);
	}
}
