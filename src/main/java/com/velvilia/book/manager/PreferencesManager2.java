/*
 * Wraps one private SharedPreferences file, SHARED_PREFERENCES_NAME2 by default, behind a lazily
 * created shared instance. Each setter and getter builds its key as category + "_" + title, and
 * each setter commits its own edit.
 */
package com.velvilia.book.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储类
 */
public class PreferencesManager2 {

	public static final String SHARED_PREFERENCES_NAME = "SHARED_PREFERENCES_NAME2";

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static PreferencesManager2 preferencesManager = null;

	private SharedPreferences sharedPreferences;

	private PreferencesManager2(Context context) {
		this(context, SHARED_PREFERENCES_NAME);
	}

	/**
	 * Protected so a subclass can point at another preferences file; MODE_PRIVATE makes the file
	 * accessible only to this app.
	 */
	protected PreferencesManager2(Context context, String name) {
		sharedPreferences = context.getSharedPreferences(
				name, Context.MODE_PRIVATE);
	}

	/**
	 * Only the context from the first call opens the file; contexts passed later are ignored
	 * because the instance already exists.
	 */
	public static PreferencesManager2 getInstance(Context context) {
		if (preferencesManager == null) {
			preferencesManager = new PreferencesManager2(context);
		}

		return preferencesManager;
	}

	/**
	 * 保存boolean值
	 */
	public void setBooleanValue(String category, String title, boolean value) {

		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		// Keys join category and title with an underscore, so ("reader", "night") becomes
		// "reader_night", and ("a_b", "c") and ("a", "b_c") map to the same entry.
		sharedata.putBoolean(category + "_" + title, value);
		// commit writes to storage synchronously on the calling thread before returning.
		sharedata.commit();
	}

	/**
	 * 获取boolean的值
	 */
	public boolean getBooleanValue(String category, String title,boolean def) {

		// Reading a key that was stored with a different type makes SharedPreferences throw
		// ClassCastException.
		return sharedPreferences.getBoolean(category + "_" + title, def);
	}
	
	/**
	 * 保存String值
	 */
	public void setStringValue(String category, String title, String value) {

		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putString(category + "_" + title, value);
		sharedata.commit();
	}

	/**
	 * 获取String的值
	 */
	public String getStringValue(String category, String title,String def) {

		return sharedPreferences.getString(category + "_" + title, def);
	}

	/**
	 * 保存int值
	 */
	public void setIntValue(String category, String title, int value) {

		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putInt(category + "_" + title, value);
		sharedata.commit();
	}

	/**
	 * 获取int值，默认0
	 */
	public int getIntValue(String category, String title) {

		// Returns 0 when no entry exists, so a stored 0 and a missing key look the same to the
		// caller.
		return sharedPreferences.getInt(category + "_" + title, 0);
	}
	
	
	/**
	 * 获取int值
	 */
	public int getIntValue(String category, String title,int def) {

		return sharedPreferences.getInt(category + "_" + title, def);
	}

	/**
	 * 保存long类型的值
	 */
	public void setLongValue(String category, String title, long value) {

		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putLong(category + "_" + title, value);
		sharedata.commit();
	}

	/**
	 * 获取long类型的值，默认-1
	 */
	public long getLongValue(String category, String title) {

		// Returns -1 when no entry exists.
		return sharedPreferences.getLong(category + "_" + title, -1L);
	}
	
	/**
	 * 保存float类型的值
	 */
	public void setFloatValue(String category, String title, float value) {

		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putFloat(category + "_" + title, value);
		sharedata.commit();
	}

	/**
	 * 获取float类型的值
	 */
	public float getFloatValue(String category, String title, float defValue) {

		return sharedPreferences.getFloat(category + "_" + title, defValue);
	}
	
	
	/**
	 * Removes every entry in this file, across all categories, and commits at once.
	 */
	public void clear() {
		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.clear();
		sharedata.commit();
	}
	
}
