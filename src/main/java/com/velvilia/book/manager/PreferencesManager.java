/*
 * Lazily created, process-wide preferences store under the name SHARED_PREFERENCES_NAME, with all
 * reading and writing inherited from PreferencesManager2.
 */
package com.velvilia.book.manager;

import android.content.Context;

/**
 * 本地存储类（用户与设置，AppData.clear() 不清除）
 */
public class PreferencesManager extends PreferencesManager2 {

	public static final String SHARED_PREFERENCES_NAME = "SHARED_PREFERENCES_NAME";

	private static PreferencesManager preferencesManager = null;

	private PreferencesManager(Context context) {
		super(context, SHARED_PREFERENCES_NAME);
	}

	/**
	 * Only the first call's context reaches the constructor; contexts passed on later calls are
	 * ignored.
	 */
	public static PreferencesManager getInstance(Context context) {
		if (preferencesManager == null) {
			preferencesManager = new PreferencesManager(context);
		}

		return preferencesManager;
	}
}
