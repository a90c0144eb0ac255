/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): only the members the app and its map library call. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move: to a point, to a zoom, or to fit bounds with padding. Made by CameraUpdateFactory.
 */
public final class CameraUpdate {
	final LatLng target;
	final Float zoom;
	final LatLngBounds bounds;
	final int padding;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
