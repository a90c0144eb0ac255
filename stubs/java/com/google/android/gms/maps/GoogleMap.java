/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): only the members the app and its map library call. */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it keeps the markers, lines, camera and listeners it is given, and turns a
 * tap on its MapView into a marker, info window or map click. Points are placed on the screen by
 * the Web Mercator projection, 256 dp to the world at zoom 0, the camera target at the view's
 * centre.
 */
public class GoogleMap {

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	static final float MIN_ZOOM = 2;
	static final float MAX_ZOOM = 21;
	/**
	 * How near a tap must come to a marker's point to hit it, in dp.
	 */
	static final float MARKER_TOUCH_DP = 24;

	private final View view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
	private boolean myLocationEnabled;
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnInfoWindowClickListener infoWindowClickListener;

	GoogleMap(View view) {
		this.view = view;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/**
	 * Fitting bounds needs the view laid out, as on a device: with no size it throws
	 * IllegalStateException.
	 */
	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				throw new IllegalStateException("Map size can't be 0. Most likely, layout has not yet occured for the map view.");
			}
			LatLngBounds b = update.bounds;
			double dx = worldX(b.northeast.longitude) - worldX(b.southwest.longitude);
			double dy = worldY(b.southwest.latitude) - worldY(b.northeast.latitude);
			double w = (view.getWidth() - 2 * update.padding) / tile();
			double h = (view.getHeight() - 2 * update.padding) / tile();
			double zoom = Math.min(Math.log(w / dx), Math.log(h / dy)) / Math.log(2);
			LatLng center = new LatLng(latitude((worldY(b.southwest.latitude) + worldY(b.northeast.latitude)) / 2), b.getCenter().longitude);
			camera = new CameraPosition(center, clampZoom((float) zoom));
		} else if (update.target != null) {
			camera = new CameraPosition(update.target, camera.zoom);
		} else {
			camera = new CameraPosition(camera.target, clampZoom(update.zoom));
		}
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowClickListener = listener;
	}

	/**
	 * The stand-in's own: the markers on the map, in the order added (the real map shows them).
	 */
	public List<Marker> getMarkers() {
		return markers;
	}

	/**
	 * The stand-in's own: the lines on the map, in the order added.
	 */
	public List<Polyline> getPolylines() {
		return polylines;
	}

	/**
	 * A tap at view pixel (x, y): on a marker whose info window is open it clicks the info window;
	 * on another marker it clicks the marker, and unless the listener consumes that, opens its info
	 * window and centres it; elsewhere it closes the info window and reports the point.
	 */
	void onTap(float x, float y) {
		Marker hit = null;
		double best = MARKER_TOUCH_DP * view.getResources().getDisplayMetrics().density;
		for (Marker marker : markers) {
			double mx = worldX(marker.getPosition().longitude) * scale() - originX();
			double my = worldY(marker.getPosition().latitude) * scale() - originY();
			double d = Math.hypot(mx - x, my - y);
			if (d <= best) {
				best = d;
				hit = marker;
			}
		}
		if (hit == null) {
			for (Marker marker : markers) {
				marker.hideInfoWindow();
			}
			if (mapClickListener != null) {
				double wx = (x + originX()) / scale();
				double wy = (y + originY()) / scale();
				mapClickListener.onMapClick(new LatLng(latitude(wy), wx * 360 - 180));
			}
		} else if (hit.isInfoWindowShown()) {
			if (infoWindowClickListener != null) {
				infoWindowClickListener.onInfoWindowClick(hit);
			}
		} else if (markerClickListener == null || !markerClickListener.onMarkerClick(hit)) {
			hit.showInfoWindow();
			camera = new CameraPosition(hit.getPosition(), camera.zoom);
		}
	}

	private float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	/** The world's side at zoom 0, in pixels. */
	private double tile() {
		return 256 * view.getResources().getDisplayMetrics().density;
	}

	/** The world's side at the camera's zoom, in pixels. */
	private double scale() {
		return tile() * Math.pow(2, camera.zoom);
	}

	/** World pixel of the view's left edge. */
	private double originX() {
		return worldX(camera.target.longitude) * scale() - view.getWidth() / 2.0;
	}

	private double originY() {
		return worldY(camera.target.latitude) * scale() - view.getHeight() / 2.0;
	}

	/** 0..1 from west to east. */
	private static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	/** 0..1 from north to south. */
	private static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static double latitude(double worldY) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
	}
}
