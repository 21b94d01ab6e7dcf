/*
 * Posts a reply to a dynamic on the community server's dynamic/reply_dynamic and parses the answer
 * with DynamicReplyResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class DynamicReplyRequest extends RequestBase {

	public String userkey;
	public String dynamicid;
	public String content;
	public String dynamicreplyid;
	public int tofloor;
	public String touserid;
	public String tonickname;

	public DynamicReplyRequest() {
		mParseBase = new DynamicReplyResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("dynamicid", dynamicid);
		mParams.put("content", content);
		// dynamicreplyid, touserid and tonickname are each sent only when non-null, so with all
		// three unset the request carries just userkey, dynamicid, content and tofloor.
		if (dynamicreplyid != null) {
			mParams.put("dynamicreplyid", dynamicreplyid);
		}
		if (touserid != null) {
			mParams.put("touserid", touserid);
		}
		if (tonickname != null) {
			mParams.put("tonickname", tonickname);
		}
		// tofloor is always sent, as "0" when it was never set.
		mParams.put("tofloor", String.valueOf(tofloor));

		mURL = Configuration.getComServerURL() + "dynamic/reply_dynamic";
		super.request(context);
	}

}
