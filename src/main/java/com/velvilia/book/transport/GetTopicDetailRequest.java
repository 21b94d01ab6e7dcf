/*
 * Builds the topic-detail request for the community server. The constructor sets
 * GetTopicDetailResponse as the parser, and request() adds userkey and topicid, sets the URL, then
 * calls the base request.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetTopicDetailRequest extends RequestBase{

	public String topicid;
	public String userkey;
	
	public GetTopicDetailRequest(){
		mParseBase = new GetTopicDetailResponse();
	}
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		mParams.put("topicid", topicid);
		
		mURL = Configuration.getComServerURL() + "topic/get_topic_detail";
		
		super.request(con);
	}

}
