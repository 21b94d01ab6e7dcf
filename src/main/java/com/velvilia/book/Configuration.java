/*
 * Holds process-wide server addresses and share text in static fields with plain getters and
 * setters. Nothing here is persisted, so values set at run time last only as long as the process.
 */
package com.velvilia.book;

/**
 * 服务器地址与分享配置
 * 配置服务器地址默认指向本机，可用系统属性 book.config.server 改写；其余地址由 config/get_config 下发
 */
public class Configuration {

	private static String configServerURL = System.getProperty("book.config.server", "http://127.0.0.1:8080/");
	/**
	 * These copy the config address once at class load. A later setConfigServerURL does not move
	 * them, so each one needs its own setter call.
	 */
	private static String userServerURL = configServerURL;
	private static String comServerURL = configServerURL;
	private static String bookServerURL = configServerURL;
	private static String chapterServerURL = configServerURL;
	private static String adServerURL = configServerURL;
	/**
	 * Empty until set; with both share values empty, the share dialog shows blank fields and
	 * copies an empty string.
	 */
	private static String shareText = "";
	private static String shareUrl = "";

	public static String getConfigServerURL() {
		return configServerURL;
	}

	public static void setConfigServerURL(String url) {
		configServerURL = url;
	}

	public static String getUserServerURL() {
		return userServerURL;
	}

	public static void setUserServerURL(String url) {
		userServerURL = url;
	}

	public static String getComServerURL() {
		return comServerURL;
	}

	public static void setComServerURL(String url) {
		comServerURL = url;
	}

	public static String getBookServerURL() {
		return bookServerURL;
	}

	public static void setBookServerURL(String url) {
		bookServerURL = url;
	}

	public static String getChapterServerURL() {
		return chapterServerURL;
	}

	public static void setChapterServerURL(String url) {
		chapterServerURL = url;
	}

	public static String getAdServerURL() {
		return adServerURL;
	}

	public static void setAdServerURL(String url) {
		adServerURL = url;
	}

	public static String getShareText() {
		return shareText;
	}

	public static void setShareText(String text) {
		shareText = text;
	}

	public static String getShareUrl() {
		return shareUrl;
	}

	public static void setShareUrl(String url) {
		shareUrl = url;
	}
}
