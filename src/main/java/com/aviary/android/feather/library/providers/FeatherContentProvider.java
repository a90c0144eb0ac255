package com.aviary.android.feather.library.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.aviary.android.feather.common.log.LoggerFactory;
import com.aviary.android.feather.common.utils.PackageManagerUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Class to store multiple action messages related to the same session. Each session has a unique id, created when the session
 * entry is created, and multiple actions that will refer to the same session id.
 * 
 */
public class FeatherContentProvider extends ContentProvider {

	/**
	 * Table to hold the sessions basic informations
	 */
	public static final class SessionsDbColumns implements BaseColumns {

		/**
		 * Return the base content Uri for the sessions <br />
		 * 
		 * <pre>
		 * > content://provider-authority/sessions/
		 * </pre>
		 */
		static Uri getContentIdUriBase( Context context ) {
			// The base is built lazily on first use. It ends with "/sessions/", so callers append
			// "id/..." or "uuid/..." directly.
			if ( mContentIdUriBase == null ) {
				init( context );
			}
			return mContentIdUriBase;
		}

		/**
		 * Create a content uri to access the session data referred by the given <code>session_id</code>
		 */
		public static Uri getContentUri( final Context context, long session_id ) {
			return Uri.parse( getContentIdUriBase( context ) + "id/" + session_id );
		}

		/**
		 * Return a content Uri for a give session uuid<br />
		 * 
		 * <pre>
		 * > content://provider-authority/sessions/uuid/:uuid
		 * </pre>
		 */
		
		public static Uri getContentUri( final Context context, String session_uuid ) {
			return Uri.parse( getContentIdUriBase( context ) + "uuid/" + session_uuid );
		}

		static final String TABLE_NAME = "table_sessions";

		/**
		 * The uri scheme used for this content provider
		 */
		public static final String SCHEME = "content://";

		/**
		 * Path part for the session ID URI
		 */
		public static final String PATH_SESSION_ID = "/sessions/";
		public static final String PATH_SESSIONS = "/sessions";

		/**
		 * The base content:// style URL for this table
		 */
		private static Uri mContentIdUriBase;

		/**
		 * Initializes the base content uri of the sessions
		 */
		static void init( Context context ) {
			mContentIdUriBase = Uri.parse( SCHEME + getAuthority( context ) + PATH_SESSION_ID );
		}

		/**
		 * The original file name
		 * <p>
		 * Type: Text
		 * </p>
		 */
		public static final String FILE_NAME = "file_name";

		/**
		 * The MIME type of a directory of sessions.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aviary.session";

		/**
		 * The MIME type of a single session.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aviary.session";

		/**
		 * The creation time ( in milliseconds )
		 * <p>
		 * Type: INTEGER
		 * </p>
		 */
		public static final String CREATION_TIME = "creation_time";

		/**
		 * The session_id
		 * Type: TEXT
		 */
		public static final String SESSION = "session";
		
		/**
		 * An object that matches a {@link Cursor} representing a {@link SessionsDbColumns} entry
		 */
		public static final class Session {

			/**
			 * Only the first row is read. The result is null for a null or empty cursor or when
			 * _id is not in the projection. Other missing columns keep their defaults, null or 0.
			 */
			public static Session Create( Cursor c ) {
				Session session = null;

				if ( c != null && c.moveToFirst() ) {

					final int columnId = c.getColumnIndex( _ID );
					final int columnSession = c.getColumnIndex( SessionsDbColumns.SESSION );
					final int columnCreationTime = c.getColumnIndex( SessionsDbColumns.CREATION_TIME );
					final int columnFileName = c.getColumnIndex( SessionsDbColumns.FILE_NAME );

					if ( columnId > -1 ) {
						session = new Session();
						session.id = c.getLong( columnId );
						
						if ( columnSession > -1 )
							session.session = c.getString( columnSession );
						
						if ( columnCreationTime > -1 )
							session.ctime = c.getLong( columnCreationTime );
						
						if( columnFileName > -1)
							session.file_name = c.getString( columnFileName );
					}
				}
				return session;
			}

			protected Session() {

			}

