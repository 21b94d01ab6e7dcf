/*
 * Holds a shared connected flag and its warning text, and checks connectivity live, returning
 * false when the system service is missing or no active network is connected.
 */
package com.velvilia.book.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetUtil {

	/** 当前是否联网，由 MainApplication 的网络变化广播更新 */
	public static boolean NET_ISCONNECT = true;

	public static final String NET_TIPS = "网络不给力，请检查网络设置";

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
