/*
 * Asks the community server to forward one dynamic. It posts userkey and dynamicid to
 * dynamic/forwarding_dynamic and parses the reply with ForwardingDynamicResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class ForwardingDynamicRequest extends RequestBase {

	public String userkey;
	public String dynamicid;

	public ForwardingDynamicRequest() {
		mParseBase = new ForwardingDynamicResponse();
	}

	@Override
	public void request(Context context) {
		mParams.put("userkey", userkey);
		mParams.put("dynamicid", dynamicid);
		mURL = Configuration.getComServerURL() + "dynamic/forwarding_dynamic";
		super.request(context);
	}

}
