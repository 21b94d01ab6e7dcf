/*
 * Posts a follow or unfollow of one user to user/set_attention on the user server; attention is
 * sent as its decimal string, so 1 becomes "1".
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class SetAttentionRequest extends RequestBase{
	public String userkey; //用户key 
	public String userid;  //被关注的用户id 
	public int attention; //关注 1 取消关注 0 

	public SetAttentionRequest(){
		mParseBase = new SetAttentionResponse();
	}

	@Override
	public void request(Context context)
	{
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);
		mParams.put("attention", String.valueOf(attention));
		mURL = Configuration.getUserServerURL() + "user/set_attention";
		super.request(context);
	}
}
