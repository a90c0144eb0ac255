/*
 * Forwards tracking calls to a single tracker instance, running them on one low-priority
 * background thread. Each public method posts a runnable to a handler bound to that thread's
 * looper, so the work runs off the caller's thread, in the order it was posted. Every runnable
 * takes the shared lock and does nothing while the instance is null, so calls posted before the
 * first create are dropped. When the thread is not alive, calls are skipped without error.
 */
package com.aviary.android.feather.library.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.aviary.android.feather.common.utils.ReflectionUtils;
import com.aviary.android.feather.common.utils.SDKUtils;

import java.util.HashMap;

public class Tracker {

	/** local log tag. */
	private static final String LOG_TAG = "Tracker";

	/**
	 * Assigned only inside create's runnable and read by every other runnable, always while
	 * holding mLock.
	 */
	static private AbstractTracker mInstance;

	/** The Constant TRACKER_CLASS. */
	static private final String TRACKER_CLASS = "com.aviary.android.feather.library.external.tracking.TrackerFactory";

	/** The Constant mLock. */
	static private final Object mLock = new Object();

	private static final HandlerThread mHandlerThread;
	private static final Handler mHandler;

	public static final String EXTRAS_AB_GROUP = "ab-group";

	public static final String EXTRAS_APP_NAME = "appId";

	public static final String EXTRAS_HAS_BADGES = "has-badges";

	static {
		// Started in the static initializer, so the handler exists as soon as the class loads and
		// no separate setup call is needed.
		mHandlerThread = new HandlerThread( "Tracker", Process.THREAD_PRIORITY_LOWEST );
		mHandlerThread.start();
		// Posting to this looper runs the runnables one at a time, in the order they were posted.
		mHandler = new Handler( mHandlerThread.getLooper() );
	};

	public static void open() {

		if ( mHandlerThread.isAlive() ) {
			mHandler.post( new Runnable() {

				public void run() {
					synchronized ( mLock ) {
						if ( null != mInstance ) {
							mInstance.open();
						}
					}
				}
			} );
		}
	}

	public static void close() {
		if ( mHandlerThread.isAlive() ) {
			mHandler.post( new Runnable() {
				public void run() {
					synchronized ( mLock ) {
						if ( null != mInstance ) {
							mInstance.close();
						}
					}
				}
			} );
		}
	}

	public static void putCustomAttribute( final String key, final String value ) {
		if ( mHandlerThread.isAlive() ) {
			mHandler.post( new Runnable() {

				@Override
				public void run() {
					synchronized ( mLock ) {
						if ( null != mInstance ) {
							mInstance.putCustomAttribute( key, value );
						}
					}
				}
			} );
		}
	}

	public static void recordTag( String tag ) {
		recordTag( tag, null );
	}

	/**
	 * The attributes map is passed on as the same reference and read later on the tracker thread,
	 * so changes the caller makes after this call may show up in the recorded tag.
	 */
	static public void recordTag( final String theTag, final HashMap<String, String> attributes ) {

		if ( mHandlerThread.isAlive() ) {
			mHandler.post( new Runnable() {

				@Override
				public void run() {
					synchronized ( mLock ) {
						if ( null != mInstance ) {
							mInstance.recordTag( theTag, attributes );
						}
					}
				}
			} );
		}
	}

	public static void destroy() {
		if ( !mHandlerThread.isAlive() ) { return; }
	}

	public static void upload() {
		if ( mHandlerThread.isAlive() ) {
			mHandler.post( new Runnable() {

				@Override
				public void run() {
					synchronized ( mLock ) {
						if ( null != mInstance ) {
							mInstance.upload();
						}
					}
				}
			} );
		}
	}

	public static void create( final Context context, final String appVersion ) {

		if ( mHandlerThread.isAlive() ) {
			mHandler.post( new Runnable() {

				@SuppressWarnings ( { "rawtypes", "unchecked" } )
				@Override
				public void run() {
					synchronized ( mLock ) {
						// This null check makes repeated create calls harmless: the first
						// successful instance is kept.
						if ( null == mInstance ) {
							String packageName = context.getPackageName();

							String apiKey = SDKUtils.getApiKey( context );
							// The exception is thrown on the tracker thread, not back to the
							// caller of create.
							if ( null == apiKey ) {
								throw new IllegalStateException(
										"API-KEY is missing. Did you forget to add the <meta-data android:name='com.aviary.android.feather.v1.API_KEY' android:value='your-api-key' /> inside the <application /> tag of your AndroidManifest.xml file?" );
							}

							try {
								// lookup
								String theClass = TRACKER_CLASS;
								Class[] argsType = { Context.class, String.class, String.class, String.class };

								Object[] args = { context, packageName, apiKey, appVersion };

								// If the reflective lookup fails, the stack trace is printed and
								// mInstance stays null, so a later create call tries again.
								mInstance = (AbstractTracker) ReflectionUtils.invokeStaticMethod( theClass, "create", argsType, args );

							} catch ( ReflectionUtils.ReflectionException e ) {
								e.printStackTrace();
							}
						}
					}
				}
			} );
		}
	}
}
