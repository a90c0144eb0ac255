package com.bradalor.android.map.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Marker clicks: onMarkerClick(Marker) from a native map, onMarkerWrapClick from the web map.
 */
public interface OnMarkerWrapClickListener extends GoogleMap.OnMarkerClickListener {
	void onMarkerWrapClick(MarkerWrap wrap);
}
