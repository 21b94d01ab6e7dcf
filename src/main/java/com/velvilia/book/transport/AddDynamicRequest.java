/*
 * Posts a dynamic entry to the comment server's add_dynamic path: user key, user id, title and
 * content, with an AddDynamicResponse paired in the constructor.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class AddDynamicRequest extends RequestBase {
	public String userkey;
	public String userid;
	public String title;
	public String content;
	
	public AddDynamicRequest() {
		mParseBase=new AddDynamicResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);
		mParams.put("title", title);
		mParams.put("content", content);
		mURL = Configuration.getComServerURL() + "dynamic/add_dynamic";
		super.request(context);
	}

}
