/*
 * Holds app-wide constants: a guide feature flag, broadcast action strings, storage directories
 * and date formats. The directory paths chain from the external storage root, and each ends with a
 * slash so a file name can be appended directly. All of them are computed once when the class is
 * first loaded.
 */
package com.velvilia.book.util;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Every member is static final, so the class carries no state of its own.
 */
public class Consts {

	// 导读开关
	public static final boolean GUIDE_SWITCH = false;

	// 接收广播根路径
	public static final String RECEIVE_BOOK_SHELF_ADD = "com.velvilia.book.shelf.add";
	/**
	 * Each action string shares the package prefix used by RECEIVE_BOOK_SHELF_ADD; a sender and a
	 * receiver must use the same constant for an intent to match.
	 */
	public static final String RECEIVE_BOOK_LOAD_OVER = "com.velvilia.book.load.over";
	public static final String RECEIVE_BOOK_READ_RETETION = "com.velvilia.book.read.retetion";
	public static final String RECEIVE_SHELF_GROUP_CREATE = "com.velvilia.book.shelf.group.create";
	public static final String RECEIVE_SHELF_GROUP_DELETE = "com.velvilia.book.shelf.group.delete";
	public static final String RECEIVE_SHELF_GROUP_MODIFY = "com.velvilia.book.shelf.group.modify";
	public static final String RECEIVE_SHELF_GROUP_DELETE_BOOK = "com.velvilia.book.shelf.group.delete.book";
	public static final String RECEIVE_BOOK_COMMOND_DELETE = "com.velvilia.book.commond.delete";
	public static final String RECEIVE_BOOK_COMMONDS_ADD = "com.velvilia.book.commonds.add";
	public static final String RECEIVE_SHELF_BATCH_REMOVE = "com.velvilia.book.shelf.batch.remove";
	public static final String RECEIVE_USER_INFO_DOWN = "com.velvilia.book.user.info.down";
	public static final String RECEIVE_USER_LOGIN = "com.velvilia.book.user.login";
	public static final String RECEIVE_USER_LOGOUT = "com.velvilia.book.user.logout";
	public static final String RECEIVE_USER_MODIFY = "com.velvilia.book.user.modify";
	public static final String RECEIVE_SEX_MODIFY = "com.velvilia.book.sex.modify";
	public static final String RECEIVE_BOOK_EGGS = "com.velvilia.book.eggs";
	public static final String RECEIVE_BOOK_FLOWERS = "com.velvilia.book.flowers";
	public static final String RECEIVE_BOOK_DRAW_TIPS = "com.velvilia.book.draw.tips";
	public static final String RECEIVE_CONFIG_UPDATE = "com.velvilia.book.config.update";
	public static final String RECEIVE_BOOK_READING = "com.velvilia.book.reading";
	/**
	 * The download actions form a group of related broadcasts, each with its own string so that
	 * receivers can filter them separately.
	 */
	public static final String RECEIVE_BOOK_DOWN_START = "com.velvilia.book.down.start";
	public static final String RECEIVE_BOOK_DOWN_STOP = "com.velvilia.book.down.stop";
	public static final String RECEIVE_BOOK_DOWN_DOING = "com.velvilia.book.down.doing";
	public static final String RECEIVE_BOOK_DOWN_END = "com.velvilia.book.down.end";
	public static final String RECEIVE_BOOK_DOWN_CHAPTERS = "com.velvilia.book.down.chapters";
	public static final String RECEIVE_BOOK_DOWN_START_SHLEF = "com.velvilia.book.down.start.shelf";

	// SD卡根路径
	public static final String SDCARD_PATH = Environment
			.getExternalStorageDirectory() + "/";

	// 系统目录
	public static final String BOOK_SYSTEMPATH = SDCARD_PATH
			+ "MaoYanKanShu/";

	// 相机相册目录
	public static final String CAMERA_CONFIGPATH = BOOK_SYSTEMPATH + "camera/";
	// 书籍目录
	public static final String BOOKS_CONFIGPATH = BOOK_SYSTEMPATH + "books/";
	
	/**
	 * Downloaded files go under the system directory. Like the other paths, this one is fixed at
	 * class load, so a later change of the storage root is not seen.
	 */
	public static final String BOOKS_DOWNLOADPATH = BOOK_SYSTEMPATH + "download/";
	
	/**
	 * Picture directory, kept apart from the camera directory above.
	 */
	public static final String BOOKS_PICTUREPATH = BOOK_SYSTEMPATH + "picture/";

	// 时间格式
	public static final SimpleDateFormat SDF = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	// 时间格式(月日)
	public static final SimpleDateFormat SDF_HAN_M_D = new SimpleDateFormat(
			"MM月dd日", Locale.getDefault());

}
