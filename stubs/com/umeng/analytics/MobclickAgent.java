// Stand-in for the Umeng analytics SDK's MobclickAgent (not served here): takes the calls and sends nothing anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static class UMAnalyticsConfig {
		public UMAnalyticsConfig(Context context, String appKey, String channelId) {
		}
	}

	public static void startWithConfigure(UMAnalyticsConfig config) {
	}

	public static void setSessionContinueMillis(long millis) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
