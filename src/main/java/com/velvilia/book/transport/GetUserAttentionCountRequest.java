/*
 * Asks the user server for a user's attention count. The caller sets userkey and userid, then
 * request() puts both into mParams, sets the URL and hands off to the base class.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetUserAttentionCountRequest extends RequestBase{

	public String userkey;
	public String userid;
	
	public GetUserAttentionCountRequest(){
		mParseBase = new GetUserAttentionCountResponse();
	}
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);
		
		mURL = Configuration.getUserServerURL() + "user/get_attention_count";
		
		super.request(con);
	}

}
