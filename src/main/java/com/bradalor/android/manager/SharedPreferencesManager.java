/*
 * Wraps the default SharedPreferences in an enum singleton that holds one shared Editor. init must
 * run before any other method, because both fields stay null until then. isFirstOffline returns
 * true only on its first call and stores false in that call. The move-file flag reads true until
 * setNeedMoveFile stores a value.
 */
package com.bradalor.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 该类提供公共接口统一管理SharedPreferences
 */
public enum SharedPreferencesManager {
	INSTANCE;
	
	private static final String KEY_FIRST_OFFLINE = "KEY_FIRST_OFFLINE";
	private static final String KEY_MOVEFILE_FLAG = "KEY_MOVEFILE_FLAG";
	private SharedPreferences sharedPreference;
	private SharedPreferences.Editor editor;

	public static SharedPreferencesManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Clears every key in the default preferences, not only the two keys defined here.
	 */
	public void clearAllCache() {
		editor.clear();
		editor.commit();
	}

	public void init(Context app) {
		sharedPreference = PreferenceManager.getDefaultSharedPreferences(app);
		editor = sharedPreference.edit();
	}

	public boolean isFirstOffline() {
		boolean isFirst = sharedPreference.getBoolean(KEY_FIRST_OFFLINE, true);
		if (isFirst) {
			editor.putBoolean(KEY_FIRST_OFFLINE, false);
			editor.commit();
		}
		return isFirst;
	}

	public boolean isNeedMoveFile() {
		return sharedPreference.getBoolean(KEY_MOVEFILE_FLAG, true);
	}

	public void setNeedMoveFile(boolean flag) {
		editor.putBoolean(KEY_MOVEFILE_FLAG, flag);
		editor.commit();
	}
}
