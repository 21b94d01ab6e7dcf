/*
 * Renames a bookcase group on the book server. It sends userkey, groupid and groupname to
 * book/edit_bookcase_group and parses the reply with EditBookCaseGroupResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class EditBookCaseGroupRequest extends RequestBase {

	public String userkey;
	public String groupid;
	public String groupname;

	public EditBookCaseGroupRequest() {
		mParseBase = new EditBookCaseGroupResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("groupid", groupid);
		mParams.put("groupname", groupname);
		mURL = Configuration.getBookServerURL() + "book/edit_bookcase_group";
		super.request(context);
	}

}
