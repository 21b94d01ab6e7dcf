/*
 * Base class for the app's pages that forwards the 101 and 102 login responses to shared Util
 * handlers.
 */
package com.velvilia.book;

import com.velvilia.book.util.Util;

/**
 * 页面基类：登录失效与完善资料的统一处理
 */
public class SystemBarActivity extends BookBaseActivity {

	/** 登录失效(101)，去登录 */
	protected void keyUnVaild() {
		Util.keyUnVaild(this);
	}

	/** 需完善资料(102)，提示后去编辑资料 */
	protected void editUserInfo(String msg) {
		Util.editUserInfo(this, msg);
	}
}
