package com.velvilia.book.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储类（用户与设置，AppData.clear() 不清除）
 */
public class PreferencesManager {

	public static final String SHARED_PREFERENCES_NAME = "SHARED_PREFERENCES_NAME";

	private static PreferencesManager preferencesManager = null;

	private SharedPreferences sharedPreferences;

	private PreferencesManager(Context context) {
		sharedPreferences = context.getSharedPreferences(
				SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static PreferencesManager getInstance(Context context) {
		if (preferencesManager == null) {
			preferencesManager = new PreferencesManager(context);
		}

		return preferencesManager;
	}

	/**
	 * 保存boolean值
	 */
	public void setBooleanValue(String category, String title, boolean value) {

		SharedPreferences.Editor sharedata = sharedPreferences.edit();
		sharedata.putBoolean(category + "_" + title, value);
		sharedata.commit();
	}

	/**
	 * 获取boolean的值
	 */
	public boolean getBooleanValue(String category, String title,boolean def) {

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
	 * 获取int值
	 */
	public int getIntValue(String category, String title,int def) {

		return sharedPreferences.getInt(category + "_" + title, def);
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
}
