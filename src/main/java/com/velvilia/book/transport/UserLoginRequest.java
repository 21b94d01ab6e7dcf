/*
 * Sends a login: the constructor installs a UserLoginResponse as the parser, and request() puts
 * username and password into the params and sets the URL before handing off to the base request.
 */
package com.velvilia.book.transport;

import android.content.Context;

import com.velvilia.book.Configuration;

public class UserLoginRequest extends RequestBase {

	public String username;
	public String password;
	
	
	public UserLoginRequest()
	{
		mParseBase = new UserLoginResponse();
	}
	
	@Override
	public void request(Context context) {
		
		mParams.put("username", username);
		mParams.put("password", password);
		mURL = Configuration.getUserServerURL() +"user/user_login";
		
		super.request(context);
	}

}
