/* Stand-in for the Aviary SDK's FileSQLManager (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.library.content.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * An SQL index of cached files: the url, the local path and when it was stored (in seconds).
 */
public class FileSQLManager extends SQLiteOpenHelper {

	public static class FileSQL {
		private final String mPath;
		private final long mCreated;

		FileSQL( String path, long created ) {
			mPath = path;
			mCreated = created;
		}

		public String getPath() {
			return mPath;
		}

		/** In seconds. */
		public long getCreated() {
			return mCreated;
		}
	}

	public FileSQLManager( Context context ) {
		super( context, "com.aviary.feather.files.sqlite", null, 1 );
	}

	@Override
	public void onCreate( SQLiteDatabase db ) {
		db.execSQL( "CREATE TABLE files ( url TEXT PRIMARY KEY, path TEXT NOT NULL, created INTEGER NOT NULL )" );
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
	}

	public void putFile( String url, String path ) {
		ContentValues values = new ContentValues();
		values.put( "url", url );
		values.put( "path", path );
		values.put( "created", System.currentTimeMillis() / 1000 );
		getWritableDatabase().insertWithOnConflict( "files", null, values, SQLiteDatabase.CONFLICT_REPLACE );
	}

	public FileSQL getFile( String url ) {
		Cursor c = getReadableDatabase().query( "files", new String[] { "path", "created" }, "url=?", new String[] { url }, null, null, null );
		try {
			return c.moveToFirst() ? new FileSQL( c.getString( 0 ), c.getLong( 1 ) ) : null;
		} finally {
			c.close();
		}
	}

	/** Deletes the files stored before the given time (in milliseconds) and their rows; returns the rows deleted. */
	public int deleteFiles( long olderThan ) {
		String[] args = { String.valueOf( olderThan / 1000 ) };
		Cursor c = getReadableDatabase().query( "files", new String[] { "path" }, "created<?", args, null, null, null );
		while ( c.moveToNext() ) {
			new File( c.getString( 0 ) ).delete();
		}
		c.close();
		return getWritableDatabase().delete( "files", "created<?", args );
	}
}
