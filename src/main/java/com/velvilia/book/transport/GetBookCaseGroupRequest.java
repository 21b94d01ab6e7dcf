/*
 * Fetches a user's bookcase groups from the book server. It sends userkey and userid to
 * book/get_bookcase_group and parses the reply with GetBookCaseGroupResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetBookCaseGroupRequest extends RequestBase {

	public String userkey;
	public String userid;

	public GetBookCaseGroupRequest() {
		mParseBase = new GetBookCaseGroupResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);
		mURL = Configuration.getBookServerURL() + "book/get_bookcase_group";
		super.request(context);
	}

}
