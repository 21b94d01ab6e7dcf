/*
 * Requests hot comments for one book from the community server, sending userkey and bookid and
 * parsing the reply with GetHotBookCommentListResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetHotBookCommentListRequest extends RequestBase {
	public String userkey;
	public String bookid;
	public GetHotBookCommentListRequest() {
		super();
		mParseBase = new GetHotBookCommentListResponse();
	}
	@Override
	public void request(Context _context) {
		mParams.put("userkey", userkey);
		mParams.put("bookid", bookid);
		mURL = Configuration.getComServerURL() + "bookcomment/get_hot_bookcomment_list";
		super.request(_context);
	}

}
