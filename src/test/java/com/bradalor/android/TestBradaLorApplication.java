package com.bradalor.android;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as the tests' device runs it: with its external storage mounted, as on a phone, before
 * the app first looks at it.
 */
public class TestBradaLorApplication extends BradaLorApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
