/* Stand-in for the Umeng push SDK's PushAgent (not served by any registry here): only the members the app calls. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * No push service is contacted. enable() records in the app's SharedPreferences that push is on
 * and makes sure the device token from {@link UmengRegistrar} exists; onAppStart() only logs.
 * Messages that arrive go to the message handler, by default {@link UmengMessageHandler}.
 */
public class PushAgent {

	private static final String TAG = "PushAgent";
	private static final String KEY_ENABLED = "push_enabled";

	private static PushAgent sInstance;

	private final Context mContext;
	private final UHandler mMessageHandler = new UmengMessageHandler();

	private PushAgent(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent(context);
		}
		return sInstance;
	}

	public void onAppStart() {
		Log.d(TAG, "app started, push " + (prefs().getBoolean(KEY_ENABLED, false) ? "on" : "off"));
	}

	public void enable() {
		prefs().edit().putBoolean(KEY_ENABLED, true).commit();
		Log.d(TAG, "push enabled, device token " + UmengRegistrar.getRegistrationId(mContext));
	}

	public UHandler getMessageHandler() {
		return mMessageHandler;
	}

	private SharedPreferences prefs() {
		return UmengRegistrar.prefs(mContext);
	}
}
