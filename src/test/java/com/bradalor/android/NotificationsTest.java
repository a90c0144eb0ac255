/*
 * Robolectric tests of the Notifications section, signed in as user 2 against StandIn's ApiServer,
 * with the download agent's service bound and connected first. open waits for the list to load,
 * list finds the section's ListView by class, and tap clicks the row holding a text and returns
 * the intent that click started. The tests check those intents, the inline reply box's visibility,
 * the server's request log and stored comments, and toasts, including replies and deletes answered
 * after the section is gone.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.User;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.stub.ApiServer;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's Notifications: the stand-in's notifications, each opening its screen; a reply
 * to a comment from the inline box, not when empty; deleting one's own comment, from its row or
 * from the menu a long press on it shows; a pull while the next page loads.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		// Waiting here means no test starts before the download service is connected.
		StandIn.idleUntil(() -> CYJDownloadAgent.getInstance().checkServiceConnectedState());
		TripReaderTest.signIn(app, 2, "tok-ben-2222");
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/** The Notifications section once its list has loaded. */
	private NewMainActivity open() throws Exception {
		NewMainActivity main = OfflineSectionsTest.section(R.string.notifications);
		ListView list = list(main);
		StandIn.idleUntil(() -> list.getAdapter() != null && !list.getAdapter().isEmpty());
		return main;
	}

	private static ListView list(NewMainActivity main) {
		// The ListView is located by class under main_content, wherever it is nested.
		return (ListView) TripReaderTest.findByClass(main.findViewById(R.id.main_content), ListView.class);
	}

	/** Taps the row with this text and answers the screen it starts. */
	private static Intent tap(NewMainActivity main, String text) {
		ListView list = list(main);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built through the adapter and searched for a view with that text.
			View row = adapter.getView(i, null, list);
			if (TripReaderTest.button(row, text) != null) {
				list.performItemClick(row, i, 0);
				// Returns null when the click started no activity, as when a comment row only
				// opens the reply box.
				return shadowOf(main).getNextStartedActivity();
			}
		}
		// Fails the test if no row shows the text.
		throw new AssertionError("no row " + text);
	}

	@Test
	public void eachNotificationOpensItsScreen() throws Exception {
		NewMainActivity main = open();
		// Six notification rows once the headers are subtracted.
		assertEquals(6, list(main).getAdapter().getCount() - list(main).getHeaderViewsCount());
		Intent trip = tap(main, "liked your trip");
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), trip.getComponent().getClassName());
		assertEquals(103, trip.getLongExtra("trip_id", 0));
		assertEquals("Anna Lee", ((User) tap(main, "started following you").getParcelableExtra("user")).getName());
		Intent place = tap(main, "added a photo to a place you went to");
		assertEquals(POIDetailActivity.class.getName(), place.getComponent().getClassName());
		assertEquals(30002, place.getLongExtra("id", 0));
		Intent article = tap(main, "mentioned you in an article");
		assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(1, article.getLongExtra("article_id", 0));
	}

	@Test
	public void aCommentIsRepliedToNotWhenEmptyAndOnesOwnIsDeleted() throws Exception {
		NewMainActivity main = open();
		View box = main.findViewById(R.id.notification_reply_container);
		// A comment row starts no screen but shows the reply box; back then hides the box instead
		// of finishing the activity.
		assertNull(tap(main, "So many gates!"));
		assertEquals(View.VISIBLE, box.getVisibility());
		main.onBackPressed();
		assertEquals(View.GONE, box.getVisibility());
		assertFalse(main.isFinishing());

		tap(main, "So many gates!");
		// A touch down on the activity also hides the box.
		main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
		assertEquals(View.GONE, box.getVisibility());
		tap(main, "So many gates!");
		// Submitting with empty content sends no POST.
		main.findViewById(R.id.notification_reply_submit_container).performClick();
		assertNull(server.last("POST", "trip_comments.json"));
		((EditText) main.findViewById(R.id.notification_reply_content)).setText("Every step of it");
		main.findViewById(R.id.notification_reply_submit_container).performClick();
		StandIn.idleUntil(() -> box.getVisibility() == View.GONE);
		// The reply carries its text, reply_to_id 2 and commentable_id 101121.
		assertEquals("Every step of it", server.last("POST", "trip_comments.json").params.get("text"));
		assertEquals("2", server.last("POST", "trip_comments.json").params.get("reply_to_id"));
		assertEquals("101121", server.last("POST", "trip_comments.json").params.get("commentable_id"));

		ListView list = list(main);
		int count = list.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (TripReaderTest.button(row, "Did you walk all the way up?") != null) {
				// The delete control is clicked on the row of the signed-in user's own comment,
				// and the "save-tag" dialog then confirms it.
				row.findViewById(R.id.comment_content_item_delete).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("save-tag");
		TripReaderTest.button(dialog.getDialog().getWindow().getDecorView(), main.getString(R.string.delete)).performClick();
		// The list shrinks by one and the server no longer holds comment 1.
		StandIn.idleUntil(() -> list.getAdapter().getCount() == count - 1);
		assertNull(server.find("comments", 1));
	}

	@Test
	public void aSecondTapWhileAReplyIsSendingSendsNothingMore() throws Exception {
		NewMainActivity main = open();
		tap(main, "So many gates!");
		((EditText) main.findViewById(R.id.notification_reply_content)).setText("Every step of it");
		main.findViewById(R.id.notification_reply_submit_container).performClick();
		// The second click while the first POST is pending must not send another; the log holds
		// one trip_comments.json request.
		main.findViewById(R.id.notification_reply_submit_container).performClick();
		StandIn.idleUntil(() -> main.findViewById(R.id.notification_reply_container).getVisibility() == View.GONE);
		assertEquals(1, server.requests().stream().filter(r -> r.path.equals("trip_comments.json")).count());
	}

	@Test
	public void aReplyAnsweredAfterTheSectionIsLeftIsReported() throws Exception {
		NewMainActivity main = open();
		tap(main, "So many gates!");
		((EditText) main.findViewById(R.id.notification_reply_content)).setText("Every step of it");
		main.findViewById(R.id.notification_reply_submit_container).performClick();
		// Leaving the section before the reply is answered must still show comment_reply_success.
		main.onNavigationItemSelected(0, 0);
		main.getSupportFragmentManager().executePendingTransactions();
		StandIn.idleUntil(() -> main.getString(R.string.comment_reply_success).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aLongPressOnOnesCommentOffersReplyAndDeleteWhichDeletesIt() throws Exception {
		NewMainActivity main = open();
		ListView list = list(main);
		int position = 0;
		// The comment's position is found by building rows, then setSelection scrolls it into view
		// so getChildAt can reach it relative to the first visible position.
		while (TripReaderTest.button(list.getAdapter().getView(position, null, list), "Did you walk all the way up?") == null) {
			position++;
		}
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// The long press shows an AlertDialog list with Reply at position 0 and Delete at 1;
		// clicking Delete removes the comment from the list and from the server.
		assertTrue(list.showContextMenuForChild(row));
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals(main.getString(R.string.reply), menu.getAdapter().getItem(0).toString());
		assertEquals(main.getString(R.string.delete), menu.getAdapter().getItem(1).toString());
		int count = list.getAdapter().getCount();
		menu.performItemClick(null, 1, 0);
		StandIn.idleUntil(() -> list.getAdapter().getCount() == count - 1);
		assertNull(server.find("comments", 1));
	}

	@Test
	public void aPullAnsweredAfterTheNextPageLeavesTheFirstPage() throws Exception {
		for (int i = 0; i < 6; i++) {
			// Six copies of the first notification with rising created_at make 12, more than the
			// first page's 10.
			JsonObject follow = server.data().getAsJsonArray("notifications").get(0).getAsJsonObject().deepCopy();
			follow.addProperty("created_at", 1396400001 + i);
			server.data().getAsJsonArray("notifications").add(follow);
		}
		NewMainActivity main = open();
		ListView list = list(main);
		PullToRefreshListView pull = (PullToRefreshListView) list.getParent().getParent();
		// A scroll reaching the last row starts page 2; the test polls the server's log in real
		// time until that request arrives, then waits half a second before the pull.
		pull.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		// the next page's answer waits on the main thread when the pull starts
		while (!"2".equals(server.last("GET", "notifications.json").query.get("page"))) {
			Thread.sleep(10);
		}
		Thread.sleep(500);
		pull.setRefreshing();
		// the pull's first page replaces the list once both have answered
		StandIn.idleUntil(() -> !pull.isRefreshing()
				&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
	}
}
