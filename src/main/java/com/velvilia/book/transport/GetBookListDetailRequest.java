/*
 * Posts a user key and book list id to the common server's book list detail endpoint and lets
 * RequestBase send them.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

/**
 * 获取书单信息
 */
public class GetBookListDetailRequest extends RequestBase{
	public String userkey;
	public String booklistid;
	
	public GetBookListDetailRequest(){
		// The parser is set in the constructor, so it is in place before request() runs.
		mParseBase = new GetBookListDetailResponse();
	}
	
	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("booklistid", booklistid);
		mURL = Configuration.getComServerURL() + "booklist/get_booklist_detail";
		super.request(context);
	}
}
