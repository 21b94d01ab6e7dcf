/*
 * Reports an error in a chapter to the chapter server. The caller fills the user, book, chapter
 * and content fields, and request() copies all five into mParams, sets the URL, then calls the
 * base request. PostChapterErrorResponse parses the answer.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class PostChapterErrorRequest extends RequestBase {

	public String userkey;
	public String bookid;
	public String chapterid;
	public String chaptername;
	public String content;
	public PostChapterErrorRequest(){
		mParseBase = new PostChapterErrorResponse();
	}
	
	@Override
	public void request(Context con) {
		mParams.put("userkey", userkey);
		mParams.put("bookid", bookid);
		mParams.put("chapterid", chapterid);
		mParams.put("chaptername", chaptername);
		mParams.put("content", content);
		
		mURL = Configuration.getChapterServerURL() + "chapter/post_chapter_error";
		
		super.request(con);
	}


}
