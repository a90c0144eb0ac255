/* Stand-in for the Aviary SDK's PackageManagerUtils (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageManagerUtils {

	/** The app's own package info with the given flags, or null where the package manager has none. */
	public static PackageInfo getPackageInfo( Context context, int flags ) {
		try {
			return context.getPackageManager().getPackageInfo( context.getPackageName(), flags );
		} catch ( PackageManager.NameNotFoundException e ) {
			return null;
		}
	}
}
