package com.bradalor.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as the tests' device runs it: with its external storage mounted and the permissions its
 * manifest asks for granted (as a phone does at install for the app's target, SDK 19), before the
 * app first looks at them.
 */
public class TestBradaLorApplication extends BradaLorApplication {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
					PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
