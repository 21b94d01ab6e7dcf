/*
 * Parses an upload reply: errorcode and errordesc come from the top-level JSON, and the attachment
 * fields are read from the nested "data" object only when the code is 0.
 */
package com.velvilia.book.transport;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadResponse extends ResponseBase
{
	public int attachID;
	public String thumbUrl;
	public String pictureUrl;
	public String relativeUrl;
	public  int width;
	public int height;
	public UploadResponse()
	{
	}
	@Override
	public boolean parse(String response)
	{
		boolean ret = false;

		// Null or empty input returns false before any field is touched, so earlier values stay.
		if (null == response)
		{
			return ret;
		}

		if (response.length() <= 0)
		{
			return ret;
		}
		try
		{
			JSONObject json = new JSONObject(response);
			mErrorCode = json.getInt("errorcode");
			mErrorDesc = json.getString("errordesc");

			if (0 == mErrorCode)
			{

				JSONObject attachdata = json.getJSONObject("data");
				attachID = attachdata.getInt("attach_id");
				thumbUrl = attachdata.getString("thumb_url");
				pictureUrl = attachdata.getString("picture_url");
				relativeUrl = attachdata.getString("relative_url");
				width = attachdata.getInt("width");
				height = attachdata.getInt("height");
			}

			// True means the JSON parsed, not that the upload succeeded; callers must still check
			// mErrorCode.
			ret = true;
		} catch (JSONException e)
		{
			ret = false;
		}

		return ret;
	}

}
