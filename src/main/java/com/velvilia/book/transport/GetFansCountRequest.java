/*
 * Requests a user's total follower count from the user server, sending the key and user id and
 * parsing the reply with GetFansCountResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

//获取粉丝总数
public class GetFansCountRequest extends RequestBase {
	/**
	 * 该请求的参数
	 */
	public String userkey;
	public String userid;
	
	public GetFansCountRequest() {
		super();
		mParseBase = new GetFansCountResponse();
	}

	@Override
	public void request(Context _context) {
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);
		

		mURL = Configuration.getUserServerURL() + "user/get_fans_count";
		super.request(_context);
	}
}
