/*
 * Requests the app configuration: the constructor attaches a GetConfigResponse parser and request
 * builds the config-server URL before handing off to the base class.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetConfigRequest extends RequestBase {
	public GetConfigRequest() {
		super();
		mParseBase = new GetConfigResponse();
	}
	@Override
	public void request(Context context) {
		mURL = Configuration.getConfigServerURL() + "config/get_config";
		super.request(context);
	}

}
