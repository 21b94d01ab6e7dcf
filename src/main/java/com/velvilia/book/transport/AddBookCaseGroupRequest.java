/*
 * Sends a user key and group name to the book server's add_bookcase_group path, with an
 * AddBookCaseGroupResponse set up in the constructor.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class AddBookCaseGroupRequest extends RequestBase {
	public String userkey;
	public String groupname;
	
	public AddBookCaseGroupRequest() {
		mParseBase=new AddBookCaseGroupResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("groupname", groupname);
		mURL = Configuration.getBookServerURL() + "book/add_bookcase_group";
		super.request(context);
	}

}
