/*
 * Loads a book's chapter list by GET from the chapter server; no params are set, so userkey is
 * never sent.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

/**
 * 章节列表
 */
public class GetChapterListRequest extends RequestBase {
	public String userkey;
	public String bookid;

	public GetChapterListRequest() {
		mParseBase = new GetChapterListResponse();
	}

	@Override
	public void request(Context context) {
		// For bookid "42" the URL ends in "chapter/dir42.html"; a null bookid gives
		// "dirnull.html".
		mURL = Configuration.getChapterServerURL() + String.format("chapter/dir%s.html", bookid);
		isGet = true;
		super.request(context);
	}

}
