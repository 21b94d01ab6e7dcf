/*
 * Fetches a page of the ranking list from the book server by sex and order; the constructor also
 * links the parser back to this request.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

/**
 * 获取排行榜书籍列表接口
 */
public class GetBookTopListRequest extends RequestBase {
	public String userkey;
	public int sex;
	/**
	 * Each is sent as a string, so an unset one goes out as "0".
	 */
	public int order, page, size;

	public GetBookTopListRequest() {
		mParseBase = new GetBookTopListResponse();
		mParseBase.requestBase = this;
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("order", String.valueOf(order));
		mParams.put("sex", String.valueOf(sex));
		mParams.put("page", String.valueOf(page));
		mParams.put("size", String.valueOf(size));
		mURL =  Configuration.getBookServerURL() + "book/get_book_top_list";
		super.request(context);
	}
}
