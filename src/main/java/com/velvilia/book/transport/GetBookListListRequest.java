/*
 * Requests a page of book lists from the common server; request() puts the user key, the user id
 * and four int fields into mParams as strings, then RequestBase sends them.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

/**
 * 获取书单列表
 */
public class GetBookListListRequest extends RequestBase{
	public String userkey;
	public String userid;
	/**
	 * All four default to 0 and are sent as "0" if left unset.
	 */
	public int good,order,size,page;
	
	public GetBookListListRequest(){
		mParseBase = new GetBookListListResponse();
	}
	
	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);
		mParams.put("good", String.valueOf(good));
		mParams.put("order", String.valueOf(order));
		mParams.put("size", String.valueOf(size));
		mParams.put("page", String.valueOf(page));
		mURL = Configuration.getComServerURL() + "booklist/get_booklist_list";
		super.request(context);
	}
}
