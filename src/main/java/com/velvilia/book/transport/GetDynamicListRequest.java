/*
 * Requests a page of dynamic posts for a user from the community server, sending the public fields
 * as string parameters and parsing the reply with GetDynamicListResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetDynamicListRequest extends RequestBase {
	/**
	 * 该请求的参数
	 */
	public String userkey;
	public String userid;
	public int page;
	public int size;
	public int order;


	public GetDynamicListRequest() {
		super();
		mParseBase = new GetDynamicListResponse();
	}

	@Override
	public void request(Context _context) {
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);
		// Int fields go out as decimal strings, so unset ones are sent as "0".
		mParams.put("page", String.valueOf(page));
		mParams.put("size", String.valueOf(size));
		mParams.put("order", String.valueOf(order));

		mURL = Configuration.getComServerURL() + "dynamic/get_dynamic_list";
		super.request(_context);
	}
}
