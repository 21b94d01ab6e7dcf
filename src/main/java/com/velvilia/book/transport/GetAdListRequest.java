/*
 * Requests the ad lists from the ad server's ad/get_ad_list, sending the platform parameter p as
 * android, and parses them with GetAdListResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class GetAdListRequest extends RequestBase {
	public String userkey;
	public int sex;

	public GetAdListRequest() {
		mParseBase = new GetAdListResponse();
	}

	@Override
	public void request(Context context) {
		mURL = Configuration.getAdServerURL() + "ad/get_ad_list";
		mParams.put("p", "android");
		super.request(context);
	}

}
