/*
 * Posts a reply to a book comment on the community server, parsed by ReplyBookCommendResponse.
 * userkey, bookcommentid and content are always sent; the reply-target fields are sent only when
 * set.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class ReplyBookCommendRequest extends RequestBase {

	public String userkey;
	public String bookcommentid;
	public String bookcommentreplyid;
	public String content;
	public String touserid;
	public String tonickname;
	public int tofloor;
	
	public ReplyBookCommendRequest(){
		mParseBase = new ReplyBookCommendResponse();
	}
	
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		mParams.put("bookcommentid", bookcommentid);
		mParams.put("content", content);
		// Each optional string is added only when it is not null, so with all three null just the
		// three required keys are sent.
		if(bookcommentreplyid != null){
			mParams.put("bookcommentreplyid", bookcommentreplyid);
		}
		if(touserid != null){
			mParams.put("touserid", touserid);
		}
		if(tonickname != null){
			mParams.put("tonickname", tonickname);
		}
		// tofloor treats 0 as unset: 0 or any negative value is omitted, while 3 is sent as "3".
		if(tofloor > 0){
			mParams.put("tofloor", String.valueOf(tofloor));
		}
		
		mURL = Configuration.getComServerURL() + "bookcomment/reply_bookcomment";
		
		super.request(con);
	}
}
