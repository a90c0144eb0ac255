package com.bradalor.android.map.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Info window clicks: onInfoWindowClick(Marker) from a native map, onWebInfoWindowClicked from
 * the web map.
 */
public interface OnInfoWindowWrapClickListener extends GoogleMap.OnInfoWindowClickListener {
	void onWebInfoWindowClicked(MarkerWrap wrap);
}
