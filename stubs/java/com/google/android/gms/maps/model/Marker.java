/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): only the members the app and its map library call. */
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A marker on a map. Of the map's markers, one at a time shows its info window.
 */
public final class Marker {
	private final List<Marker> mapMarkers;
	private final MarkerOptions options;
	private LatLng position;
	private boolean infoWindowShown;

	public Marker(List<Marker> mapMarkers, MarkerOptions options) {
		this.mapMarkers = mapMarkers;
		this.options = options;
		this.position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return options.getTitle();
	}

	public void showInfoWindow() {
		for (Marker marker : mapMarkers) {
			marker.infoWindowShown = false;
		}
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}
}
