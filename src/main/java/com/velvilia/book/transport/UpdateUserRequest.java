/*
 * Sends a user's key, nickname, sex and optional image as a multipart POST to the user server's
 * "user/update_user" path. All fields must be set before request is called. request builds the
 * body, cancels any earlier call and then posts. The handler maps parse failures and transport
 * failures to fixed error codes before notifying the listener.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;
import com.velvilia.book.transport.http.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;

public class UpdateUserRequest extends RequestBase{
	public String userkey;
	public String nickname;
	public int sex;
	public byte[] data;
	public String contentType;
	public String fileName;
	/**
	 * The fixed boundary is used by both the builder and the Content-Type header, so the two must
	 * stay identical for the server to split the parts.
	 */
	private String boundary = "lqLlU7c3FlT3j1oVNdj75_o_tnj5hjgbQeWTv";
	
	public UpdateUserRequest(){
		mParseBase = new UpdateUserResponse();
	}

	@Override
	public void request(Context context)
	{
		MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
		HttpEntity              reqEntity;
		
		multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			multipartEntityBuilder.setBoundary(boundary);
			multipartEntityBuilder.addTextBody("userkey", userkey);
			ContentType conType = ContentType.create("text/plain", "UTF-8");
			// The nickname is given an explicit UTF-8 charset, unlike the other text fields.
			StringBody stringBody = new StringBody(nickname, conType);
			multipartEntityBuilder.addPart("nickname", stringBody);
			multipartEntityBuilder.addTextBody("sex", String.valueOf(sex));
			// The image part is added only when bytes exist, and it then uses contentType and
			// fileName.
			if (data != null)
				multipartEntityBuilder.addBinaryBody("imagefile", data,ContentType.create(contentType),fileName);
		} catch (Exception ex) {
			// A failure while adding parts is only logged. The body is still built and sent with
			// the parts added so far.
			ex.printStackTrace();
		}
		reqEntity = multipartEntityBuilder.build(); 
		mURL = Configuration.getUserServerURL() + "user/update_user";
		
		cancel();
		mContext = context;
		mHttpClient.post(mContext, mURL, reqEntity, "multipart/form-data;charset=utf-8;boundary="+boundary,
				new AsyncHttpResponseHandler() {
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
					public void onFailure(final Throwable error, String content) {
						mParseBase.parse(content);
						// Any message parsed from the failure body is kept, but the code is always
						// forced to the communication error.
						mParseBase.mErrorCode = ResponseBase.ResponseErrorCommUnknown;
						if (mListener != null) {
							mListener.onResponseHandle(mParseBase);
						}
					}
				});
		
	}

}
