package com.bradalor.android.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.map.model.PolylineWrap;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One map for the callers, drawn by a native GoogleMap or by the web page raw/map in a WebView.
 * The page is driven with JavaScript calls; calls made before it has loaded wait and run once it
 * has. It calls back through the object registered as "android" (WebCallbacks).
 */
public class Map {

	public static final String JS_INTERFACE_NAME = "android";

	private GoogleMap googleMap;
	private HashMap<Marker, MarkerWrap> nativeMarkers = new HashMap<Marker, MarkerWrap>();

	private Context context;
	private WebView webView;
	private boolean webLoaded;
	private List<String> pendingScripts = new ArrayList<String>();
	private HashMap<Integer, MarkerWrap> webMarkers = new HashMap<Integer, MarkerWrap>();
	private int nextWebMarkerId;
	private Handler handler = new Handler(Looper.getMainLooper());
	private GoogleMap.OnMapLoadedCallback mapLoadedCallback;
	private GoogleMap.OnMapClickListener mapClickListener;
	private OnMarkerWrapClickListener markerClickListener;
	private OnInfoWindowWrapClickListener infoWindowClickListener;

	private boolean useDefaultLocationFirst = true;

	public Map(Context context, GoogleMap googleMap) {
		this.context = context;
		this.googleMap = googleMap;
	}

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	public Map(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new WebCallbacks(), JS_INTERFACE_NAME);
		webView.loadDataWithBaseURL("file:///android_res/raw/", readRaw(R.raw.map), "text/html", "utf-8", null);
	}

	public boolean isMapNative() {
		return googleMap != null;
	}

	/**
	 * Called once the web page has loaded (a native map is ready at once).
	 */
	public void setOnMapLoadedCallback(GoogleMap.OnMapLoadedCallback callback) {
		mapLoadedCallback = callback;
	}

	/**
	 * Whether the map first shows the device's last known place (on by default). Callers that
	 * place their own content turn it off before the map is shown.
	 */
	public void setUseDefaultLocationFirst(boolean useDefaultLocationFirst) {
		this.useDefaultLocationFirst = useDefaultLocationFirst;
	}

	/**
	 * Moves to the device's last known place, when asked to by setUseDefaultLocationFirst.
	 */
	void showDefaultLocation() {
		if (!useDefaultLocationFirst) {
			return;
		}
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// no permission to read the location: the map stays where it is
		}
		if (best != null) {
			moveCameraPosition(new LatLng(best.getLatitude(), best.getLongitude()));
		}
	}

	public void setZoomControlsEnabled(boolean enabled) {
		if (isMapNative()) {
			googleMap.getUiSettings().setZoomControlsEnabled(enabled);
		} else {
			runScript("setZoomControlsEnabled(" + enabled + ")");
		}
	}

	/**
	 * The native map's my-location layer; the web page shows no device location.
	 */
	public void setMyLocationEnabled(boolean enabled) {
		if (isMapNative()) {
			googleMap.setMyLocationEnabled(enabled);
		}
	}

	public void setOnMapClickListener(GoogleMap.OnMapClickListener listener) {
		mapClickListener = listener;
		if (isMapNative()) {
			googleMap.setOnMapClickListener(listener);
		}
	}

	public void setOnMarkerClickListener(OnMarkerWrapClickListener listener) {
		markerClickListener = listener;
		if (isMapNative()) {
			googleMap.setOnMarkerClickListener(listener);
		}
	}

	public void setOnInfoWindowClickListener(OnInfoWindowWrapClickListener listener) {
		infoWindowClickListener = listener;
		if (isMapNative()) {
			googleMap.setOnInfoWindowClickListener(listener);
		}
	}

	/**
	 * The web page gets the position, title and web icon path; a native map gets the options.
	 */
	public MarkerWrap addMarker(MarkerOptionsWrap options) {
		MarkerOptions option = options.getOptions();
		MarkerWrap wrap;
		if (isMapNative()) {
			Marker marker = googleMap.addMarker(option);
			wrap = new MarkerWrap(marker);
			nativeMarkers.put(marker, wrap);
		} else {
			int id = nextWebMarkerId++;
			LatLng position = option.getPosition();
			wrap = new MarkerWrap(id, position);
			webMarkers.put(id, wrap);
			runScript("addMarker(" + id + "," + position.latitude + "," + position.longitude + "," + quote(option.getTitle()) + "," + quote(options.getWebIconPath()) + ")");
		}
		return wrap;
	}

	/**
	 * The web page gets the points as [[lat,lng],...], the colour as "#rrggbb" and the width in
	 * pixels.
	 */
	public PolylineWrap addPolyline(PolylineOptions options) {
		if (isMapNative()) {
			return new PolylineWrap(googleMap.addPolyline(options));
		}
		StringBuilder points = new StringBuilder("[");
		for (LatLng point : options.getPoints()) {
			points.append(points.length() > 1 ? "," : "").append("[").append(point.latitude).append(",").append(point.longitude).append("]");
		}
		runScript("addPolyline(" + points.append("]") + "," + quote(Utils.colorToRgb(options.getColor())) + "," + options.getWidth() + ","
				+ options.isVisible() + ")");
		return new PolylineWrap(null);
	}

	public void clear() {
		if (isMapNative()) {
			googleMap.clear();
			nativeMarkers.clear();
		} else {
			runScript("clearMap()");
			webMarkers.clear();
		}
	}

	public void showInfoWindow(MarkerWrap wrap) {
		if (isMapNative()) {
			wrap.getMarker().showInfoWindow();
		} else {
			runScript("showInfoWindow(" + wrap.getWebId() + ")");
		}
	}

	public MarkerWrap getMarkerWrap(Marker marker) {
		return nativeMarkers.get(marker);
	}

	public void setMarkerPosition(MarkerWrap wrap, LatLng position) {
		wrap.setPosition(position);
		if (!isMapNative()) {
			runScript("setMarkerPosition(" + wrap.getWebId() + "," + position.latitude + "," + position.longitude + ")");
		}
	}

	public void moveCameraPosition(LatLng position) {
		if (isMapNative()) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLng(position));
		} else {
			runScript("setCenter(" + position.latitude + "," + position.longitude + ")");
		}
	}

	/**
	 * Fits the bounds with padding pixels round them. A native map must be laid out first; the
	 * web page has no fitting, so there the camera only centres on the bounds.
	 */
	public void moveCameraPosition(LatLngBounds bounds, int padding) {
		if (isMapNative()) {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
		} else {
			moveCameraPosition(bounds.getCenter());
		}
	}

	public void setCameraZoomLevel(float zoom) {
		if (isMapNative()) {
			googleMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
		} else {
			runScript("setZoom(" + zoom + ")");
		}
	}

	/**
	 * A JavaScript string literal; null gives "".
	 */
	private static String quote(String text) {
		if (text == null) {
			return "\"\"";
		}
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
	}

	private void runScript(String script) {
		if (webLoaded) {
			webView.loadUrl("javascript:" + script);
		} else {
			pendingScripts.add(script);
		}
	}

	private String readRaw(int id) {
		InputStream in = context.getResources().openRawResource(id);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * What the page calls, on a thread of the WebView's; each call is handed to the main thread.
	 */
	public class WebCallbacks {

		@JavascriptInterface
		public void onMapLoaded() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					webLoaded = true;
					for (String script : pendingScripts) {
						webView.loadUrl("javascript:" + script);
					}
					pendingScripts.clear();
					showDefaultLocation();
					if (mapLoadedCallback != null) {
						mapLoadedCallback.onMapLoaded();
					}
				}
			});
		}

		@JavascriptInterface
		public void onMapClick(final double lat, final double lng) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (mapClickListener != null) {
						mapClickListener.onMapClick(new LatLng(lat, lng));
					}
				}
			});
		}

		@JavascriptInterface
		public void onMarkerClick(final int id) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (markerClickListener != null) {
						markerClickListener.onMarkerWrapClick(webMarkers.get(id));
					}
				}
			});
		}

		@JavascriptInterface
		public void onInfoWindowClick(final int id) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (infoWindowClickListener != null) {
						infoWindowClickListener.onWebInfoWindowClicked(webMarkers.get(id));
					}
				}
			});
		}
	}
}
