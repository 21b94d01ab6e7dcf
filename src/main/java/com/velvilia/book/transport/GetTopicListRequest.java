/*
 * Builds a paged topic-list query for the community server, parsed by GetTopicListResponse.
 * request() copies the public fields into mParams and sets mURL before the base request runs, so
 * the fields must be set beforehand.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetTopicListRequest extends RequestBase{

	public String userkey;
	public String userid;
	public int good;
	public int order;
	public int size;
	public int page;
	public int sectionid;
	
	public GetTopicListRequest(){
		mParseBase = new GetTopicListResponse();
	}
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		mParams.put("userid", userid);
		// good, order, size and page are always sent as decimal text, even when left at their
		// default 0.
		mParams.put("good", String.valueOf(good));
		mParams.put("order", String.valueOf(order));
		mParams.put("size", String.valueOf(size));
		mParams.put("page", String.valueOf(page));
		
		// 0 means no section filter, so it is omitted; sectionid 5 adds "5".
		if(sectionid != 0){
			mParams.put("sectionid", String.valueOf(sectionid));
		}
		
		mURL = Configuration.getComServerURL() + "topic/get_topic_list";
		
		super.request(con);
	}

}