			public long id;
			public String session;
			public long ctime;
			public String file_name;
		}
	}

	public static final class ActionsDbColumns implements BaseColumns {
		public static final String TABLE_NAME = "table_actions";

		/**
		 * Return a content Uri for a given session id <br />
		 * 
		 * <pre>
		 * content://provider-authority/sessions/id/:id/actions
		 * </pre>
		 * 
		 * <br />
		 * Where :id is the numerical session identifier.
		 */
		public static Uri getContentUri(final Context context, long session_id ) {
			return Uri.parse( SessionsDbColumns.getContentIdUriBase(context) + "id/" + session_id + PATH_ACTIONS );
		}

		/**
		 * Return a content Uri for a given session id and action id<br />
		 * 
		 * <pre>
		 * content://provider-authority/sessions/id/:id/actions/id/:action_id
		 * </pre>
		 * 
		 * <br />
		 * Where :id is the numerical session identifier.
		 */
		public static Uri getContentUri( final Context context, long session_id, long action_id ) {
			return Uri.parse( SessionsDbColumns.getContentIdUriBase(context) + "id/" + session_id + PATH_ACTION_ID + "id/" + action_id );
		}

		/**
		 * Return a content Uri for a give session uuid<br />
		 * 
		 * <pre>
		 * content://provider-authority/sessions/uuid/:uuid/actions
		 * </pre> <br />
		 * Where :uuid is the session unique identifier
		 */
		public static Uri getContentUri( final Context context, String session_uuid ) {
			return Uri.parse( SessionsDbColumns.getContentIdUriBase(context) + "uuid/" + session_uuid + PATH_ACTIONS );
		}

		/**
		 * Return a content Uri for a give session uuid<br />
		 * 
		 * <pre>
		 * content://provider-authority/sessions/uuid/:uuid/actions/id/:action_id
		 * </pre> <br />
		 * Where :uuid is the session unique identifier. This methods over load will also append the action_id to filter results
		 * only to that action
		 */
		public static Uri getContentUri( final Context context,  String session_uuid, long action_id ) {
			return Uri.parse( SessionsDbColumns.getContentIdUriBase(context) + "uuid/" + session_uuid + PATH_ACTION_ID + "id/" + action_id );
		}

		/**
		 * /actions
		 */
		public static final String PATH_ACTIONS = "/actions";

		/**
		 * /actions/
		 */
		public static final String PATH_ACTION_ID = "/actions/";

		/**
		 * Reference to the session ID column
		 * <P>
		 * Type: INTEGER
		 * </P>
		 */
		public static final String SESSION_ID = "session_id";

		/**
		 * The actions data
		 * <p>
		 * Type: BLOB
		 * </p>
		 */
		public static final String ACTIONS = "actions";

		/**
		 * The creation time ( in milliseconds )
		 * <p>
		 * Type: INTEGER
		 * </p>
		 */
		public static final String CREATION_TIME = "creation_time";

		/**
		 * The MIME type of a directory of actions.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.aviary.action";

		/**
		 * The MIME type of a single action.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.aviary.action";

		/**
		 * The uri scheme used for this content provider
		 */
		public static final String SCHEME = "content://";

		/**
		 * An object representing a {@link Cursor} of this table data
		 */
		public static final class Action {

			protected Action() {};

			/**
			 * Instantiate a new {@link Action} from a cursor entry
			 */
			public static Action Create( Cursor cursor ) {
				// The cursor is not moved, so the caller must position it on a row first. When _id
				// is present, the other three columns are expected in the projection too.
				Action action = null;
				if ( cursor != null ) {

					final int columnId = cursor.getColumnIndex( FeatherContentProvider.ActionsDbColumns._ID );
					final int columnActions = cursor.getColumnIndex( FeatherContentProvider.ActionsDbColumns.ACTIONS );
					final int columnCreationTime = cursor.getColumnIndex( FeatherContentProvider.ActionsDbColumns.CREATION_TIME );
					final int columnSessionId = cursor.getColumnIndex( FeatherContentProvider.ActionsDbColumns.SESSION_ID );

					if ( columnId > -1 ) {
						action = new Action();
						action.id = cursor.getLong( columnId );
						action.ctime = cursor.getLong( columnCreationTime );
						action.actions = cursor.getBlob( columnActions );
						action.session_id = cursor.getLong( columnSessionId );
					}
				}
				return action;
			}
			public long id;
			public long session_id;
			public long ctime;
			public byte[] actions;

