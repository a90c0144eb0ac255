/*
 * Robolectric tests of TripMapActivity, which is started with a two-day trip passed as JSON in the
 * "trip" extra. One test installs a package named com.google.android.gms so the activity shows the
 * native MapView, then checks its markers, route, place strip and distance labels, its redraw on
 * resume and the result from an info-window tap. The other test leaves that package out, so the
 * page in the WebView is used; it checks that no script runs until the page reports it has loaded,
 * then checks the marker and route scripts and the marker callbacks. ShadowRecordingWebView is
 * registered through @Config and records what the page was given. Every helper drains the main
 * looper after acting, so assertions see work the activity posted.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.map.Map;
import com.bradalor.android.map.ShadowRecordingWebView;
import com.bradalor.android.model.Node;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import it.sephiroth.android.library.widget.HListView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/**
 * A trip's places on the map: the native map where Play services are present, else the web page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingWebView.class)
public class TripMapActivityTest {

	/** Two days: two placed places, then one without a location and a place without a name. */
	private static final String TRIP = "{\"id\":101,\"name\":\"Kyoto in Spring\",\"trip_days\":["
			+ "{\"id\":1011,\"day\":1,\"nodes\":[{\"id\":10111,\"entry_name\":\"Fushimi Inari Taisha\",\"entry_type\":\"Attraction\",\"attraction_type\":\"sight\",\"lat\":34.9671,\"lng\":135.7727},"
			+ "{\"id\":10112,\"entry_name\":\"Hotel Granvia\",\"entry_type\":\"Hotel\",\"lat\":34.9858,\"lng\":135.7588}]},"
			+ "{\"id\":1012,\"day\":2,\"nodes\":[{\"id\":10121,\"entry_name\":\"Nishiki Market\",\"entry_type\":\"Attraction\",\"attraction_type\":\"shopping\"},"
			+ "{\"id\":10122}]}]}";

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds the activity with TRIP under "trip" and runs it through setup(). It then idles the
	 * main looper so anything posted while starting has run before the caller asserts.
	 */
	private ActivityController<TripMapActivity> start() {
		ActivityController<TripMapActivity> controller = Robolectric.buildActivity(TripMapActivity.class,
				new Intent(app, TripMapActivity.class).putExtra("trip", TRIP)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/**
	 * A tap as two touch events at the same point, ACTION_DOWN at now and ACTION_UP 50 ms later.
	 * Idling afterwards runs any click handling the view posted.
	 */
	private static void tap(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * x is the item's centre in list coordinates, for example left 200 and width 100 give 250. y
	 * uses only the item's height, so the tap lands on the item only while the children sit at the
	 * list's top edge.
	 */
	private static void tapItem(HListView list, int position) {
		View item = list.getChildAt(position);
		tap(list, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);
	}

	@Test
	public void showsPlacesRouteAndDistancesAndReturnsThePlaceWhoseInfoWindowIsTapped() {
		// With this package installed the activity takes the native map path; the web-page test
		// below skips this step.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		ActivityController<TripMapActivity> controller = start();
		TripMapActivity activity = controller.get();
		MapView mapView = (MapView) activity.findViewById(R.id.native_map);
		GoogleMap map = mapView.getMap();

		// Only the two places with lat/lng get markers. Nishiki Market has no coordinates and the
		// last node has no name.
		assertEquals(2, map.getMarkers().size());
		assertEquals("Fushimi Inari Taisha", map.getMarkers().get(0).getTitle());
		assertEquals("Hotel Granvia", map.getMarkers().get(1).getTitle());
		// One route joins the two located places in trip order, so its second point is the hotel.
		assertEquals(1, map.getPolylines().size());
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		assertEquals(34.9858, map.getPolylines().get(0).getPoints().get(1).latitude, 1e-9);

		// the strip: the three named places, numbered, with the distance between the placed two
		HListView list = (HListView) activity.findViewById(R.id.plan_map_node_list);
		// The unnamed node gets no chip. The position label is 1-based, so the third chip reads
		// "3".
		assertEquals(3, list.getChildCount());
		assertEquals("3", ((TextView) list.getChildAt(2).findViewById(R.id.pan_map_item_position)).getText().toString());
		assertEquals("Nishiki Market", ((TextView) list.getChildAt(2).findViewById(R.id.pan_map_item_name)).getText().toString());
		LinearLayout distances = (LinearLayout) activity.findViewById(R.id.plan_map_distance_list_container);
		// The first label is the gap between the two located places, about 0.0187° of latitude and
		// 0.0139° of longitude, near 2.4 km. The second is empty because Nishiki Market has no
		// location.
		assertEquals(2, distances.getChildCount());
		assertEquals("2.4 km away", ((TextView) distances.getChildAt(0)).getText().toString());
		assertEquals("", ((TextView) distances.getChildAt(1)).getText().toString());

		// A chip whose place has no location shows a toast instead of moving the map.
		tapItem(list, 2);
		assertEquals(app.getString(R.string.plan_map_node_no_latlng), ShadowToast.getTextOfLatestToast());

		// back on the screen: the map is drawn again, not doubled
		controller.pause().resume();
		assertEquals(2, map.getMarkers().size());
		assertEquals(1, map.getPolylines().size());

		// the hotel's chip centres it and opens its info window; a tap there returns it
		tapItem(list, 1);
		assertTrue(map.getMarkers().get(1).isInfoWindowShown());
		assertEquals(34.9858, map.getCameraPosition().target.latitude, 1e-9);
		// The camera was just centred on the hotel, so a tap at the map's centre is taken as a tap
		// on its open info window.
		tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The chosen place comes back as a parcelable Node under "locate_item", with RESULT_OK.
		Node node = shadowOf(activity).getResultIntent().getParcelableExtra("locate_item");
		assertEquals("Hotel Granvia", node.getEntryName());
	}

	@Test
	public void withoutPlayServicesTheWebPageGetsTheSameMarkersOnceLoaded() {
		TripMapActivity activity = start().get();
		// Without com.google.android.gms the native map view is never added to the layout.
		assertNull(activity.findViewById(R.id.native_map));
		WebView webView = (WebView) activity.findViewById(R.id.web_map);
		ShadowRecordingWebView page = Shadow.extract(webView);
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("function addMarker("));
		// The page's HTML is loaded, but no script may run before the page reports it is ready.
		assertTrue(page.scripts.isEmpty());

		// the page calls back once loaded, as raw/map does
		Map.WebCallbacks callbacks = (Map.WebCallbacks) page.getJavascriptInterface(Map.JS_INTERFACE_NAME);
		// Calling the registered interface directly stands in for the page's own call once it has
		// loaded.
		callbacks.onMapLoaded();
		shadowOf(Looper.getMainLooper()).idle();
		// Each marker call carries its index, its coordinates, its title and an icon picked by
		// type: the sight gets the scenery icon and the Hotel gets the hotel icon. Only script
		// positions 1 and 2 are checked here.
		assertEquals(Arrays.asList(
				"addMarker(0,34.9671,135.7727,\"Fushimi Inari Taisha\",\"file:///android_res/drawable/map_marker_scenery.png\")",
				"addMarker(1,34.9858,135.7588,\"Hotel Granvia\",\"file:///android_res/drawable/map_marker_hotel.png\")"),
				page.scripts.subList(1, 3));
		assertTrue(page.scripts.contains("addPolyline([[34.9671,135.7727],[34.9858,135.7588]],\"#f1685e\",2.0,true)"));

		// a tap on a marker opens its info window; a tap on that returns the place
		callbacks.onMarkerClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		// A marker tap is answered by opening that marker's info window, and it is the last script
		// sent.
		assertEquals("showInfoWindow(1)", page.scripts.get(page.scripts.size() - 1));
		// Clicking the info window returns the place at that index, here the hotel.
		callbacks.onInfoWindowClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		Node node = shadowOf(activity).getResultIntent().getParcelableExtra("locate_item");
		assertEquals("Hotel Granvia", node.getEntryName());
	}
}
