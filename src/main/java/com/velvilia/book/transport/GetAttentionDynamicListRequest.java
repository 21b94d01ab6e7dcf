/*
 * Fetches one page of dynamics from followed users. It sends userkey, page, size and order to
 * dynamic/get_attention_dynamic_list and parses the reply with GetAttentionDynamicListResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetAttentionDynamicListRequest extends RequestBase {
	public String userkey;
	public int page;
	public int size;
	public int order;

	public GetAttentionDynamicListRequest() {
		mParseBase = new GetAttentionDynamicListResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		// page, size and order are ints sent as decimal text, so any that are unset go as "0".
		mParams.put("page", String.valueOf(page));
		mParams.put("size", String.valueOf(size));
		mParams.put("order", String.valueOf(order));
		mURL = Configuration.getComServerURL() + "dynamic/get_attention_dynamic_list";
		super.request(context);
	}

}
