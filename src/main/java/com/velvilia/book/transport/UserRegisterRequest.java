/*
 * Sends a registration: the constructor sets UserRegisterResponse as the parser, and request()
 * copies username, password and email into the params and builds the URL before calling the base
 * request.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class UserRegisterRequest extends RequestBase {

	public String username;
	public String password;
	public String email;
	
	public UserRegisterRequest()
	{
		mParseBase = new UserRegisterResponse();
	}
	
	@Override
	public void request(Context context) {
		
		mParams.put("username", username);
		mParams.put("password", password);
		mParams.put("email", email);
		
		mURL = Configuration.getUserServerURL() + "user/user_register";
			
		super.request(context);
	}

}
