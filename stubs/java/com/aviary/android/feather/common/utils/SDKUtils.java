/* Stand-in for the Aviary SDK's SDKUtils (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class SDKUtils {

	/** The application's meta-data that holds the SDK's key. */
	private static final String API_KEY = "com.aviary.android.feather.v1.API_KEY";

	/** The key from the manifest's application meta-data, or null where there is none. */
	public static String getApiKey( Context context ) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA );
			return null == info.metaData ? null : info.metaData.getString( API_KEY );
		} catch ( PackageManager.NameNotFoundException e ) {
			return null;
		}
	}
}
