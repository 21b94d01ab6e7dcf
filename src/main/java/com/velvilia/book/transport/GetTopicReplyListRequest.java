/*
 * Builds a paged reply-list query for one topic on the community server, parsed by
 * GetTopicReplyListResponse. request() reads the fields only when called, so set them before
 * calling it.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetTopicReplyListRequest extends RequestBase {

	public String userkey;
	public String topicid;
	public int size;
	public int page;
	
	public GetTopicReplyListRequest(){
		mParseBase = new GetTopicReplyListResponse();
	}
	
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		mParams.put("topicid", topicid);
		// size and page go as decimal text, so page 2 becomes "2".
		mParams.put("size", String.valueOf(size));
		mParams.put("page", String.valueOf(page));
		
		mURL = Configuration.getComServerURL() + "topic/get_topic_reply_list";
		
		super.request(con);
	}


}
