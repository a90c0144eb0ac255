package com.bradalor.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The parts of the User-Agent: app version, device model and Android release.
 */
public class PhoneAnalyser {

	/**
	 * The app's versionName, or "" when it has none.
	 */
	public static String readAppVersion(Context context) {
		try {
			String version = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String readDeviceVersion() {
		return Build.MODEL;
	}

	public static String readAndroidVersion() {
		return Build.VERSION.RELEASE;
	}
}
