/*
 * Sends a topic-deletion call: callers set userkey and topicid, then request() copies both into
 * parameters, sets the delete URL and defers to RequestBase.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class DeleteTopicRequest extends RequestBase {

	public String userkey;
	public String topicid;

	public DeleteTopicRequest() {
		mParseBase = new DeleteTopicResponse();
	}

	@Override
	public void request(Context context) {
		// Both fields must be assigned before calling request().
		mParams.put("userkey", userkey);
		mParams.put("topicid", topicid);
		mURL = Configuration.getComServerURL() + "topic/delete_topic";
		super.request(context);
	}

}
