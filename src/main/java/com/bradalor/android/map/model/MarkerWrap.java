package com.bradalor.android.map.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * A marker on either map: the native Marker, or the id and position of a marker on the web page.
 * It carries the caller's tag and whether its info window may be clicked.
 */
public class MarkerWrap {
	private Marker marker;
	private int webId;
	private LatLng webPosition;
	private Object tag;
	private boolean infoWindowClickable;

	public MarkerWrap(Marker marker) {
		this.marker = marker;
	}

	public MarkerWrap(int webId, LatLng position) {
		this.webId = webId;
		this.webPosition = position;
	}

	public Marker getMarker() {
		return marker;
	}

	public int getWebId() {
		return webId;
	}

	public LatLng getPosition() {
		return marker != null ? marker.getPosition() : webPosition;
	}

	/**
	 * Moves a native marker; a web marker only keeps the point (the page is told by the Map).
	 */
	public void setPosition(LatLng position) {
		if (marker != null) {
			marker.setPosition(position);
		} else {
			webPosition = position;
		}
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public boolean isInfoWindowClickable() {
		return infoWindowClickable;
	}

	public void setInfoWindowClickable(boolean infoWindowClickable) {
		this.infoWindowClickable = infoWindowClickable;
	}
}
