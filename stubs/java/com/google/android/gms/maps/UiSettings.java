/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): only the members the app and its map library call. */
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean zoomControlsEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}
}
