/* Stand-in for the WeChat open SDK's platformtools.Log (not served by any registry here): only the members the app calls. */
package com.tencent.mm.sdk.platformtools;

/**
 * The SDK's log, written to Android's.
 */
public final class Log {

	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}
}