			/**
			 * This returns "" when no blob is stored. Otherwise the bytes are decoded with the
			 * platform default charset.
			 */
			public String getActions() {
				String actionsString = "";
				if ( actions != null )
					actionsString = new String( actions );
				return actionsString;
			}
		}
	}

	/** Used for debugging and logging */
	static final LoggerFactory.Logger logger = LoggerFactory.getLogger( "FeatherContentProvider",
			LoggerFactory.LoggerType.ConsoleLoggerType );

	/** The version of the database */
	static final int DATABASE_VERSION = 1;

	/** The database name where all tables will be created */
	static final String DATABASE_NAME = "com.aviary.feather.actions.sqlite";
	
	/**
	 * The product is computed in int arithmetic: 3,600,000 ms. ONE_DAY is 86,400,000 ms and
	 * ONE_WEEK is 604,800,000 ms.
	 */
	static final long ONE_HOUR = 1000 * 60 * 60;
	static final long ONE_DAY = ONE_HOUR * 24;
	static final long ONE_WEEK = ONE_DAY * 7;

	/** actions table projection */
	static HashMap<String, String> mActionProjectionMap;

	private static String mAuthority;

	/** Content provider URI matcher */
	private UriMatcher mUriMatcher;

	/** Matcher IDs */
	static final int MATCHER_SESSIONS = 1;
	static final int MATCHER_SESSION_ID = 2;
	static final int MATCHER_SESSION_NAME = 3;

	/** Used only for the _actions table */
	static final int MATCHER_ACTIONS_SESSION_NAME = 4;
	static final int MATCHER_ACTIONS_SESSION_ID = 5;
	static final int MATCHER_ACTION_ID_SESSION_NAME = 6;

	/** The database helper used to consume and create the database when needed */
	private DatabaseHelper mDatabase;

	/** Sessions table projection */
	static HashMap<String, String> mSessionProjectionMap;

	/**
	 * Upon creating the provide this method takes care of creating or upgrading the database
	 * 
	 */
	final class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper( Context context, String name, CursorFactory factory, int version ) {
			super( context, name, factory, version );
		}

		/**
		 * Create the table and the needed constraints
		 */
		@Override
		public void onCreate( SQLiteDatabase db ) {
			if ( db == null )
				throw new IllegalArgumentException( "database cannot be null" );

			// create the sessions table
			db.execSQL( String
					.format( "CREATE TABLE %s ( %s INTEGER PRIMARY KEY AUTOINCREMENT, %s TEXT(64) UNIQUE NOT NULL, %s INTEGER NOT NULL, %s TEXT)",
							SessionsDbColumns.TABLE_NAME,
							SessionsDbColumns._ID,
							SessionsDbColumns.SESSION,
							SessionsDbColumns.CREATION_TIME,
							SessionsDbColumns.FILE_NAME ) );

			// create the actions table
			db.execSQL( String.format(
					"CREATE TABLE %s ( %s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER REFERENCES %s(%s) NOT NULL, %s BLOB, %s INTEGER NOT NULL)",
					ActionsDbColumns.TABLE_NAME,
					ActionsDbColumns._ID,
					ActionsDbColumns.SESSION_ID,
					SessionsDbColumns.TABLE_NAME,
					SessionsDbColumns._ID,
					ActionsDbColumns.ACTIONS,
					ActionsDbColumns.CREATION_TIME ) );

			// create the trigger to delete actions when a session is deleted
			db.execSQL( String
					.format( "CREATE TRIGGER delete_actions BEFORE DELETE ON %s BEGIN DELETE FROM %s WHERE %s.%s = old.%s; END",
							SessionsDbColumns.TABLE_NAME,
							ActionsDbColumns.TABLE_NAME,
							ActionsDbColumns.TABLE_NAME,
							ActionsDbColumns.SESSION_ID,
							SessionsDbColumns._ID ) );
		}

