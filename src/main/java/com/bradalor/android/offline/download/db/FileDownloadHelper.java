/*
 * Opens one SQLite database holding three tables: a request URL cache, download tasks and image
 * records, with every column TEXT apart from the integer _id key. One shared instance is handed
 * out by getInstance. Its read and write accessors return null instead of throwing when the
 * database cannot be opened, so callers must test the result. Raising the version drops every
 * table and rebuilds the empty schema.
 */
package com.bradalor.android.offline.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * db帮助 + 单例
 */
public class FileDownloadHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "cyjcache.db";
	private static final int DATABASE_VERSION = 1;
	static final String TAG = "FileDownloadHelper";
	//请求url缓存表
	public static final String TABLE_URL_CACHE = "urlcache";
	//下载表
	public static final String TABLE_DOWNLOAD= "download";
	//图片表
	public static final String TABLE_IMAGE="image";
	
	private static FileDownloadHelper helper=null;

	
	//构造函数
	private FileDownloadHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	 
	//获取实例
	static public FileDownloadHelper getInstance(Context context) {
		synchronized(FileDownloadHelper.class) {
			if (helper == null) {
				// Keeps the application context rather than the caller's, because the single
				// instance lives as long as the process.
				helper = new FileDownloadHelper(context.getApplicationContext());
			}
			return helper;
		}
	}
	
	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = null;
		try {
			// A SQLiteException is swallowed and null is returned, so any caller that uses the
			// result must check it first.
			db = super.getReadableDatabase();
		}
		catch (SQLiteException e) {
			db = null;
		}
		return db;
	}
	
	@Override
	public SQLiteDatabase getWritableDatabase() {
		SQLiteDatabase db = null;
		try {
			db = super.getWritableDatabase();
		}
		catch (SQLiteException e) {
			db = null;
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table "
				+ TABLE_URL_CACHE
				+ " (_id integer primary key, "
				+ CacheObjectData.KEY_OWNER_ID + " TEXT, "
				+ CacheObjectData.KEY_URL_ID + " TEXT, "
				+ CacheObjectData.KEY_CONTENT_INFO + " TEXT, "
				+ CacheObjectData.KEY_EXPIRED + " TEXT, "
				+ CacheObjectData.KEY_UPDATE_TIME + " TEXT  "
				+ ")");
		
		// Counts, state and the expired flag are declared TEXT; SQLite converts numeric text back
		// when the reader calls getInt or getLong.
		db.execSQL("create table "
				+ TABLE_DOWNLOAD
				+ " (_id integer primary key, "
				+ CacheObjectData.KEY_DOWNLOAD_ID + " TEXT, "
				+ CacheObjectData.KEY_DOWNLOAD_NAME + " TEXT, "
				+ CacheObjectData.KEY_DOWNLOAD_INFO + " TEXT, "
				+ CacheObjectData.KEY_DOWNLOAD_TYPE + " TEXT, "
				+ CacheObjectData.KEY_EXPIRED + " TEXT, "
				+ CacheObjectData.KEY_DOWNLOAD_STATE + " TEXT, "
				+ CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE + " TEXT, "
				+ CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN + " TEXT, "
				+ CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION + " TEXT, "
		
				+ CacheObjectData.KEY_UPDATE_TIME + " TEXT  "
				+ ")");
		
		db.execSQL("create table "
				+ TABLE_IMAGE
				+ " (_id integer primary key, "
				+ CacheObjectData.KEY_IMAGE_ID + " TEXT, "
				+ CacheObjectData.KEY_IMAGE_NAME + " TEXT "
				+ ")");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every stored row is discarded on a version change, with nothing migrated; onCreate then
		// rebuilds the three tables empty.
		db.execSQL("drop table if exists " + TABLE_URL_CACHE);
		db.execSQL("drop table if exists " + TABLE_DOWNLOAD);
		db.execSQL("drop table if exists " + TABLE_IMAGE);

		onCreate(db);
	}

}
