/*
 * Posts a report on a topic, or on one reply within it when topicreplyid is set, through the
 * shared send and parse flow of RequestBase.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class ReportTopicRequest extends RequestBase{
	public String userkey;         //用户key 
	public String topicid;         //健全的主题id 
	public String content;         //健全内容 
	public String topicreplyid;    //健全的评论id
    
	public ReportTopicRequest(){
		mParseBase = new ReportTopicResponse();
	}

	@Override
	public void request(Context context)
	{
		mParams.put("userkey", userkey);
		mParams.put("topicid", topicid);
		mParams.put("content", content);
		if (topicreplyid != null)
			mParams.put("topicreplyid", topicreplyid);
	    
		// The URL is set after the params and before super.request, which reads both.
		mURL = Configuration.getComServerURL() + "topic/report_topic";
		super.request(context);
	}
}
