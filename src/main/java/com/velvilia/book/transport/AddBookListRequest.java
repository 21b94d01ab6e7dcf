/*
 * Sends a new book list to the comment server's add_booklist path: title, description, label list,
 * book list and a sex flag, along with the user key.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class AddBookListRequest extends RequestBase {
	public String userkey;
	public String title;
	public String description;
	public int sex;
	public String labellist;
	public String booklist;
	
	public AddBookListRequest() {
		mParseBase=new AddBookListResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("title", title);
		// The int sex is sent as text, so an unset field goes out as "0".
		mParams.put("sex", String.valueOf(sex));		
		mParams.put("description", description);
		mParams.put("labellist", labellist);
		mParams.put("booklist", booklist);
		mURL = Configuration.getComServerURL() + "booklist/add_booklist";
		super.request(context);
	}

}
