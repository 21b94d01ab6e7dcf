/*
 * Posts a report on a book comment to bookcomment/report_bookcomment on the community server,
 * optionally naming one reply within it, and relies on RequestBase to send and parse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class ReportBookCommendRequest extends RequestBase{
	public String userkey;             //用户key 
	public String bookcommentid;         //要评论的评论的id 
	public String content;       //评论的内容 
	public String bookcommentreplyid;        //回复的评论id

	public ReportBookCommendRequest(){
		mParseBase = new ReportBookCommendResponse();
	}

	@Override
	public void request(Context context)
	{
		mParams.put("userkey", userkey);
		mParams.put("bookcommentid", bookcommentid);
		mParams.put("content", content);
		// With bookcommentreplyid left null, the report targets the comment itself.
		if (bookcommentreplyid != null)
			mParams.put("bookcommentreplyid", bookcommentreplyid);
	    
		mURL = Configuration.getComServerURL() + "bookcomment/report_bookcomment";
		super.request(context);
	}
}
