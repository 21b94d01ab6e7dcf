/*
 * Posts the full edited state of a book list to booklist/update_booklist on the community server,
 * then relies on RequestBase to send it and parse the reply into UpdateBookListResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class UpdateBookListRequest extends RequestBase{
	public String userkey;
    public String booklistid;//booklistid必选
    public String title;
    public String description;
    public int sex;
    public String labellist;
    public String booklist;
	
	public UpdateBookListRequest(){
		mParseBase = new UpdateBookListResponse();
	}

	@Override
	public void request(Context context)
	{
		mParams.put("userkey", userkey);
		mParams.put("title", title);
		mParams.put("booklistid", booklistid);
		mParams.put("description", description);
		// Every field here is put unconditionally, unlike the optional ones in other requests; an
		// unset sex is sent as "0".
		mParams.put("sex", String.valueOf(sex));
		mParams.put("labellist", labellist);
		mParams.put("booklist", booklist);
		mURL = Configuration.getComServerURL() + "booklist/update_booklist";
		super.request(context);
	}
}
