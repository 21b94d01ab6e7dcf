/*
 * Parses the configuration reply into public string fields for server endpoints, version bounds,
 * download link, app keys and share text. Unlike the other responses it reads no success flag:
 * once the text is non-empty and valid JSON, every field is filled and the parse succeeds.
 */
package com.velvilia.book.transport;

import com.velvilia.book.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConfigResponse extends ResponseBase{
	public String userapi;
	public String comapi;
	public String bookapi;
	public String chapterapi;
	public String adapi;
	public String configapi;
	public String min_android_version;
	public String max_android_version;
	public String android_download;
	
	public String appkey_umeng_android;
	public String channelid_umeng_android;
	public String share_text;
	public String share_url;
	
	@Override
	public boolean parse(String _sRecvData) {
		if(_sRecvData == null || _sRecvData.length() <= 0){
			return false;
		}
		
		try {
			// Set to 1 before parsing, so any reply that parses counts as a success whatever its
			// content.
			mErrorCode = 1;
			JSONObject jsonObject = new JSONObject(_sRecvData);
			// Fields given null as fallback (the endpoints, download link and app key) may be null
			// after parsing; the rest fall back to an empty string.
			userapi = JsonUtil.getJsonString(jsonObject, "userapi", null);
			comapi = JsonUtil.getJsonString(jsonObject, "comapi", null);
			bookapi = JsonUtil.getJsonString(jsonObject, "bookapi", null);
			chapterapi = JsonUtil.getJsonString(jsonObject, "chapterapi", null);
			adapi = JsonUtil.getJsonString(jsonObject, "adapi", null);
			configapi = JsonUtil.getJsonString(jsonObject, "configapi", null);
			min_android_version = JsonUtil.getJsonString(jsonObject, "min_android_version", "");
			max_android_version = JsonUtil.getJsonString(jsonObject, "max_android_version", "");
			android_download = JsonUtil.getJsonString(jsonObject, "android_download", null);
			appkey_umeng_android = JsonUtil.getJsonString(jsonObject, "appkey_umeng_android", null);
			channelid_umeng_android = JsonUtil.getJsonString(jsonObject, "channelid_umeng_android", "");
			share_text = JsonUtil.getJsonString(jsonObject, "share_text", "");
			share_url = JsonUtil.getJsonString(jsonObject, "share_url", "");
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
}
