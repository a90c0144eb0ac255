package com.bradalor.android.map.model;

import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * A line on either map (the native Polyline, or none for the web page), with a copy of the options
 * it was drawn from.
 */
public class PolylineWrap {
	private Polyline polyline;
	private PolylineOptions options;

	public PolylineWrap(Polyline polyline) {
		this.polyline = polyline;
	}

	public PolylineOptions getPolylineOptions() {
		return options;
	}

	/**
	 * Keeps a copy of the options, so later changes to the caller's options don't reach it.
	 */
	public void copyPolylineOptions(PolylineOptions source) {
		options = new PolylineOptions().color(source.getColor()).width(source.getWidth()).visible(source.isVisible());
		for (int i = 0; i < source.getPoints().size(); i++) {
			options.add(source.getPoints().get(i));
		}
	}
}
