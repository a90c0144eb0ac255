/*
 * Tests TripCreateNodeLocationActivity on the native map. start builds the screen and idles the
 * main looper. tapRightOfCentre taps the MapView and computes, from the camera's zoom and target,
 * the point the tap should land on. The tests compare the marker and the result's lat and lng
 * extras with that point in three cases: an edited place returned by back, a new place started at
 * the device's last GPS fix and returned by done, and a tapped point kept across a stop and
 * restart.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/**
 * Picking a place's location on the map (Play services present: the native map).
 */
@RunWith(RobolectricTestRunner.class)
public class TripCreateNodeLocationActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Registering the Play services package puts the screen on the native map, found as
		// R.id.native_map.
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	private TripCreateNodeLocationActivity start(Intent intent) {
		TripCreateNodeLocationActivity activity = Robolectric.buildActivity(TripCreateNodeLocationActivity.class, intent).setup().get();
		// Idles so that work queued during setup has run before the test reads the map.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** A tap dx pixels right of the map's centre; returns where the stand-in's projection puts it. */
	private LatLng tapRightOfCentre(MapView view, float dx) {
		GoogleMap map = view.getMap();
		// The tap is at the vertical centre, so only the longitude moves.
		float x = view.getWidth() / 2f + dx;
		float y = view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point, 50 ms apart, make one tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Map width in pixels at this zoom is 256 × density × 2^zoom. At density 1 and zoom 15
		// that is 8,388,608, so a dx of 120 moves the longitude by 120 / 8,388,608 × 360 ≈ 0.00515
		// degrees.
		double worldPx = 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, map.getCameraPosition().zoom);
		LatLng centre = map.getCameraPosition().target;
		// Horizontal pixels map linearly to longitude, so the offset is added to the centre's
		// longitude and the latitude is kept.
		return new LatLng(centre.latitude, centre.longitude + dx / worldPx * 360);
	}

	/** Whether the screen's menu, as it would be built now, shows the done item. */
	private boolean doneShown(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		return menu.findItem(R.id.menu_create_node_location_done).isVisible();
	}

	@Test
	public void placesTheMarkerAtTheGivenPositionAndReturnsTheTappedPoint() {
		Intent intent = new Intent(app, TripCreateNodeLocationActivity.class).putExtra("name", "Fushimi Inari Taisha").putExtra("lat", 34.9671)
				.putExtra("lng", 135.7727);
		TripCreateNodeLocationActivity activity = start(intent);
		MapView view = (MapView) activity.findViewById(R.id.native_map);
		GoogleMap map = view.getMap();
		// With lat and lng given, the screen places one marker there and centres the camera on it
		// at zoom 15.
		assertEquals(1, map.getMarkers().size());
		Marker marker = map.getMarkers().get(0);
		assertEquals(34.9671, marker.getPosition().latitude, 1e-9);
		assertEquals(135.7727, marker.getPosition().longitude, 1e-9);
		assertEquals(135.7727, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(15f, map.getCameraPosition().zoom, 0);

		// The tap moves the same marker rather than adding one.
		LatLng tapped = tapRightOfCentre(view, 120);
		assertEquals(1, map.getMarkers().size());
		assertEquals(tapped.longitude, marker.getPosition().longitude, 1e-9);
		assertEquals(tapped.latitude, marker.getPosition().latitude, 1e-9);

		// editing an existing location: the point goes back with the back key
		activity.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(tapped.latitude, result.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(tapped.longitude, result.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void aNewPlaceStartsAtTheDeviceAndIsDoneOnceTapped() {
		// The permissions, an enabled GPS provider and a last known GPS fix give the screen a
		// device position to start from.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.0116);
		here.setLongitude(135.7681);
		here.setTime(System.currentTimeMillis());
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		// Without lat or lng extras, the camera starts at the device fix, with no marker and the
		// done item hidden.
		TripCreateNodeLocationActivity activity = start(new Intent(app, TripCreateNodeLocationActivity.class).putExtra("name", "Somewhere"));
		MapView view = (MapView) activity.findViewById(R.id.native_map);
		GoogleMap map = view.getMap();
		assertEquals(35.0116, map.getCameraPosition().target.latitude, 1e-9);
		assertEquals(135.7681, map.getCameraPosition().target.longitude, 1e-9);
		assertEquals(15f, map.getCameraPosition().zoom, 0);
		assertTrue(map.getMarkers().isEmpty());
		assertFalse(doneShown(activity));

		LatLng tapped = tapRightOfCentre(view, -80);
		shadowOf(Looper.getMainLooper()).idle();
		// Once a point is tapped, the rebuilt menu shows done, and done finishes the screen with
		// that point.
		assertTrue(doneShown(activity));
		shadowOf(activity).clickMenuItem(R.id.menu_create_node_location_done);
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(tapped.latitude, result.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(tapped.longitude, result.getDoubleExtra("lng", 0), 1e-9);
	}

	@Test
	public void aTappedPointStaysWhenTheUserLeavesAndComesBack() {
		Intent intent = new Intent(app, TripCreateNodeLocationActivity.class).putExtra("name", "Fushimi Inari Taisha").putExtra("lat", 34.9671)
				.putExtra("lng", 135.7727);
		ActivityController<TripCreateNodeLocationActivity> controller = Robolectric.buildActivity(TripCreateNodeLocationActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		TripCreateNodeLocationActivity activity = controller.get();
		LatLng tapped = tapRightOfCentre((MapView) activity.findViewById(R.id.native_map), 120);

		// A full pause-to-resume cycle. Back must then still return the tapped point, not the lat
		// and lng the screen was started with.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		activity.onBackPressed();
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(tapped.latitude, result.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(tapped.longitude, result.getDoubleExtra("lng", 0), 1e-9);
	}
}
