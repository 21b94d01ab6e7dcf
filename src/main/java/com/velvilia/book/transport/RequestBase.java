/*
 * Holds the shared send path for the request types here: a subclass sets mParseBase in its
 * constructor, fills mParams and mURL, then calls request. Both callbacks write into that one
 * mParseBase and hand it to the listener, so repeated calls on one request object reuse one
 * response object.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.transport.http.AsyncHttpClient;
import com.velvilia.book.transport.http.AsyncHttpResponseHandler;
import com.velvilia.book.transport.http.RequestParams;

public class RequestBase {
	/**
	 * Defaults to false, so requests are posted unless a caller switches them to GET.
	 */
	public boolean   isGet = false;
	String           mURL;
	AsyncHttpClient  mHttpClient;
	Context          mContext;
	ResponseListener mListener;
	RequestParams    mParams;
	ResponseBase     mParseBase;
	
	public RequestBase(){
		mHttpClient = AsyncHttpClient.getInstance();
		mParams     = new RequestParams();
	}
	
	public void setListener(ResponseListener listener){
		mListener = listener;
	}
	
	public void request(Context context)
	{
		// cancel runs before mContext is replaced, so it targets the context of the previous call.
		cancel();
		mContext = context;
		if (isGet){
			mHttpClient.get(mContext, mURL, mParams,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(final String content) {
							// A failed parse replaces any code the parser set with
							// ResponseErrorWrongData (3) before the listener sees it.
							if (!mParseBase.parse(content)) {
								mParseBase.mErrorCode = ResponseBase.ResponseErrorWrongData;
							}
							if (mListener != null) {
								mListener.onResponseHandle(mParseBase);
							}
						}
	
						@Override
						public void onFailure(final Throwable error) {
							// Transport failures report ResponseErrorCommUnknown (4); the
							// Throwable is not passed on.
							mParseBase.mErrorCode = ResponseBase.ResponseErrorCommUnknown;
							if (mListener != null) {
								mListener.onResponseHandle(mParseBase);
							}
						}
					});
		}else{
			mHttpClient.post(mContext, mURL, mParams,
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
						public void onFailure(final Throwable error) {
							mParseBase.mErrorCode = ResponseBase.ResponseErrorCommUnknown;
							if (mListener != null) {
								mListener.onResponseHandle(mParseBase);
							}
						}
					});
		}
	}
	
	public void cancel()
	{
		// Before the first request mContext is null, so nothing is cancelled.
		if (mContext != null)
		    mHttpClient.cancelRequests(mContext, true);
	}
}
