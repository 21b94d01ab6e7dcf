/*
 * Sends a delete for one dynamic to the community server. It posts userkey and dynamicid to
 * dynamic/delete_dynamic and parses the reply with DeleteDynamicResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class DeleteDynamicRequest extends RequestBase {

	public String userkey;
	public String dynamicid;

	public DeleteDynamicRequest() {
		mParseBase = new DeleteDynamicResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("dynamicid", dynamicid);
		mURL = Configuration.getComServerURL() + "dynamic/delete_dynamic";
		super.request(context);
	}

}
