/*
 * Fetches one page of book lists holding a given book from the book server; request() copies the
 * fields into mParams before RequestBase sends them.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

/**
 * 获取某本书的所有书单
 */
public class GetBookListListByBookIDRequest extends RequestBase{
	public String userkey;
	public String bookid;
	public int size,page;
	
	public GetBookListListByBookIDRequest(){
		mParseBase = new GetBookListListByBoodIDResponse();
	}
	
	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("bookid", bookid);
		// Ints go out as decimal strings, so an unset size or page is sent as "0".
		mParams.put("size", String.valueOf(size));
		mParams.put("page", String.valueOf(page));
		mURL = Configuration.getBookServerURL() + "book/get_booklist_list_by_bookid";
		super.request(context);
	}
}
