/*
 * Robolectric tests of the user's own trips: the My trips list merged with the server's trips,
 * trip creation, the trip editor and its notes, trip settings, and syncing a trip then downloading
 * it for offline reading. Local trips are built directly in the application's DaoSession through
 * TripHelper, and the package-level static helpers walk view trees to find text, fill dialog
 * inputs and press dialog buttons by label. Screens are chained by reading the intent an activity
 * started and building the next activity from it. reload clears the session before reading, so
 * assertions see what the app wrote to the database rather than cached objects. Tests that talk to
 * the server sign in themselves, and tearDown clears the user, the token and the server.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bradalor.android.customview.youji.YouJiDraggableGridView;
import com.bradalor.android.customview.youji.YouJiDraggableListView;
import com.bradalor.android.frag.MyTripsFragment;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.DaoSession;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.stub.ApiServer;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/**
 * The user's own trips: the My trips list, a new trip, the editor, its notes and settings.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

	private ApiServer server;
	private BradaLorApplication app;
	private DaoSession session;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		// The helpers and reload all use this one session.
		session = app.getDaoSession();
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/**
	 * clear() zeroes every field first, so two calls with the same day give equal instants;
	 * Calendar months are zero-based, hence the MAY constant.
	 */
	static Calendar may(int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2014, Calendar.MAY, day);
		return c;
	}

	/**
	 * The photo is inserted before the note refers to it, and the note is appended at index
	 * size(), the end of the node's current notes.
	 */
	static Note note(DaoSession session, Trip trip, Node node, String text, Photo photo) {
		Note note = new Note();
		note.setDescription(text);
		if (photo != null) {
			session.insert(photo);
			note.setPhoto(photo);
		}
		TripHelper.addOrUpdateNoteToNode(session, trip, node, note, node.getCurrentNoteList().size());
		return note;
	}

	/** A local trip: May 1 with a note "Breakfast" and the place "Louvre" holding "Queue" (and the photo, if any). */
	static Trip paris(DaoSession session, Photo photo) {
		Trip trip = new Trip();
		// The trip is inserted before any day or node is attached to it.
		trip.setId(DateUtils.currentMillis());
		trip.setName("Paris");
		session.insert(trip);
		// The new day already holds a node at index 0, which receives "Breakfast"; the Louvre node
		// is added after it, so later tests read it at index 1.
		TripDay day = TripHelper.addNewDay(session, trip, may(1).getTime());
		note(session, trip, day.getCurrentNodeList().get(0), "Breakfast", null);
		Node louvre = TripHelper.addNodeToTripDay(session, trip, day, 7, "Attraction", "museum", "Louvre", false, 48.86, 2.33, 1);
		note(session, trip, louvre, "Queue", photo);
		return trip;
	}

	/**
	 * Collects, depth first, the text of every visible TextView (EditText and Button included); an
	 * invisible or gone ViewGroup skips its whole subtree. The list passed in is returned so calls
	 * can be chained.
	 */
	static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
		return into;
	}

	/**
	 * Depth-first search for the first TextView whose text equals text exactly, or null if none
	 * does; since buttons are TextViews, this finds dialog buttons by their label.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the button with this text in the dialog shown under tag. */
	static void clickDialog(FragmentActivity activity, String tag, int textId) {
		// Idling before lets the dialog fragment attach, and idling after runs what the click
		// posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		((Button) find(dialog.getDialog().getWindow().getDecorView(), activity.getString(textId))).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static EditText dialogInput(FragmentActivity activity, String tag) {
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		// Returns the first EditText in the dialog's view tree, found depth first, or null if it
		// has none.
		return findEdit(dialog.getDialog().getWindow().getDecorView());
	}

	private static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = findEdit(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// getNextStartedActivity consumes the intent, so each call sees the next activity started
		// after the previous one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The new screen is built with the same intent, so the extras the caller set reach it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static TripEditActivity editor(BradaLorApplication app, Trip trip) {
		Intent intent = new Intent(app, TripEditActivity.class).putExtra("EXTRA_TRIP_ID", trip.getId());
		TripEditActivity editor = Robolectric.buildActivity(TripEditActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	private Trip reload(Trip trip) {
		// Clearing the session drops its cached entities, so load reads the rows back from the
		// database.
		session.clear();
		return session.getTripDao().load(trip.getId());
	}

	@Test
	public void myTripsMergesTheServersTripsAndDeletesOneThereAndHere() throws Exception {
		TripReaderTest.signIn(app, 1, "tok-anna-1111");
		Trip lisbon = new Trip();
		lisbon.setId(DateUtils.currentMillis());
		lisbon.setName("Lisbon");
		session.insert(lisbon);
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Selecting navigation item 4 must put a MyTripsFragment in main_content, which the cast
		// below requires.
		main.getActionBar().setSelectedNavigationItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		final MyTripsFragment fragment = (MyTripsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		// Three rows are the local Lisbon plus two trips merged from the server's trips.json.
		StandIn.idleUntil(() -> fragment.getListView().getAdapter().getCount() == 3);

		ListView list = fragment.getListView();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Trip) list.getAdapter().getItem(i)).getName());
		}
		// The local trip is listed first, ahead of the server's trips.
		assertEquals("Lisbon", names.get(0));
		assertTrue(names.contains("Kyoto in Spring"));
		assertNotNull(server.last("GET", "trips.json"));

		// The index among the names is shifted by the header count because the long-click listener
		// takes adapter positions.
		int kyoto = list.getHeaderViewsCount() + names.indexOf("Kyoto in Spring");
		list.getOnItemLongClickListener().onItemLongClick(list, null, kyoto, kyoto);
		clickDialog(main, "simple_dialog", R.string.delete);
		// Waits for both the DELETE of remote trip 101 and the shorter list; afterwards the server
		// no longer holds 101 and the database keeps two trips.
		StandIn.idleUntil(() -> server.last("DELETE", "trips/101.json") != null && fragment.getListView().getAdapter().getCount() == 2);
		assertNull(server.find("trips", 101));
		assertEquals(2, session.getTripDao().queryBuilder().count());
	}

	/** My trips with the delete of Kyoto in Spring confirmed, left for another section at once. */
	private void deleteKyotoAndLeave(boolean signedOutMeanwhile) throws Exception {
		NewMainActivity main = OfflineSectionsTest.section(R.string.my_trips);
		final MyTripsFragment fragment = (MyTripsFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		StandIn.idleUntil(() -> fragment.getListView().getAdapter().getCount() == 2);
		ListView list = fragment.getListView();
		// Only two trips are listed, so the Kyoto row is whichever of positions 0 and 1 holds that
		// name, plus the header count.
		int kyoto = list.getHeaderViewsCount() + ("Kyoto in Spring".equals(((Trip) list.getAdapter().getItem(0)).getName()) ? 0 : 1);
		list.getOnItemLongClickListener().onItemLongClick(list, null, kyoto, kyoto);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing the token between the long press and the confirm makes the delete go out signed
		// out.
		if (signedOutMeanwhile) {
			app.clearToken();
		}
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("simple_dialog");
		((Button) find(dialog.getDialog().getWindow().getDecorView(), main.getString(R.string.delete))).performClick();
		// Switching to item 0 before the server answers removes My trips, so the answer is handled
		// after the fragment is gone.
		main.onNavigationItemSelected(0, 0);
		main.getSupportFragmentManager().executePendingTransactions();
	}

	@Test
	public void aDeleteAnsweredAfterTheSectionIsLeftDeletesTheTripHereToo() throws Exception {
		TripReaderTest.signIn(app, 1, "tok-anna-1111");
		deleteKyotoAndLeave(false);
		// Signed in, the local copy is deleted after the server's answer even with the section
		// gone, leaving one trip.
		StandIn.idleUntil(() -> session.getTripDao().queryBuilder().count() == 1);
		assertNull(server.find("trips", 101));
	}

	@Test
	public void aDeleteThatFailsAfterTheSectionIsLeftIsReported() throws Exception {
		TripReaderTest.signIn(app, 1, "tok-anna-1111");
		deleteKyotoAndLeave(true);
		// Signed out, the failure shows network_error and both trips stay in the local database.
		StandIn.idleUntil(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, session.getTripDao().queryBuilder().count());
	}

	@Test
	public void plusMakesATripAndOpensTheEditorOnIt() {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Consumes whatever activity the launch started, so next() below sees the editor.
		shadowOf(main).getNextStartedActivity();
		shadowOf(main).clickMenuItem(R.id.menu_create_trip);

		TripEditActivity editor = next(main, TripEditActivity.class);
		assertEquals(app.getString(R.string.create_trip), editor.getTitle());
		// The trip is inserted when the menu item is clicked, before the editor opens, so the
		// database holds exactly one.
		assertEquals(1, session.getTripDao().queryBuilder().count());
		assertFalse(editor.isFinishing());
	}

	@Test
	public void theEditorShowsDaysPlacesAndNotesAndSavesANoteDraggedToAnotherPlace() {
		Trip trip = paris(session, null);
		TripEditActivity editor = editor(app, trip);
		YouJiDraggableListView list = (YouJiDraggableListView) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
		List<String> shown = texts(list, new ArrayList<String>());
		assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("Day 1", "Breakfast", "Louvre", "Queue")));

		// The Breakfast tile is the parent of its text, and the Louvre note grid sits two levels
		// above the "Queue" text.
		View breakfast = (View) find(list, "Breakfast").getParent();
		YouJiDraggableGridView louvreGrid = (YouJiDraggableGridView) find(list, "Queue").getParent().getParent();
		float[] from = centre(list, breakfast);
		float[] to = centre(list, louvreGrid);
		// The drag is a down at the tile's centre, a long click to pick it up, two moves to the
		// grid's centre and an up there, all in list coordinates because the list receives the
		// events.
		touch(list, MotionEvent.ACTION_DOWN, from);
		breakfast.performLongClick();
		touch(list, MotionEvent.ACTION_MOVE, to);
		touch(list, MotionEvent.ACTION_MOVE, to);
		touch(list, MotionEvent.ACTION_UP, to);
		shadowOf(Looper.getMainLooper()).idle();

		// After the drop, Breakfast is saved as Louvre's second note and the day's first node has
		// no notes left.
		Trip saved = reload(trip);
		Node louvre = saved.getTripDayList().get(0).getNodeList().get(1);
		assertEquals("Louvre", louvre.getEntryName());
		assertEquals(2, louvre.getNoteList().size());
		assertEquals("Breakfast", louvre.getNoteList().get(1).getDescription());
		assertEquals(0, saved.getTripDayList().get(0).getNodeList().get(0).getNoteList().size());
	}

	/**
	 * Converts the view's centre to the list's coordinates: a 200x80 view at window (100, 300) in
	 * a list at (0, 100) gives (200, 240).
	 */
	private static float[] centre(View list, View view) {
		int[] l = new int[2];
		int[] v = new int[2];
		list.getLocationInWindow(l);
		view.getLocationInWindow(v);
		return new float[] {v[0] - l[0] + view.getWidth() / 2f, v[1] - l[1] + view.getHeight() / 2f};
	}

	private static void touch(View list, int action, float[] at) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both the current uptime, and the meta state is 0.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
	}

	@Test
	public void aNoteIsWrittenEditedMovedToAnotherDayAndDeleted() {
		Trip trip = paris(session, null);
		TripEditActivity editor = editor(app, trip);
		shadowOf(editor).clickMenuItem(R.id.menu_trip_edit_note);
		TripNoteActivity write = next(editor, TripNoteActivity.class);
		EditText content = (EditText) write.findViewById(R.id.trip_note_content);
		// Done with empty content shows trip_note_empty with 500; content of 1001 'a' characters,
		// built from a char array of nulls, shows input_exceed_max_length with 500.
		shadowOf(write).clickMenuItem(R.id.menu_trip_note_done);
		assertEquals(String.format(app.getString(R.string.trip_note_empty), 500), ShadowToast.getTextOfLatestToast());
		content.setText(new String(new char[1001]).replace('\0', 'a'));
		shadowOf(write).clickMenuItem(R.id.menu_trip_note_done);
		assertEquals(String.format(app.getString(R.string.input_exceed_max_length), 500), ShadowToast.getTextOfLatestToast());

		content.setText("Seine at dusk");
		shadowOf(write).clickMenuItem(R.id.menu_trip_note_done);
		// Saving asks for the note's day; picking day 2 gives the trip a second TripDay, whose
		// first node holds the new note.
		pickDate(write, 2);
		assertTrue(write.isFinishing());
		Trip saved = reload(trip);
		assertEquals(2, saved.getTripDayList().size());
		Note note = saved.getTripDayList().get(1).getNodeList().get(0).getNoteList().get(0);
		assertEquals("Seine at dusk", note.getDescription());

		// A fresh editor on the reloaded trip; tapping the tile, the parent of the note's text,
		// opens the note for editing.
		editor = editor(app, saved);
		View tile = find(((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0), "Seine at dusk");
		((View) tile.getParent()).performClick();
		TripNoteActivity edit = next(editor, TripNoteActivity.class);
		((EditText) edit.findViewById(R.id.trip_note_content)).setText("Seine by night");
		shadowOf(edit).clickMenuItem(R.id.menu_trip_note_modify_date);
		// Moving the note back to day 1 and pressing back saves it, after which the trip has one
		// day and the note is last in its first node.
		pickDate(edit, 1);
		edit.onBackPressed();
		saved = reload(trip);
		assertEquals(1, saved.getTripDayList().size());
		List<Note> day1 = saved.getTripDayList().get(0).getNodeList().get(0).getNoteList();
		assertEquals("Seine by night", day1.get(day1.size() - 1).getDescription());

		// Opening TripNoteActivity with trip_id and note_id extras edits that note directly,
		// without going through the editor.
		Intent intent = new Intent(app, TripNoteActivity.class).putExtra("trip_id", trip.getId()).putExtra("note_id", day1.get(day1.size() - 1).getId());
		TripNoteActivity delete = Robolectric.buildActivity(TripNoteActivity.class, intent).setup().get();
		shadowOf(delete).clickMenuItem(R.id.menu_trip_note_delete);
		clickDialog(delete, "custom-tag", R.string.delete);
		assertTrue(delete.isFinishing());
		// Deleting the moved note leaves only Breakfast in the first node.
		assertEquals(1, reload(trip).getTripDayList().get(0).getNodeList().get(0).getNoteList().size());
	}

	/** Sets the day of May 2014 in the date dialog and confirms it. */
	static void pickDate(FragmentActivity activity, int day) {
		shadowOf(Looper.getMainLooper()).idle();
		// The date is set on the DatePicker inside the dialog's own view, then the dialog's
		// confirm button is pressed.
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogDatePickerFragment");
		((net.simonvt.datepicker.DatePicker) dialog.getDialog().findViewById(R.id.dialog_date_picker)).updateDate(2014, Calendar.MAY, day);
		clickDialog(activity, "DialogDatePickerFragment", R.string.confirm);
	}

	@Test
	public void settingsRenameMakePrivateAndPickACover() throws Exception {
		Photo photo = new Photo();
		photo.setId(DateUtils.currentMillis());
		photo.setLocalUrl(new File(app.getFilesDir(), "louvre.png").getPath());
		Trip trip = paris(session, photo);
		TripEditActivity editor = editor(app, trip);
		shadowOf(editor).clickMenuItem(R.id.menu_trip_edit_settings);
		TripSettingsActivity settings = next(editor, TripSettingsActivity.class);

		settings.findViewById(R.id.trip_settings_name).performClick();
		// The name row opens a DialogInput whose EditText receives the new name before confirming.
		dialogInput(settings, "DialogInput").setText("Paris in May");
		clickDialog(settings, "DialogInput", R.string.confirm);
		settings.findViewById(R.id.trip_settings_privacy_layout).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The privacy row shows a PopupMenu, whose listener is called directly with the password
		// item, which opens another DialogInput for the password.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_sync_privacy_password));
		dialogInput(settings, "DialogInput").setText("louvre");
		clickDialog(settings, "DialogInput", R.string.confirm);
		assertEquals(String.format(app.getString(R.string.privacy_text_password_hint), "louvre"),
				((TextView) settings.findViewById(R.id.trip_settings_privacy)).getText().toString());

		settings.findViewById(R.id.trip_settings_cover_container).performClick();
		TripCoverActivity cover = next(settings, TripCoverActivity.class);
		GridView grid = (GridView) ((ViewGroup) cover.findViewById(android.R.id.content)).getChildAt(0);
		// The cover grid lists the trip's photos, here the one attached to the Queue note;
		// clicking it picks the cover and finishes the screen.
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		assertTrue(cover.isFinishing());

		// The reloaded trip holds the name, privacy with its password, and the cover's local id
		// and local path.
		Trip saved = reload(trip);
		assertEquals("Paris in May", saved.getName());
		assertTrue(saved.getPrivacy());
		assertEquals("louvre", saved.getPassword());
		assertEquals(photo.getId(), saved.getFrontCoverLocalId());
		assertEquals(photo.getLocalUrl(), saved.getFrontCoverPhotoUrl());
	}

	@Test
	public void aLocalTripWithAPhotoSyncsPublishesOffersSharingAndDownloads() throws Exception {
		TripReaderTest.signIn(app, 1, "tok-anna-1111");
		File file = new File(app.getFilesDir(), "louvre.png");
		// A real PNG is written because syncing uploads the photo's file.
		png(file);
		Photo photo = new Photo();
		photo.setId(DateUtils.currentMillis());
		photo.setLocalUrl(file.getPath());
		photo.setExifDateTimeOriginal(may(1).getTimeInMillis());
		photo.setExifLat(48.86);
		photo.setExifLng(2.33);
		Trip trip = paris(session, photo);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The shadowed ConnectivityManager reports a connected Wi-Fi network while the sync
		// screens run.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		TripEditActivity editor = editor(app, trip);
		shadowOf(editor).clickMenuItem(R.id.menu_trip_edit_sync);
		TripSyncCalActivity cal = next(editor, TripSyncCalActivity.class);
		// The calendar screen moves on by itself; idling two seconds of looper time lets it start
		// TripSyncInfoActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TripSyncInfoActivity info = next(cal, TripSyncInfoActivity.class);
		info.findViewById(R.id.trip_sync_info_sync).performClick();
		final TripSyncActivity sync = next(info, TripSyncActivity.class);
		// The share button turns visible when syncing has finished.
		StandIn.idleUntil(() -> sync.findViewById(R.id.trip_sync_share).getVisibility() == View.VISIBLE);

		// The upload's action parameter is split at '/' and its second segment must be "rs-put".
		assertEquals("rs-put", server.last("POST", "qiniu/upload").params.get("action").split("/")[1]);
		Trip saved = reload(trip);
		// The trip is published on both sides, the server's cover photo id is the Queue photo's
		// remote id, and the note has its own remote id.
		JsonObject remote = server.find("trips", saved.getRemoteId());
		assertEquals("publish", remote.get("state").getAsString());
		assertEquals("publish", saved.getState());
		Note queue = saved.getTripDayList().get(0).getNodeList().get(1).getNoteList().get(0);
		assertEquals(remote.get("front_cover_photo_id").getAsLong(), (long) queue.getPhoto().getRemoteId());
		assertNotNull(queue.getRemoteId());
		sync.findViewById(R.id.trip_sync_share).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(sync.getSupportFragmentManager().findFragmentByTag("DialogShareFragment"));

		// the synced trip downloads from its author's page for offline reading, its photo with it
		StandIn.bindDownloadService(app);
		// The download agent must report its service connected before any download is started.
		CYJDownloadAgent agent = CYJDownloadAgent.getInstance();
		StandIn.idleUntil(() -> agent.checkServiceConnectedState());
		com.bradalor.android.model.User anna = new com.bradalor.android.model.User();
		anna.setRemoteId(1L);
		// The author's page is opened for the user with remote id 1, the one signed in above.
		UserActivity page = Robolectric.buildActivity(UserActivity.class, new Intent(app, UserActivity.class).putExtra("user", anna)).setup().get();
		StandIn.idleUntil(() -> page.mTripListAdapter != null);
		// Rows are built through the adapter, and the download control is clicked on each row
		// whose name starts with "Paris".
		for (int i = 0; i < page.mTripListAdapter.getCount(); i++) {
			View row = page.mTripListAdapter.getView(i, null, null);
			if (((TextView) row.findViewById(R.id.trip_item_name)).getText().toString().startsWith("Paris")) {
				row.findViewById(R.id.download).performClick();
			}
		}
		long id = saved.getRemoteId();
		// The wait ends when the task state is 4 or 3, and the test then requires 4.
		StandIn.idleUntil(() -> agent.getTaskState(id) == 4 || agent.getTaskState(id) == 3);
		assertEquals(4, agent.getTaskState(id));
		// the photo is the trip's cover, so both have its address
		String photoUrl = remote.get("front_cover_photo_url").getAsString();
		// The photo's cached copy is found under the name the default generator gives its URL with
		// "-display" appended.
		assertTrue(CacheManager.getInstance(app).getMediaFile(CacheManager.getDefaultFileNameGenerator().generate(photoUrl + "-display")).isFile());
	}

	/** A small PNG on disk, as the camera would leave a photo. */
	static void png(File file) throws Exception {
		// A 4x3 bitmap filled with one colour is written as PNG at quality 100, and
		// try-with-resources closes the stream.
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(4, 3, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
