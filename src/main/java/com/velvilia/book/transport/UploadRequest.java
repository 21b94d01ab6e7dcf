/*
 * Uploads a file as a multipart form of text settings plus the file bytes to the user server's
 * File upload action. It bypasses mParams and isGet but repeats the cancel, context and callback
 * steps of RequestBase, so the listener receives UploadResponse.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;
import com.velvilia.book.transport.http.AsyncHttpResponseHandler;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class UploadRequest extends RequestBase{
	
	public byte[] data;
	public String contentType;
	public String fileName;
	public String attachType;
	public boolean thumb = false;
	public boolean cut = false;
	public int width;
	public int height;
	
	public UploadRequest(){
		mParseBase = new UploadResponse();
	}

	@Override
	public void request(Context context)
	{
		// Here contentType is the MIME type of the file part; the request itself is sent as
		// multipart/form-data.
		ByteArrayBody bab = new ByteArrayBody(data, contentType, fileName);
		
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// StringBody's constructor declares an encoding exception; if one is thrown, the later
		// text parts are skipped but the file still goes out.
		try {
			reqEntity.addPart("attach_type", new StringBody(attachType));
			// Flags are sent as "1" or "0", and width and height as decimal strings, so both are
			// "0" when unset.
			reqEntity.addPart("thumb", new StringBody(thumb ? "1" : "0"));
			reqEntity.addPart("width", new StringBody(String.valueOf(width)));
			reqEntity.addPart("height", new StringBody(String.valueOf(height)));
			reqEntity.addPart("cut", new StringBody(cut ? "1" : "0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The same body is added under both name and fileName, so the bytes are sent twice.
		reqEntity.addPart("name",bab);
		reqEntity.addPart("fileName", bab);
		
		mURL = Configuration.getUserServerURL() +"/index.php?app=json&mod=File&act=upload";
		
		// As in RequestBase, cancel must run before mContext is replaced.
		cancel();
		mContext = context;
		mHttpClient.post(mContext, mURL, reqEntity,"multipart/form-data",new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(final String content) {
						if (!mParseBase.parse(content)) {
							mParseBase.mErrorCode = ResponseBase.ResponseErrorWrongData;
						}
						if (mListener != null) {
							mListener.onResponseHandle(mParseBase);
						}
					}

					@Override
					public void onFailure(final Throwable error) {
						mParseBase.mErrorCode = ResponseBase.ResponseErrorCommUnknown;
						if (mListener != null) {
							mListener.onResponseHandle(mParseBase);
						}
					}
				});
		
	}

}
