/*
 * Posts an evaluation of one dynamic to the community server's dynamic/dynamic_evaluate, sending
 * userkey, dynamicid, userid and type, and parses the reply with DynamicEvaluateResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class DynamicEvaluateRequest extends RequestBase {

	public String userkey;
	public String dynamicid;
	public String userid;
	public int type;

	public DynamicEvaluateRequest() {
		mParseBase = new DynamicEvaluateResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("dynamicid", dynamicid);
		mParams.put("userid", userid);
		// type is an int, so it is sent as decimal text: 2 becomes "2", and an unset type goes as
		// "0".
		mParams.put("type", String.valueOf(type));
		mURL = Configuration.getComServerURL() + "dynamic/dynamic_evaluate";
		super.request(context);
	}

}
