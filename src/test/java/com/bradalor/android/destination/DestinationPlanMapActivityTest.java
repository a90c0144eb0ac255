/*
 * Drives the plan map screen under Robolectric with a fixed two-day plan of four places, passed in
 * the launch intent. Whether a package named com.google.android.gms is installed decides which map
 * the screen builds. With it, the test reads the native GoogleMap's markers and polylines, the
 * place strip and the distance list as the next button steps from all days to day 1 and then day
 * 2. Without it, the WebView is checked through ShadowRecordingWebView, which keeps each script
 * the page is handed.
 */
package com.bradalor.android.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.bradalor.android.R;
import com.bradalor.android.map.Map;
import com.bradalor.android.map.ShadowRecordingWebView;
import com.bradalor.android.model.DestinationPOIItem.DestinationPOIType;
import com.bradalor.android.model.DestinationPlanNoteLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * The plan map, started with the extras PlanActivity sends: the native map where Play services
 * are present, else the web page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingWebView.class)
public class DestinationPlanMapActivityTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds one plan place. A lat and lng of 0 is how the fixture gives a place no location: the
	 * map leaves such a place out of its markers but still lists it in the strip.
	 */
	private static DestinationPlanNoteLocation place(int day, long id, String name, DestinationPOIType type, double lat, double lng) {
		DestinationPlanNoteLocation location = new DestinationPlanNoteLocation();
		location.dayIndex = day;
		location.id = id;
		location.name = name;
		location.type = type;
		location.lat = lat;
		location.lng = lng;
		return location;
	}

	/** Day 1: two placed places; day 2: a place without a location, then a hotel. */
	private ActivityController<DestinationPlanMapActivity> start() {
		// dayIndex counts from zero here, and the screen titles index 0 as "Day 1" and index 1 as
		// "Day 2".
		ArrayList<DestinationPlanNoteLocation> data = new ArrayList<DestinationPlanNoteLocation>(Arrays.asList(
				place(0, 11, "Fushimi Inari Taisha", DestinationPOIType.Attraction, 34.9671, 135.7727),
				place(0, 12, "Hotel Granvia", DestinationPOIType.Hotel, 34.9858, 135.7588),
				place(1, 13, "Nishiki Market", DestinationPOIType.Attraction, 0, 0),
				place(1, 14, "Kiyomizu-dera", DestinationPOIType.Attraction, 34.9949, 135.7850)));
		// A daysCount of 2 makes day 2 the last step, after which the next button is gone.
		Intent intent = new Intent(app, DestinationPlanMapActivity.class).putParcelableArrayListExtra("data", data).putExtra("daysCount", 2);
		// setup() runs create, start and resume. Idling the main looper afterwards lets any posted
		// map or list work finish before the assertions run.
		ActivityController<DestinationPlanMapActivity> controller = Robolectric.buildActivity(DestinationPlanMapActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static List<String> titles(GoogleMap map) {
		List<String> titles = new ArrayList<String>();
		for (Marker marker : map.getMarkers()) {
			titles.add(marker.getTitle());
		}
		return titles;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void stepsFromAllDaysThroughEachDay() {
		// Registering a package under the Play services name gives the activity a native MapView.
		// The second test skips this step and gets the web page instead.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
		ActivityController<DestinationPlanMapActivity> controller = start();
		DestinationPlanMapActivity activity = controller.get();
		GoogleMap map = ((MapView) activity.findViewById(R.id.native_map)).getMap();
		TextView next = (TextView) activity.findViewById(R.id.next_day_btn);
		HListView strip = (HListView) activity.findViewById(R.id.plan_map_node_list);
		LinearLayout distances = (LinearLayout) activity.findViewById(R.id.plan_map_distance_list_container);

		// Before any click the screen shows all days, and the button offers "First day".
		assertEquals("Plan map", activity.getActionBar().getTitle().toString());
		// Nishiki Market, placed at 0,0, has no marker: only the three located places get one.
		assertEquals(Arrays.asList("Fushimi Inari Taisha", "Hotel Granvia", "Kiyomizu-dera"), titles(map));
		assertEquals("First day", next.getText().toString());

		// The looper is idled after each click so that any posted redraw has run before the
		// checks.
		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Day 1", activity.getActionBar().getTitle().toString());
		assertEquals(Arrays.asList("Fushimi Inari Taisha", "Hotel Granvia"), titles(map));
		// There is one polyline for the day, and it joins that day's two places.
		assertEquals(1, map.getPolylines().size());
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		assertEquals(2, strip.getChildCount());
		// The strip numbers places from 1 within the day shown.
		assertEquals("2", text(strip.getChildAt(1), R.id.pan_map_item_position));
		assertEquals("Hotel Granvia", text(strip.getChildAt(1), R.id.pan_map_item_name));
		// 2.4 km is about the straight-line gap between the two day-1 coordinates. That is roughly
		// 2.1 km of latitude and 1.3 km of longitude at this latitude, and √(2.1² + 1.3²) ≈ 2.4.
		assertEquals("2.4 km away", text(distances.getChildAt(0), R.id.plan_map_distance_item_text));

		next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Day 2", activity.getActionBar().getTitle().toString());
		assertEquals(Arrays.asList("Kiyomizu-dera"), titles(map));
		// The place without a location stays first in the strip even though it has no marker.
		assertEquals("Nishiki Market", text(strip.getChildAt(0), R.id.pan_map_item_name));
		// The leg starting at Nishiki Market has one end without coordinates, and its distance
		// text is empty.
		assertEquals("", text(distances.getChildAt(0), R.id.plan_map_distance_item_text));
		// Day 2 is the last of the two days, so the next button is hidden entirely.
		assertEquals(View.GONE, next.getVisibility());

		// the place without a location, tapped in the strip
		View item = strip.getChildAt(0);
		// A down and an up event 50 ms apart at the first item's centre make a tap. The
		// coordinates are given in the strip's own space.
		long now = SystemClock.uptimeMillis();
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, item.getWidth() / 2f, item.getHeight() / 2f, 0));
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, item.getWidth() / 2f, item.getHeight() / 2f, 0));
		assertEquals(app.getString(R.string.plan_map_node_no_latlng), ShadowToast.getTextOfLatestToast());

		// back from another screen: the shown day's markers once, not added to what was there
		controller.pause().resume();
		assertEquals(Arrays.asList("Kiyomizu-dera"), titles(map));
	}

	@Test
	public void withoutPlayServicesTheWebPageGetsTheSameNumberedMarkers() {
		// No Play services package is installed in this test, so the layout has no native map
		// view.
		DestinationPlanMapActivity activity = start().get();
		assertNull(activity.findViewById(R.id.native_map));
		ShadowRecordingWebView page = Shadow.extract((WebView) activity.findViewById(R.id.web_map));
		assertTrue(page.scripts.isEmpty());

		((Map.WebCallbacks) page.getJavascriptInterface(Map.JS_INTERFACE_NAME)).onMapLoaded();
		shadowOf(Looper.getMainLooper()).idle();
		// Markers go in with a zero-based index and an icon whose #n fragment is the one-based
		// number. Coordinates print as Java doubles, so 135.7850 is written 135.785.
		assertEquals(Arrays.asList("setZoomControlsEnabled(false)",
				"addMarker(0,34.9671,135.7727,\"Fushimi Inari Taisha\",\"file:///android_res/drawable/icon_map_red_digit.png#1\")",
				"addMarker(1,34.9858,135.7588,\"Hotel Granvia\",\"file:///android_res/drawable/icon_map_red_digit.png#2\")",
				"addMarker(2,34.9949,135.785,\"Kiyomizu-dera\",\"file:///android_res/drawable/icon_map_red_digit.png#3\")"),
				page.scripts.subList(0, 4));
		// With no day chosen, one polyline runs through all three placed places in plan order.
		assertTrue(page.scripts.contains("addPolyline([[34.9671,135.7727],[34.9858,135.7588],[34.9949,135.785]],\"#f1685e\",2.0,true)"));
	}
}
