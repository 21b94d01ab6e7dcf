/*
 * Sends a new topic to the comment server's add_topic path: user key, title, content, section id,
 * type and vote content.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class AddTopicRequest extends RequestBase {
	public String userkey;
	public String title;
	public String content;
	public int sectionid;
	public int type;
	public String votecontent;
	
	public AddTopicRequest() {
		mParseBase=new AddTopicResponse();
	}
	
	@Override
	public void request(Context context) {	
		mParams.put("userkey", userkey);
		mParams.put("title", title);
		mParams.put("content", content);
		// Section id and type are ints turned into strings; left unset, both are sent as "0".
		mParams.put("sectionid", String.valueOf(sectionid));
		mParams.put("type", String.valueOf(type));
		mParams.put("votecontent", votecontent);
		mURL = Configuration.getComServerURL() + "topic/add_topic";
		super.request(context);
	}

}
