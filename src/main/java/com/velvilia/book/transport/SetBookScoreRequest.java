/*
 * Posts a user's score for one book to book/set_book_score on the book server; scorelevel goes as
 * a decimal string with no range check, so an unset score is sent as "0".
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class SetBookScoreRequest extends RequestBase{
	public String userkey; //用户key
	public String bookid;  //书id
	public int scorelevel;  //书评分
	public SetBookScoreRequest(){
		mParseBase = new SetBookScoreResponse();
	}

	@Override
	public void request(Context context)
	{
		mParams.put("userkey", userkey);
		mParams.put("bookid", bookid);
		mParams.put("scorelevel", String.valueOf(scorelevel));
		mURL = Configuration.getBookServerURL() + "book/set_book_score";
		super.request(context);
	}
}
