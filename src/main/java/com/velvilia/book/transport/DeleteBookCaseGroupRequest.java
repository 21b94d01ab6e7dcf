/*
 * Sends a user key and group id to the book server's delete_bookcase_group path, with a
 * DeleteBookCaseGroupResponse held in mParseBase.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class DeleteBookCaseGroupRequest extends RequestBase {
	public String userkey;
	public String groupid;

	public DeleteBookCaseGroupRequest() {
		mParseBase=new DeleteBookCaseGroupResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("groupid", groupid);
		mURL = Configuration.getBookServerURL() + "book/delete_bookcase_group";
		super.request(context);
	}
}
