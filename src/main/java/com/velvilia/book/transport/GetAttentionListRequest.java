/*
 * Fetches one page of the users a given user follows. It sends userkey, userid, page and size to
 * the user server's user/get_attention_list and parses the reply with GetAttentionListResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetAttentionListRequest extends RequestBase {

	public String userkey;
	public String userid;
	public int page;
	public int size;

	public GetAttentionListRequest() {
		mParseBase = new GetAttentionListResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);
		mParams.put("page", String.valueOf(page));
		mParams.put("size", String.valueOf(size));
		mURL = Configuration.getUserServerURL() + "user/get_attention_list";
		super.request(context);
	}

}
