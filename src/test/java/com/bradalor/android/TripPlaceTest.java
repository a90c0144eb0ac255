/*
 * Robolectric tests of the trip editor's place screens, run against the ApiServer from
 * StandIn.server(). Each test seeds the trip from MyTripsTest.paris into the application's
 * DaoSession and opens TripEditActivity. From there it moves into the place search, the screen for
 * a place of one's own, or the sort screen. Each screen's result is handed back to its caller with
 * answer(), as the system would. reload() then reads the trip again from storage, so assertions
 * see what was saved rather than the objects held in memory. tearDown signs out and stops the
 * server, leaving no user, token or server for the next test.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;

import com.bradalor.android.model.DaoSession;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.bradalor.stub.ApiServer;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding, changing and reordering a trip's places, from the trip editor.
 */
@RunWith(RobolectricTestRunner.class)
public class TripPlaceTest {

	private ApiServer server;
	private BradaLorApplication app;
	private DaoSession session;

	/**
	 * Runs before each test; the server started here is stopped in tearDown.
	 */
	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		session = app.getDaoSession();
	}

	@After
	public void tearDown() {
		// The current user and the token are shared across the whole application, so they are
		// cleared here or they would leak into the next test.
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/**
	 * Clearing the session drops its cached entities. Without this, load() could hand back the
	 * same in-memory Trip instead of the rows as stored.
	 */
	private Trip reload(Trip trip) {
		session.clear();
		return session.getTripDao().load(trip.getId());
	}

	/**
	 * Page 0 is the attractions tab; any other page number gives the hotels tab.
	 */
	private static ListView list(TripEditPlaceActivity place, int page) {
		return (page == 0 ? place.mAttractionFrag : place.mHotelFrag).getListView();
	}

	/**
	 * submit is false, so only the query-text listener fires; nothing is submitted.
	 */
	private static void search(TripEditPlaceActivity place, String text) {
		((SearchView) place.getActionBar().getCustomView()).setQuery(text, false);
	}

	/** The places database imported, and the place editor open from the editor's title of a day or place. */
	private TripEditPlaceActivity openPlaceEditor(TripEditActivity editor, String title) throws Exception {
		// Starts the places-database import. The wait below ends once a query near 35, 135.7
		// returns three attractions, which shows the import has finished.
		app.checkPoiUpdate();
		StandIn.idleUntil(() -> PoiManager.getInstance(app).getAttractions(35, 135.7, null, 10).size() == 3);
		// Finds the row showing title in the editor's content, clicks its parent, and takes the
		// place editor that this click started.
		View list = ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		((View) MyTripsTest.find(list, title).getParent()).performClick();
		return MyTripsTest.next(editor, TripEditPlaceActivity.class);
	}

	/** Hands the screen's result back to the one that started it, as the system would. */
	private static void answer(Activity caller, Activity screen) {
		// The caller is given the screen's own starting intent, its result code and its result
		// intent. The looper is then idled so work the caller posts on receipt has run.
		Intent started = screen.getIntent();
		shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aLocalPlaceFoundByNameJoinsTheChosenDayAndTheHotelsTabListsHotels() throws Exception {
		Trip trip = MyTripsTest.paris(session, null);
		TripEditActivity editor = MyTripsTest.editor(app, trip);
		// Permissions are granted and GPS is enabled before the place editor opens, so the editor
		// can listen for a fix.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		final TripEditPlaceActivity place = openPlaceEditor(editor, app.getString(R.string.edit_trip_note));
		Location kyoto = new Location(LocationManager.GPS_PROVIDER);
		kyoto.setLatitude(34.9858);
		kyoto.setLongitude(135.7588);
		// The fix arrives only after the editor is open. The hotels tab then fills (3 rows)
		// alongside the attractions (4 rows).
		shadowOf(lm).simulateLocation(kyoto);
		// located late: the hotels are searched too
		StandIn.idleUntil(() -> list(place, 1).getAdapter().getCount() == 3 && list(place, 0).getAdapter().getCount() == 4);

		search(place, "Inari");
		// The query narrows the attractions to two rows; the first row is picked and then a day.
		StandIn.idleUntil(() -> list(place, 0).getAdapter().getCount() == 2);
		list(place, 0).performItemClick(null, 0, 0);
		MyTripsTest.pickDate(place, 2);
		// Picking a date finishes the place editor, so its result is ready to hand back.
		assertTrue(place.isFinishing());
		answer(editor, place);

		List<String> shown = MyTripsTest.texts(((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0), new ArrayList<String>());
		// The editor now shows the place under its local database name, in the day that was
		// picked.
		assertTrue(shown.toString(), shown.contains("Day 2") && shown.contains("伏见稻荷大社"));
		Node inari = reload(trip).getTripDayList().get(1).getNodeList().get(1);
		// The saved node keeps the local record's entry id and type.
		assertEquals(30002L, (long) inari.getEntryId());
		assertEquals("Attraction", inari.getEntryType());
	}

	@Test
	public void aPlaceOfOnesOwnWithAPinIsAddedAndNeedsAName() throws Exception {
		Trip trip = MyTripsTest.paris(session, null);
		TripEditActivity editor = MyTripsTest.editor(app, trip);
		final TripEditPlaceActivity place = openPlaceEditor(editor, app.getString(R.string.edit_trip_note));
		View footer = place.findViewById(R.id.edit_place_create_node_footer);
		// The footer for a place of one's own stays hidden until search text has been typed.
		assertEquals(View.GONE, footer.getVisibility());
		search(place, "Grandma's house");
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		TripCreateNodeActivity create = MyTripsTest.next(place, TripCreateNodeActivity.class);
		android.widget.EditText name = (android.widget.EditText) create.findViewById(R.id.create_node_name);
		// The create screen starts with the typed search text as the name.
		assertEquals("Grandma's house", name.getText().toString());
		// A name of only a space is treated as empty: menu item 1 shows a toast and the screen
		// stays open.
		name.setText(" ");
		shadowOf(create).clickMenuItem(1);
		assertEquals(app.getString(R.string.create_node_name_empty), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());

		name.setText("Grandma's house");
		create.findViewById(R.id.create_node_location).performClick();
		Intent pin = shadowOf(create).getNextStartedActivity();
		assertEquals(TripCreateNodeLocationActivity.class.getName(), pin.getComponent().getClassName());
		// Stands in for the pin screen's answer, as lat and lng extras.
		shadowOf(create).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("lat", 48.85).putExtra("lng", 2.35));
		shadowOf(create).clickMenuItem(1);
		// Results are handed back innermost first: from the create screen to the place editor,
		// then from the place editor to the trip editor.
		answer(place, create);
		answer(editor, place);

		Node own = reload(trip).getTripDayList().get(0).getNodeList().get(2);
		assertEquals("Grandma's house", own.getEntryName());
		assertTrue(own.getUserEntry());
		// A place of one's own is stored with userEntry set and entry id -1, plus the pinned
		// coordinates.
		assertEquals(-1L, (long) own.getEntryId());
		assertEquals(48.85, own.getLat(), 1e-9);
	}

	@Test
	public void aChangedPlaceMovesToTheDayOfItsNewDate() throws Exception {
		Trip trip = MyTripsTest.paris(session, null);
		TripEditActivity editor = MyTripsTest.editor(app, trip);
		final TripEditPlaceActivity place = openPlaceEditor(editor, "Louvre");
		// Opening from the Louvre row passes that place's day number, 1, in the "day" extra.
		assertEquals(1, place.getIntent().getIntExtra("day", 0));
		StandIn.idleUntil(() -> list(place, 0).getAdapter().getCount() == 4);
		list(place, 0).performItemClick(null, 0, 0);
		MyTripsTest.pickDate(place, 3);
		answer(editor, place);

		Trip saved = reload(trip);
		// After a date of day 3 is picked, the trip has a second day numbered 3 holding the place,
		// and the first day keeps one node.
		assertEquals(2, saved.getTripDayList().size());
		assertEquals(1, saved.getTripDayList().get(0).getNodeList().size());
		Node moved = saved.getTripDayList().get(1).getNodeList().get(1);
		// The moved node keeps its note, so its notes travel with it to the new day.
		assertEquals("Queue", moved.getNoteList().get(0).getDescription());
		assertEquals(3, (int) saved.getTripDayList().get(1).getDay());
	}

	@Test
	public void aPlaceDraggedToAnotherDayIsSavedThereAndItsEmptyDayGoes() throws Exception {
		Trip trip = MyTripsTest.paris(session, null);
		TripDay day2 = TripHelper.addNewDay(session, trip, MyTripsTest.may(2).getTime());
		// A second day holding one place, Orsay, so the sort list gets a day header plus that row.
		TripHelper.addNodeToTripDay(session, trip, day2, 8, "Attraction", "museum", "Orsay", false, 48.86, 2.32, 1);
		TripEditActivity editor = MyTripsTest.editor(app, trip);
		shadowOf(editor).clickMenuItem(R.id.menu_trip_edit_sort);
		TripSortPlaceActivity sort = MyTripsTest.next(editor, TripSortPlaceActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		DragSortListView list = (DragSortListView) sort.getListView();
		// Four rows in all, with the second day's header at row 2 and Orsay at row 3.
		assertEquals(4, list.getAdapter().getCount());

		// Orsay (row 3) dropped above the second day's header (row 2), as the list reports the end
		// of a drag by its handle (its animated drag does not run under the paused looper)
		assertEquals("Orsay", ((Node) list.getItemAtPosition(3)).getEntryName());
		((DragSortListView.DropListener) list.getInputAdapter()).drop(3, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Row 2 was the header of a day left empty, so the list drops to three rows.
		assertEquals(3, list.getAdapter().getCount());

		Trip saved = reload(trip);
		assertEquals(1, saved.getTripDayList().size());
		List<Node> nodes = saved.getTripDayList().get(0).getNodeList();
		assertEquals("Orsay", nodes.get(2).getEntryName());
		// With only the first day left, the trip's end date shrinks back to that day's date.
		assertEquals(MyTripsTest.may(1).getTime(), saved.getEndDate());
	}
}
