/*
 * Robolectric tests of the trip reader, TripVerticalTrainFlowActivity, and of the screens it
 * opens: the media gallery, comments, sign-in and the trip map. All run against the ApiServer from
 * StandIn.server(). open() starts the reader from an intent and waits until its progress view is
 * gone, meaning the trip has loaded. row() and texts() render timeline rows straight from the
 * adapter with getView, so they do not depend on layout or scrolling. When a launched screen
 * finishes, its result is fed back with receiveResult using the intent the reader started. The
 * tests then check the reader's rows and its first visible position, which sits one above the
 * adapter position because the list has one header. The static helpers are package-visible so
 * other tests in the package can call them.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.adapter.TripVerticalTrainFlowAdatper;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.customview.GalleryImageView;
import com.bradalor.android.customview.GalleryVideoView;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.TripDay;
import com.bradalor.stub.ApiServer;
import com.bradalor.stub.Placeholder;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
 * The trip reader, opened as the trip lists open it: the timeline, the day list, the end row of
 * a series, a trip's password, and what the screens it opens bring back.
 */
@RunWith(RobolectricTestRunner.class)
public class TripReaderTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		// Binds the download service before any test opens the reader.
		StandIn.bindDownloadService(app);
	}

	@After
	public void tearDown() {
		// The user and the token are application-wide, so each test leaves the reader signed out.
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/** Signs a seed user in as LaunchTest does. */
	static void signIn(BradaLorApplication app, long id, String token) {
		BradaLorApplication.setCurrentUser(GsonHelper.getGsonInstance().fromJson(
				"{\"id\":" + id + ",\"token\":\"" + token + "\",\"friends_count\":0}", CurrentUser.class));
		app.updateToken();
	}

	/** The reader as a trip list opens it (UserActivity, FeaturedFragment), once the trip is shown. */
	static TripVerticalTrainFlowActivity open(BradaLorApplication app, long tripId, String name) throws Exception {
		// The trip_name extra becomes the reader's title, while the header shows the name the
		// server sends.
		Intent intent = new Intent(app, TripVerticalTrainFlowActivity.class);
		intent.putExtra("trip_id", tripId);
		intent.putExtra("from_server", true);
		intent.putExtra("trip_name", name);
		return open(intent);
	}

	static TripVerticalTrainFlowActivity open(Intent intent) throws Exception {
		// setup() creates and resumes the reader. The progress view going GONE marks the end of
		// loading, so callers can read rows right away.
		final TripVerticalTrainFlowActivity reader = Robolectric.buildActivity(TripVerticalTrainFlowActivity.class, intent).setup().get();
		StandIn.idleUntil(() -> reader.mProgress.getVisibility() == View.GONE);
		return reader;
	}

	static ListView list(Activity reader) {
		return (ListView) reader.findViewById(R.id.trip_vertical_tf_list);
	}

	static TripVerticalTrainFlowAdatper adapter(Activity reader) {
		// The list has header views, so getAdapter returns a HeaderViewListAdapter; unwrapping it
		// reaches the timeline adapter. List positions are therefore adapter positions plus one.
		return (TripVerticalTrainFlowAdatper) ((android.widget.HeaderViewListAdapter) list(reader).getAdapter()).getWrappedAdapter();
	}

	/** The row of the timeline showing item, as the list would draw it. */
	static View row(Activity reader, Object item) {
		// Callers pass a fresh Note or Node holding only a remote id, so the lookup relies on
		// getPosition matching items by that id.
		int position = adapter(reader).getPosition(item);
		return adapter(reader).getView(position, null, list(reader));
	}

	static Note note(long id) {
		Note note = new Note();
		note.setRemoteId(id);
		return note;
	}

	/** The texts of every row of the timeline, top to bottom. */
	private static List<String> texts(Activity reader) {
		// Each row is rendered anew with no view to reuse, so rows scrolled out of view are
		// included.
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter(reader).getCount(); i++) {
			collect(adapter(reader).getView(i, null, list(reader)), texts);
		}
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Only visible TextViews with text are collected, depth first. A hidden or empty TextView
		// is skipped, and being no ViewGroup it is not searched further.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE
				&& ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void readsTheTripJumpsToADayAndGoesOnToTheNextOfTheSeries() throws Exception {
		TripVerticalTrainFlowActivity reader = open(app, 101, "Kyoto in Spring(1)");
		// The title comes from the trip_name extra, which carries a series suffix here, while the
		// header has the plain name.
		assertEquals("Kyoto in Spring(1)", reader.getTitle().toString());
		assertEquals("Kyoto in Spring", ((TextView) reader.findViewById(R.id.trip_vertical_tf_header_name)).getText().toString());
		assertEquals("Anna Lee", ((TextView) reader.findViewById(R.id.trip_vertical_tf_header_user)).getText().toString());

		List<String> texts = texts(reader);
		String[] inOrder = {"Day 1", "Landed at Kansai, took the Haruka to Kyoto.", "Fushimi Inari Taisha",
				"Worth the early start.", "Thousands of torii gates", "The fox shrine at the top",
				"Day 2", "Kiyomizu-dera", "Cherry blossoms over the stage",
				"Buy an ICOCA card at the airport.\n\nTemples open at 6; go early."};
		// Each text is searched only after the previous match, so the texts must appear in this
		// order with anything between them. For example, "Day 1" at 0 sets at to 0; a match 2
		// further into the rest sets at to 0 + 2 + 1 = 3.
		int at = -1;
		for (String text : inOrder) {
			int found = texts.subList(at + 1, texts.size()).indexOf(text);
			assertTrue(text + " in " + texts, found >= 0);
			at += found + 1;
		}
		// A trip that is continued by the next of its series ends with this row.
		assertEquals("To be continued…", texts.get(texts.size() - 1));
		// the photo shows how many have liked it and commented
		View photo = row(reader, note(101121));
		assertEquals("1", ((TextView) photo.findViewById(R.id.trip_vertical_tf_item_like)).getText().toString());
		assertEquals("2", ((TextView) photo.findViewById(R.id.trip_vertical_tf_item_comment)).getText().toString());

		// the day list: days, the places after each day's first, the tip and the end
		shadowOf(reader).clickMenuItem(R.id.menu_trip_read_navigation);
		ListView days = (ListView) reader.findViewById(R.id.trip_vertical_tf_navigation);
		assertEquals(View.VISIBLE, days.getVisibility());
		// Six rows: the days, the places after each day's first, the tip and the end.
		assertEquals(6, days.getAdapter().getCount());
		assertEquals("Day 2", ((TextView) days.getAdapter().getView(2, null, days).findViewById(R.id.text)).getText().toString());
		days.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// Picking a day hides the day list and scrolls the timeline so that day's header is at the
		// top, one position past the list header.
		assertEquals(View.GONE, days.getVisibility());
		TripDay day2 = (TripDay) days.getAdapter().getItem(2);
		assertEquals(adapter(reader).getPosition(day2) + 1, list(reader).getFirstVisiblePosition());

		// the end row of a trip in a series opens the next trip in its place
		int end = adapter(reader).getCount() - 1;
		// end + 1 turns the adapter's last position into a list position, past the header.
		list(reader).performItemClick(null, end + 1, 0);
		Intent next = shadowOf(reader).getNextStartedActivity();
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(102, next.getLongExtra("trip_id", 0));
		// The next trip of the series replaces this reader: the reader finishes after starting it.
		assertTrue(reader.isFinishing());
		TripVerticalTrainFlowActivity second = open(next);
		assertEquals("Osaka and Nara", second.getTitle().toString());
		List<String> secondTexts = texts(second);
		// The last trip of the series ends with a closing row instead of "To be continued…".
		assertEquals("The end\nWritten with BradaLor", secondTexts.get(secondTexts.size() - 1));
	}

	@Test
	public void aTripWithAPasswordOpensOnlyWithTheRightOne() throws Exception {
		TripVerticalTrainFlowActivity reader = open(app, 103, "A Weekend in Lisbon");
		// The timeline gets no adapter until the right password is given.
		assertNull(list(reader).getAdapter());
		DialogFragment dialog = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("DialogInput");
		View content = dialog.getDialog().getWindow().getDecorView();
		EditText password = (EditText) findByClass(content, EditText.class);

		password.setText("0000");
		button(content, reader.getString(R.string.confirm)).performClick();
		assertEquals(reader.getString(R.string.read_trip_pwd_invalid_warning), ShadowToast.getTextOfLatestToast());
		// A wrong password shows a toast and leaves the timeline unset, with the dialog still
		// usable.
		assertNull(list(reader).getAdapter());

		password.setText("1234");
		button(content, reader.getString(R.string.confirm)).performClick();
		// The right password loads the trip's rows after the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(texts(reader).contains("Belem Tower"));
	}

	@Test
	public void cancellingThePasswordClosesTheReader() throws Exception {
		TripVerticalTrainFlowActivity reader = open(app, 103, "A Weekend in Lisbon");
		DialogFragment dialog = (DialogFragment) reader.getSupportFragmentManager().findFragmentByTag("DialogInput");
		button(dialog.getDialog().getWindow().getDecorView(), reader.getString(R.string.cancel)).performClick();
		// Cancelling the password dialog closes the reader, since nothing can be shown.
		assertTrue(reader.isFinishing());
	}

	@Test
	public void aSelectionFromANotificationIsShownFirst() throws Exception {
		Intent intent = new Intent(app, TripVerticalTrainFlowActivity.class);
		intent.putExtra("trip_id", 101L);
		intent.putExtra("from_server", true);
		// These extras, as sent from a notification, pick the node to scroll to once the trip is
		// shown.
		intent.putExtra("default_selection_id", 10122L);
		intent.putExtra("default_selection_type", "Node");
		TripVerticalTrainFlowActivity reader = open(intent);
		shadowOf(Looper.getMainLooper()).idle();
		Node node = new Node();
		node.setRemoteId(10122L);
		// The selected node ends up at the top of the list, one past the header.
		assertEquals(adapter(reader).getPosition(node) + 1, list(reader).getFirstVisiblePosition());
	}

	@Test
	public void aPhotoOpensTheGalleryThereWhoseLikeShowsInTheReaderOnReturn() throws Exception {
		signIn(app, 1, "tok-anna-1111");
		TripVerticalTrainFlowActivity reader = open(app, 101, "Kyoto in Spring");
		row(reader, note(101121)).findViewById(R.id.trip_vertical_tf_photo_img).performClick();
		Intent intent = shadowOf(reader).getNextStartedActivity();
		TripMediaGalleryActivity gallery = Robolectric.buildActivity(TripMediaGalleryActivity.class, intent).setup().get();
		// The gallery opens on the photo that was tapped.
		int first = gallery.mViewPager.getCurrentItem();
		assertEquals("Thousands of torii gates", ((Note) gallery.mAdapter.getItem(first)).getDescription());

		// a swipe on to the next photo, which the user likes
		gallery.mViewPager.setCurrentItem(first + 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The progress bar counts pages from 1: moving from page 0 to page 1 shows 2.
		assertEquals(first + 2, gallery.mProgressBar.getProgress());
		final GalleryImageView page = page(gallery, "The fox shrine at the top");
		assertEquals("", page.getLikeMask().getText().toString());
		page.getLikeMask().performClick();
		// The like is sent to the server, and the mask turns selected only when the answer
		// arrives, so the test waits for that.
		StandIn.idleUntil(() -> page.getLikeMask().isSelected());
		assertEquals("1", page.getLikeMask().getText().toString());
		// The server records the photo's id as likeable_id and like as "true".
		assertEquals("101122", server.last("POST", "trip_likes.json").params.get("likeable_id"));
		assertEquals("true", server.last("POST", "trip_likes.json").params.get("like"));

		// back in the reader: the count, and the photo the gallery was on
		gallery.finish();
		// The gallery's result carries the changed like and the last page shown. The reader
		// updates that photo's row and scrolls to it.
		shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		View like = row(reader, note(101122)).findViewById(R.id.trip_vertical_tf_item_like);
		assertEquals("1", ((TextView) like).getText().toString());
		assertTrue(like.isSelected());
		assertEquals(adapter(reader).getPosition(note(101122)) + 1, list(reader).getFirstVisiblePosition());
	}

	@Test
	public void theGalleryPlaysTheTripsVideoFromTheServersBytes() throws Exception {
		TripVerticalTrainFlowActivity reader = open(app, 101, "Kyoto in Spring");
		row(reader, note(101121)).findViewById(R.id.trip_vertical_tf_photo_img).performClick();
		TripMediaGalleryActivity gallery = Robolectric.buildActivity(TripMediaGalleryActivity.class,
				shadowOf(reader).getNextStartedActivity()).setup().get();
		// The page after the first photo is the trip's video.
		gallery.mViewPager.setCurrentItem(gallery.mViewPager.getCurrentItem() + 1);
		shadowOf(Looper.getMainLooper()).idle();
		GalleryVideoView video = null;
		// The pager holds only its current pages as children. The loop keeps the last video view
		// found, which stays null if none is attached.
		for (int i = 0; i < gallery.mViewPager.getChildCount(); i++) {
			if (gallery.mViewPager.getChildAt(i) instanceof GalleryVideoView) {
				video = (GalleryVideoView) gallery.mViewPager.getChildAt(i);
			}
		}
		assertEquals(View.VISIBLE, video.getPlayView().getVisibility());
		video.getPlayView().performClick();
		final VideoViewDisplay player = video.getVideoView();
		// The player gets its URI only after the video has been fetched. The request asks for the
		// mp4 conversion, and the file at that URI holds the server's bytes.
		StandIn.idleUntil(() -> player.getUri() != null);
		assertTrue(server.last("GET", "images/t101-v1.mp4").query.containsKey("avthumb/mp4"));
		assertTrue(Arrays.equals(Placeholder.mp4(), Files.readAllBytes(new File(player.getUri().getPath()).toPath())));
		// a tap on the page pauses the video and offers the play button again
		StandIn.idleUntil(() -> player.isPlaying());
		// Playback must have started before the tap, or the pause would have nothing to stop.
		video.performClick();
		assertFalse(player.isPlaying());
		assertEquals(View.VISIBLE, video.getPlayView().getVisibility());
	}

	/** The gallery's page showing this text. */
	private static GalleryImageView page(TripMediaGalleryActivity gallery, String text) {
		// Only pages the pager currently holds as children are searched; otherwise null is
		// returned.
		for (int i = 0; i < gallery.mViewPager.getChildCount(); i++) {
			View child = gallery.mViewPager.getChildAt(i);
			if (child instanceof GalleryImageView && text.contentEquals(((GalleryImageView) child).getDescView().getText())) {
				return (GalleryImageView) child;
			}
		}
		return null;
	}

	@Test
	public void commentsOnAPhotoAreSentRepliedToAndDeletedAndTheReaderShowsTheCount() throws Exception {
		signIn(app, 1, "tok-anna-1111");
		TripVerticalTrainFlowActivity reader = open(app, 101, "Kyoto in Spring");
		row(reader, note(101121)).findViewById(R.id.trip_vertical_tf_item_comment).performClick();
		Intent intent = shadowOf(reader).getNextStartedActivity();
		final CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		// The comments load after the screen starts, so the test waits for the two existing ones.
		StandIn.idleUntil(() -> comments.mCommentAdapter.getCount() == 2);
		assertEquals("So many gates!", comments.mCommentAdapter.getItem(0).getText());
		assertEquals("Did you walk all the way up?", comments.mCommentAdapter.getItem(1).getText());
		assertEquals("2 comments", comments.holder.commentsCount.getText().toString());

		// nothing typed, nothing sent
		comments.findViewById(R.id.comment_submit_container).performClick();
		// An empty box sends no request at all.
		assertNull(server.last("POST", "trip_comments.json"));

		EditText box = (EditText) comments.findViewById(R.id.comment_content);
		box.setText("Beautiful photos");
		comments.findViewById(R.id.comment_submit_container).performClick();
		// The new comment goes to the top of the list, and the count label follows the adapter.
		StandIn.idleUntil(() -> comments.mCommentAdapter.getCount() == 3);
		assertEquals("Beautiful photos", server.last("POST", "trip_comments.json").params.get("text"));
		assertEquals("101121", server.last("POST", "trip_comments.json").params.get("commentable_id"));
		assertEquals("Beautiful photos", comments.mCommentAdapter.getItem(0).getText());
		assertEquals("3 comments", comments.holder.commentsCount.getText().toString());

		// a tap on Ben's comment answers him
		ListView list = comments.holder.commentList;
		// Adapter row 2 is now the older second comment, since the new one sits above it. Tapping
		// it sets the box up as a reply to its author.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		assertEquals("Reply to Ben Wu", box.getHint().toString());
		box.setText("All the way to the top");
		comments.findViewById(R.id.comment_submit_container).performClick();
		StandIn.idleUntil(() -> comments.mCommentAdapter.getCount() == 4);
		// The reply carries the replied-to comment's id as reply_to_id.
		assertEquals("1", server.last("POST", "trip_comments.json").params.get("reply_to_id"));
		assertEquals("All the way to the top", comments.mCommentAdapter.getItem(0).getText());

		// the user's own comment can be deleted; others' cannot
		assertEquals(View.INVISIBLE, comments.mCommentAdapter.getView(3, null, list).findViewById(R.id.comment_content_item_delete).getVisibility());
		// Row 1 is the user's own comment. Deleting it asks first in a dialog tagged "save-tag",
		// and the request goes out only after the Delete button.
		comments.mCommentAdapter.getView(1, null, list).findViewById(R.id.comment_content_item_delete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment confirm = (DialogFragment) comments.getSupportFragmentManager().findFragmentByTag("save-tag");
		button(confirm.getDialog().getWindow().getDecorView(), comments.getString(R.string.delete)).performClick();
		StandIn.idleUntil(() -> comments.mCommentAdapter.getCount() == 3);
		// The delete targets the comment's server id. The reply and the older comment move up into
		// rows 0 and 1.
		assertEquals(200, server.last("DELETE", "trip_comments/3.json").status);
		assertEquals("All the way to the top", comments.mCommentAdapter.getItem(0).getText());
		assertEquals("So many gates!", comments.mCommentAdapter.getItem(1).getText());

		// back in the reader, the photo shows the new count
		comments.onBackPressed();
		shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, shadowOf(comments).getResultIntent());
		assertEquals("3", ((TextView) row(reader, note(101121)).findViewById(R.id.trip_vertical_tf_item_comment)).getText().toString());
	}

	@Test
	public void commentingAsksASignedOutReaderToSignIn() throws Exception {
		TripVerticalTrainFlowActivity reader = open(app, 101, "Kyoto in Spring");
		row(reader, note(101121)).findViewById(R.id.trip_vertical_tf_item_comment).performClick();
		// Commenting while signed out opens sign-in instead of the comments screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPlaceOpensTheTripMapWhoseInfoWindowBringsTheReaderThere() throws Exception {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Installing com.google.android.gms makes the map use the native MapView, so markers can
		// be read from it.
		shadowOf(app.getPackageManager()).installPackage(gms);
		TripVerticalTrainFlowActivity reader = open(app, 101, "Kyoto in Spring");
		row(reader, note(101221)).findViewById(R.id.trip_vertical_tf_item_place).performClick();
		Intent intent = shadowOf(reader).getNextStartedActivity();
		TripMapActivity map = Robolectric.buildActivity(TripMapActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapView = (MapView) map.findViewById(R.id.native_map);
		List<String> titles = new ArrayList<String>();
		for (Marker marker : mapView.getMap().getMarkers()) {
			titles.add(marker.getTitle());
		}
		// The map shows only the trip's places that have coordinates, in trip order.
		assertEquals(Arrays.asList("Fushimi Inari Taisha", "Kiyomizu-dera"), titles);

		// Kiyomizu-dera's chip opens its info window; a tap there goes back to the reader
		HListView chips = (HListView) map.findViewById(R.id.plan_map_node_list);
		View chip = chips.getChildAt(1);
		// The chip tap centres the map on that place and opens its info window; the tap at the
		// map's centre then hits that window.
		tap(chips, chip.getLeft() + chip.getWidth() / 2f, chip.getHeight() / 2f);
		tap(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f);
		assertTrue(map.isFinishing());
		shadowOf(reader).receiveResult(intent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		Node node = new Node();
		node.setRemoteId(10122L);
		// The map's result scrolls the reader to the chosen place, one past the list header.
		assertEquals(adapter(reader).getPosition(node) + 1, list(reader).getFirstVisiblePosition());
	}

	private static void tap(View view, float x, float y) {
		// A tap as ACTION_DOWN then ACTION_UP 50 ms apart at one point, then an idle so posted
		// click work runs.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View button(View view, String text) {
		// Buttons are TextViews, so dialog buttons are found by their label. The search is depth
		// first and returns the first match, or null.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = button(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static View findByClass(View view, Class<?> cls) {
		// The view itself is checked before its children, so the first match in depth-first order
		// is returned, or null.
		if (cls.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findByClass(((ViewGroup) view).getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
