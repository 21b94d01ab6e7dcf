/*
 * Carries the outcome of one call: subclasses override parse to fill mErrorCode and mErrorDesc
 * from the reply text, and the helpers below compare mErrorCode with these constants.
 */
package com.velvilia.book.transport;

public class ResponseBase {
	public static final int ResponseErrorNone  = 1;
	public static final int ResponseErrorServerUnknown = 2;
	public static final int ResponseErrorWrongData     = 3;
	public static final int ResponseErrorCommUnknown   = 4;
	public static final int ResponseErrorKeyUnValid    = 101;
	public static final int ResponseErrorEditUserInfo  = 102;
	
	public RequestBase requestBase;
	
	public int mErrorCode;
	public String mErrorDesc;

	/**
	 * mErrorCode starts at 0, so a response that was never parsed or set reports failure here.
	 */
	public boolean isSuccess() {
		return ResponseBase.ResponseErrorNone == mErrorCode;
	}

	public String getErrorDesc(){
    	return mErrorDesc;
    }
	
	
	public boolean parse(String content)
	{
		return true;
	}
	
	public boolean isKeyUnValid(){
		return ResponseErrorKeyUnValid == mErrorCode;
	}
	
	public boolean isEditUserInfo(){
		return ResponseErrorEditUserInfo == mErrorCode;
	}
}
