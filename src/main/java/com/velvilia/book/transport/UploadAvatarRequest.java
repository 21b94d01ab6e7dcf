/*
 * Uploads avatar bytes as a single multipart part named name to the user server. It builds its own
 * entity rather than using mParams, so isGet has no effect, and repeats the cancel, context and
 * callback steps of RequestBase so the listener gets UploadAvatarResponse the same way.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;
import com.velvilia.book.transport.http.AsyncHttpResponseHandler;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;

public class UploadAvatarRequest extends RequestBase{
	
	public byte[] data;
	public String contentType;
	public String fileName;
	
	public UploadAvatarRequest(){
		mParseBase = new UploadAvatarResponse();
	}

	@Override
	public void request(Context context)
	{
		ByteArrayBody bab = new ByteArrayBody(data, fileName);
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		reqEntity.addPart("name",bab);
		
		mURL = Configuration.getUserServerURL() + "index.php?app=json&mod=User&act=uploadAvatar";
		
		// cancel must run before mContext is replaced, since it cancels by the previous context.
		cancel();
		mContext = context;
		// contentType is passed as the request's content type; the part itself holds only the
		// bytes and fileName.
		mHttpClient.post(mContext, mURL, reqEntity, contentType, new AsyncHttpResponseHandler() {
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
