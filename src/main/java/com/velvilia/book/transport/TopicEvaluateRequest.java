/*
 * Posts a like or dislike for a topic to topic/topic_evaluate on the community server. Every field
 * is sent as given, and an unset type goes as "0".
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class TopicEvaluateRequest extends RequestBase{
	public String userkey; //用户key 
	public String topicid; //主题id 
	public String userid;  //userid 
	public int type;          //1 喜欢 2不喜欢
	public TopicEvaluateRequest(){
		mParseBase = new TopicEvaluateResponse();
	}

	@Override
	public void request(Context context)
	{
		mParams.put("userkey", userkey);
		mParams.put("topicid", topicid);
		mParams.put("userid", userid);
		mParams.put("type", String.valueOf(type));
		mURL = Configuration.getComServerURL() + "topic/topic_evaluate";
		super.request(context);
	}
}