		/**
		 * Version 1 has no schema changes to migrate, so an upgrade only logs.
		 */
		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
			logger.info( "onUpgrade. from " + oldVersion + " to " + newVersion );
		};
	}

	/**
	 * The authority is cached statically after the first lookup, so later calls ignore the context
	 * passed in.
	 */
	public static String getAuthority( Context context ) {
		if ( mAuthority == null ) {
			mAuthority = loadAuthority( context );
		}
		logger.info( "getAuthority: " + mAuthority );
		return mAuthority;
	}

	/**
	 * This method is used to initialize all the static stuff that will be used during the content provider lifecycle.
	 * 
	 * @param context
	 */
	private void initializeStaticMethods( Context context ) {

		// The authority is always reloaded here, overwriting any value cached by getAuthority. It
		// must be set before SessionsDbColumns.init, which reads it through getAuthority.
		mAuthority = loadAuthority( context );

		// loadAuthority's fallback string is never null. This branch is reached only when the
		// matching manifest entry has a null authority.
		if( mAuthority == null ){
			
			logger.error( "The ContentProvider AUTHORITY is null! Checkout your AndroidManifest.xml" );
			throw new IllegalStateException("Failed to retrieve the 'authorities' from the AndroidManifest");
			
		} else {
			
			// init the session id uri base
			SessionsDbColumns.init( context );
	
			// uri matcher used by provider
			mUriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
			mUriMatcher.addURI( mAuthority, "sessions", MATCHER_SESSIONS );
			mUriMatcher.addURI( mAuthority, "sessions/id/#", MATCHER_SESSION_ID );
			mUriMatcher.addURI( mAuthority, "sessions/uuid/*", MATCHER_SESSION_NAME );
			mUriMatcher.addURI( mAuthority, "sessions/id/#/actions", MATCHER_ACTIONS_SESSION_ID );
			mUriMatcher.addURI( mAuthority, "sessions/uuid/*/actions", MATCHER_ACTIONS_SESSION_NAME );
			mUriMatcher.addURI( mAuthority, "sessions/uuid/*/actions/id/#", MATCHER_ACTION_ID_SESSION_NAME );
	
			// create a map for every column used in the table
			mSessionProjectionMap = new HashMap<String, String>();
			// Every column is qualified with its table name because the actions query joins both
			// tables. Both tables have _id and creation_time, so bare names would be ambiguous.
			// Once a projection map is set, SQLiteQueryBuilder rejects requested columns that are
			// not keys of the map.
			mSessionProjectionMap.put( SessionsDbColumns._ID, SessionsDbColumns.TABLE_NAME + "." + SessionsDbColumns._ID );
			mSessionProjectionMap.put( SessionsDbColumns.SESSION, SessionsDbColumns.TABLE_NAME + "." + SessionsDbColumns.SESSION );
			mSessionProjectionMap.put( SessionsDbColumns.CREATION_TIME, SessionsDbColumns.TABLE_NAME + "."
					+ SessionsDbColumns.CREATION_TIME );
			mSessionProjectionMap.put( SessionsDbColumns.FILE_NAME, SessionsDbColumns.TABLE_NAME + "."
					+ SessionsDbColumns.FILE_NAME );
	
			// create a map for every column used in the table
			mActionProjectionMap = new HashMap<String, String>();
			mActionProjectionMap.put( ActionsDbColumns._ID, ActionsDbColumns.TABLE_NAME + "." + ActionsDbColumns._ID );
			mActionProjectionMap.put( ActionsDbColumns.SESSION_ID, ActionsDbColumns.TABLE_NAME + "." + ActionsDbColumns.SESSION_ID );
			mActionProjectionMap.put( ActionsDbColumns.ACTIONS, ActionsDbColumns.TABLE_NAME + "." + ActionsDbColumns.ACTIONS );
			mActionProjectionMap.put( ActionsDbColumns.CREATION_TIME, ActionsDbColumns.TABLE_NAME + "." + ActionsDbColumns.CREATION_TIME );
		}
	}
	
	private static String loadAuthority( Context context ){
		
		logger.info( "loadAuthority..." );
		
		String providerName = FeatherContentProvider.class.getName();

		// The provider is located by its fully qualified class name, and the first matching entry
		// wins. Without a match the authority becomes package name + ".FeatherContentProvider".
		PackageInfo info = PackageManagerUtils.getPackageInfo( context, PackageManager.GET_PROVIDERS );
		if ( null != info ) {
		
			ProviderInfo[] providers = info.providers;
			if ( null != providers ) {
				for ( ProviderInfo provider : providers ) {
					if ( providerName.equals( provider.name ) ) {
						return provider.authority;
					}
				}
			}
		}

		// fall back to a default authority based on the package name
		return context.getPackageName() + "." + FeatherContentProvider.class.getSimpleName();
	}

	/**
	 * Dump out some stats as debugging info
	 */
	private void printDatabaseStats() {
		logger.info( "=== DATABASE STATS ===" );
		// This logs only. It runs on every session insert and reads the whole sessions table.
		final Cursor c = mDatabase.getReadableDatabase().query( SessionsDbColumns.TABLE_NAME, null, null, null, null, null, null );
		if ( c != null ) {
			logger.info( "total sessions: " + c.getCount() );
			
			if ( c.moveToFirst() ) {
				do {
					final int index_id = c.getColumnIndex( SessionsDbColumns._ID );
					final int index_ctime = c.getColumnIndex( SessionsDbColumns.CREATION_TIME );
					
					long id = c.getLong( index_id );
					long ctime = c.getLong( index_ctime );
					
					logger.log( "session: " + id + ", created: " + new Date( ctime ).toString() );
				} while( c.moveToNext() );
			}
			
			c.close();
		}
		
		long currentTime = System.currentTimeMillis();
		// This only counts the sessions that purgeDatabase is about to delete. The cutoff is the
		// same now minus 604,800,000 ms.
		final Cursor c2 = mDatabase.getReadableDatabase().query( SessionsDbColumns.TABLE_NAME, null, SessionsDbColumns.CREATION_TIME + "<" + (currentTime - ONE_WEEK), null, null, null, null );
		if( c2 != null ){
			logger.warn( "we need to delere: " + c2.getCount() + " loitering sessions" );
			c2.close();
		}
	}
	
	private void purgeDatabase(){
		long cTime = System.currentTimeMillis();
		// This removes sessions created more than ONE_WEEK (604,800,000 ms) before now. The
		// delete_actions trigger removes their action rows in the same statement. It runs before
		// the new session is inserted, so the new row is never purged.
		int count = mDatabase.getWritableDatabase().delete( SessionsDbColumns.TABLE_NAME, SessionsDbColumns.CREATION_TIME + "<" + (cTime - ONE_WEEK), null );
		logger.warn( "deleted " + count + " loitering sessions" );
	}

	@Override
	public int delete( Uri uri, String selection, String[] selectionArgs ) {
		logger.info( "delete: " + uri );

		int deleted = 0;

		switch ( mUriMatcher.match( uri ) ) {
			case MATCHER_SESSION_NAME:
				// The last segment is the uuid. The trigger deletes that session's actions
				// together with the session row.
				final String session = uri.getLastPathSegment();
				deleted = mDatabase.getWritableDatabase().delete( SessionsDbColumns.TABLE_NAME,
						SessionsDbColumns.SESSION + "=?",
						new String[] { session } );
				break;

			case MATCHER_ACTIONS_SESSION_NAME:
				List<String> segments = uri.getPathSegments();
				if ( segments.size() >= 2 ) {
					// The uuid is the segment before "actions". For sessions/uuid/abc/actions the
					// segments are [sessions, uuid, abc, actions], and size() - 2 picks "abc".
					final String session_name = segments.get( segments.size() - 2 );
					// getSessionID returns -1 for an unknown uuid, and then nothing is deleted.
					long session_id = getSessionID( session_name );
					if ( session_id > -1 ) {
						deleted = mDatabase.getWritableDatabase().delete( ActionsDbColumns.TABLE_NAME,
								ActionsDbColumns.SESSION_ID + "='" + session_id + "'",
								null );
					}
				}
				break;

			case MATCHER_ACTION_ID_SESSION_NAME:
				long action_id;
				try {
					// The "#" matcher only guarantees digits, so a digit run beyond the long range
					// still throws here and 0 is returned.
					action_id = Long.parseLong( uri.getLastPathSegment() );
				} catch ( NumberFormatException e ) {
					logger.error( "invalid action_id passed" );
					return 0;
				}
				if ( action_id > -1 ) {
					deleted = mDatabase.getWritableDatabase().delete( ActionsDbColumns.TABLE_NAME,
							ActionsDbColumns._ID + "='" + action_id + "'",
							null );
				}
				break;

			default:
				logger.error( "invalid uri" );
				break;

		}

		logger.log( "deleted: " + deleted + " rows" );
		return deleted;
	}

	/**
	 * This returns -1 when no session has the given uuid. The uuid is escaped as an SQL string
	 * literal.
	 */
	long getSessionID( String session ) {
		long id = -1;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( SessionsDbColumns.TABLE_NAME );
		builder.appendWhere( SessionsDbColumns.SESSION + "=" );
		builder.appendWhereEscapeString( session );
		builder.setProjectionMap( mSessionProjectionMap );

		Cursor query = builder
				.query( mDatabase.getReadableDatabase(), null, null, null, null, null, null );

		if ( query != null ) {
			if ( query.moveToFirst() ) {
				final int columnId = query.getColumnIndex( SessionsDbColumns._ID );
				id = query.getLong( columnId );
			}
			query.close();
		}
		return id;
	}

	/**
	 * This returns null when no session has the given id.
	 */
	String getSessionUUID( long id ) {
		String uuid = null;

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables( SessionsDbColumns.TABLE_NAME );
		builder.appendWhere( SessionsDbColumns._ID + "='" + id + "'" );
		builder.setProjectionMap( mSessionProjectionMap );

		Cursor query = builder.query( mDatabase.getReadableDatabase(), null, null, null, null, null, null );

		if ( query != null ) {
			if ( query.moveToFirst() ) {
				final int columnSession = query.getColumnIndex( SessionsDbColumns.SESSION );
				uuid = query.getString( columnSession );
			}
			query.close();
		}
		return uuid;
	}

	@Override
	public String getType( Uri uri ) {
		logger.info( "getType: " + uri );
		return null;
	}

	@Override
	public Uri insert( Uri uri, ContentValues values ) {
		logger.info( "insert: " + uri );

		Uri retUri = null;
		long id = 0;

		switch ( mUriMatcher.match( uri ) ) {
			case MATCHER_SESSION_NAME:

				printDatabaseStats();
				
				purgeDatabase();
				
				final String session = uri.getLastPathSegment();
				// Copying leaves the caller's ContentValues untouched. The uuid taken from the URI
				// and the current time override any values the caller supplied for those columns.
				ContentValues values2 = values != null ? new ContentValues( values ) : new ContentValues();
				values2.put( SessionsDbColumns.SESSION, session );
				values2.put( SessionsDbColumns.CREATION_TIME, System.currentTimeMillis() );

				try {
					// The UNIQUE constraint on the session column makes a repeated uuid throw
					// here. The existing row's id is then returned, so inserting the same uuid
					// twice yields the same URI. The stored creation_time is not refreshed in that
					// case.
					id = mDatabase.getWritableDatabase().insertOrThrow( SessionsDbColumns.TABLE_NAME, null, values2 );
				} catch ( SQLiteConstraintException e ) {
					id = getSessionID( session );
				}

				// AUTOINCREMENT ids start at 1. The value is -1 when the fallback lookup finds no
				// row, and no URI is returned then.
				if ( id > 0 ) {
					retUri = SessionsDbColumns.getContentUri( getContext(), session );
				}
				break;

			case MATCHER_ACTIONS_SESSION_ID:
				List<String> ids = uri.getPathSegments();
				if ( ids != null && ids.size() >= 2 ) {
					long session_id;
					try {
						// The numeric session id is the segment before "actions". For
						// sessions/id/42/actions this parses "42".
						session_id = Long.parseLong( ids.get( ids.size() - 2 ) );
					} catch ( NumberFormatException e ) {
						e.printStackTrace();
						logger.error( e.toString() );
						return null;
					}

					// The lookup confirms the session exists; if it does not, nothing is inserted
					// and null is returned. The uuid it yields builds the returned uuid-style
					// action URI.
					final String session_name = getSessionUUID( session_id );
					if ( session_name != null ) {
						values = values != null ? new ContentValues( values ) : new ContentValues();
						values.put( ActionsDbColumns.CREATION_TIME, System.currentTimeMillis() );
						values.put( ActionsDbColumns.SESSION_ID, session_id );
						// insert returns -1 on failure, which leaves retUri null.
						id = mDatabase.getWritableDatabase().insert( ActionsDbColumns.TABLE_NAME, null, values );
						if ( id > 0 ) {
							retUri = ActionsDbColumns.getContentUri( getContext(), session_name, id );
						}
					}
				}

				break;

			default:
				logger.error( "no content for this uri" );
				break;
		}

		if ( retUri != null ) {
			logger.log( "result: " + retUri );
			// Observers are notified only when a row was actually inserted or matched.
			getContext().getContentResolver().notifyChange( retUri, null );
		}
		return retUri;
	}

	@Override
	public boolean onCreate() {
		// Static setup must run before any other provider call because the matcher and projection
		// maps are created here. It throws IllegalStateException when no authority can be found.
		initializeStaticMethods( getContext() );
		logger.info( "onCreate. AUTHORITY = " + mAuthority );
		mDatabase = new DatabaseHelper( getContext(), DATABASE_NAME, null, DATABASE_VERSION );
		return true;
	}

	@Override
	public Cursor query( Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder ) {
		logger.info( "query: " + uri );

		int match = mUriMatcher.match( uri );

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

		switch ( match ) {
			case MATCHER_SESSION_NAME:
				final String session = uri.getLastPathSegment();
				builder.setTables( SessionsDbColumns.TABLE_NAME );
				builder.setProjectionMap( mSessionProjectionMap );
				builder.appendWhere( SessionsDbColumns.SESSION + "=" );
				builder.appendWhereEscapeString( session );
				break;

			case MATCHER_ACTIONS_SESSION_NAME:
				List<String> segments = uri.getPathSegments();

				if ( segments.size() >= 2 ) {
					final String session_name = segments.get( segments.size() - 2 );
					// The two tables are joined through the appended where clause. Any caller
					// selection is ANDed onto it by SQLiteQueryBuilder.
					builder.setTables( ActionsDbColumns.TABLE_NAME + ", " + SessionsDbColumns.TABLE_NAME );
					builder.setProjectionMap( mActionProjectionMap );
					builder.appendWhere( String.format(
							"%s.%s = %s AND %s.%s = %s.%s",
							SessionsDbColumns.TABLE_NAME,
							SessionsDbColumns.SESSION,
							DatabaseUtils.sqlEscapeString( session_name ),
							SessionsDbColumns.TABLE_NAME,
							SessionsDbColumns._ID,
							ActionsDbColumns.TABLE_NAME,
							ActionsDbColumns.SESSION_ID ) );
					// The caller's sortOrder is replaced, so actions always come back oldest
					// first.
					sortOrder = String.format( "%s.%s ASC", ActionsDbColumns.TABLE_NAME, ActionsDbColumns.CREATION_TIME );
				} else {
					logger.error( "invalid uri. session is missing" );
					return null;
				}
				break;

			default:
				logger.error( "no content for this uri" );
				return null;
		}

		return builder.query( mDatabase.getReadableDatabase(),
				projection,
				selection, selectionArgs,
				null, null, sortOrder );
	}

	@Override
	public int update( Uri uri, ContentValues values, String selection, String[] selectionArgs ) {
		logger.info( "update: " + uri );
		return 0;
	}
}
