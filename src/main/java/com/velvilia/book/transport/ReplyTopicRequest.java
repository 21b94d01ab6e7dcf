/*
 * Builds the form for replying to a topic and hands it to RequestBase.request, which posts it and
 * parses the reply into the ReplyTopicResponse set in the constructor.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class ReplyTopicRequest extends RequestBase{
	public String userkey;             //用户key 
	public String topicid;         //要评论的主题的id 
	public String content;       //评论的内容 
	public String topicreplyid;        //回复的评论id
	public String touserid;        //最初评论的用户id 
	public String tonickname;      //最初评论的用户昵称
	public int tofloor;         //最初评论的楼层. 

	public ReplyTopicRequest(){
		mParseBase = new ReplyTopicResponse();
	}

	@Override
	public void request(Context context)
	{
		mParams.put("userkey", userkey);
		mParams.put("topicid", topicid);
		mParams.put("content", content);
		// The reply-target fields are optional; each is sent only when set, so a plain reply to
		// the topic carries none of them.
		if (topicreplyid != null)
			mParams.put("topicreplyid", topicreplyid);
		if (touserid != null)
			mParams.put("touserid", touserid);
		if (tonickname != null)
			mParams.put("tonickname", tonickname);
	    // tofloor defaults to 0 and is left out unless above zero; a floor of 3 is sent as "3".
	    if (tofloor > 0 )
	    	mParams.put("tofloor", String.valueOf(tofloor));
		mURL = Configuration.getComServerURL() + "topic/reply_topic";
		super.request(context);
	}
}
