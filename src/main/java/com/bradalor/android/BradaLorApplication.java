package com.bradalor.android;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.bradalor.android.model.DaoMaster;
import com.bradalor.android.model.DaoSession;

/**
 * The application: holds the one session over the local trip database.
 */
public class BradaLorApplication extends Application {

	private static final String DB_NAME = "bradalor-db";

	private DaoSession mDaoSession;

	/**
	 * The session over the local database, opened on first use and kept for the process.
	 */
	public synchronized DaoSession getDaoSession() {
		if (mDaoSession == null) {
			SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, DB_NAME, null).getWritableDatabase();
			mDaoSession = new DaoMaster(db).newSession();
		}
		return mDaoSession;
	}

	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
}
