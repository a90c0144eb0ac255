package com.bradalor.android.utils;

import android.os.SystemClock;

public class ViewUtils {

	private static final long FAST_CLICK_INTERVAL = 500;

	private static long sLastClickTime = -FAST_CLICK_INTERVAL;

	/**
	 * True when called again less than 500 ms after the last call that returned false; the caller
	 * then ignores the click. A click that goes through starts a new interval.
	 */
	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		if (now - sLastClickTime < FAST_CLICK_INTERVAL) {
			return true;
		}
		sLastClickTime = now;
		return false;
	}
}
