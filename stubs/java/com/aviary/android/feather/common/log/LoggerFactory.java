/* Stand-in for the Aviary SDK's LoggerFactory (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.common.log;

import android.util.Log;

/**
 * Hands out loggers that write to the platform log under their name.
 */
public class LoggerFactory {

	/** Whether callers build their log messages at all. */
	public static boolean LOG_ENABLED = true;

	public enum LoggerType {
		ConsoleLoggerType
	}

	public static Logger getLogger( String tag, LoggerType type ) {
		return new Logger( tag );
	}

	public static class Logger {
		private final String mTag;

		Logger( String tag ) {
			mTag = tag;
		}

		public void log( String message ) {
			Log.d( mTag, message );
		}

		public void info( String message ) {
			Log.i( mTag, message );
		}

		public void warn( String message ) {
			Log.w( mTag, message );
		}

		public void error( String message ) {
			Log.e( mTag, message );
		}
	}
}
