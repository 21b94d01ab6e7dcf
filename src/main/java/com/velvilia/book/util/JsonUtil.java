/*
 * Reads optional fields from a JSONObject with fallbacks: each getter returns the caller's default
 * when the key is absent or holds JSON null. If conversion fails, it prints the stack trace and
 * also returns the default, so no JSONException reaches the caller.
 */
package com.velvilia.book.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	
	public static int getJsonInt(JSONObject jo,String str,int defValue)
	{
		// The isNull check stops a JSON null from reaching getInt, where it would throw and only
		// be logged.
		if(jo.has(str) && !jo.isNull(str))
		{
			try {
				defValue = jo.getInt(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return defValue;
	}
	
	public static String getJsonString(JSONObject jo,String str,String defValue)
	{
		if(jo.has(str) && !jo.isNull(str))
		{
			try {
				defValue = jo.getString(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return defValue;
	}
	
	
	public static long getJsonLong(JSONObject jo,String str,long defValue)
	{
		if(jo.has(str) && !jo.isNull(str))
		{
			try {
				defValue = jo.getLong(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return defValue;
	}
	
	/**
	 * There is no default here: an absent, null or non-array value yields null, so callers must
	 * check for null.
	 */
	public static JSONArray getJsonArray(JSONObject jo,String str)
	{
		JSONArray jsonArray =null;
		if(jo.has(str) && !jo.isNull(str))
		{
			try {
				jsonArray = jo.getJSONArray(str);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
		
	}
	
	
}
