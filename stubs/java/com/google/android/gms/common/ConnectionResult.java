/* Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common, not served by any registry here): the codes the availability check returns. */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
