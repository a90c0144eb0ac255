/*
 * Robolectric tests of the messages section of NewMainActivity, run against the ApiServer that
 * StandIn starts for each test. setUp binds the download service and signs user 1 in, and tearDown
 * clears the current user and token and stops that server, so no sign-in carries over between
 * tests. open waits for the first page of threads and deleteFirst confirms the first thread's
 * delete. The tests then check the adapter's rows, the intent a click starts, the server's stored
 * private_messages, its request log and the latest toast.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;

import com.bradalor.android.frag.MessageFragment;
import com.bradalor.android.model.Message;
import com.bradalor.stub.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's messages: the user's threads, a thread opened as a conversation, a thread
 * deleted, and the next page loaded at the end of the list.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		// Each test gets its own server, whose data() the tests read or seed and whose requests()
		// log they search.
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		TripReaderTest.signIn(app, 1, "tok-anna-1111");
	}

	@After
	public void tearDown() {
		// Clearing the static current user and the stored token lets the next test's setUp start
		// signed out.
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/** The messages section once its first page is listed. */
	private static MessageFragment open(NewMainActivity main) throws Exception {
		// The cast assumes main_content holds the messages section, so callers must have navigated
		// there first.
		MessageFragment section = (MessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
		// Rows arrive asynchronously, so idleUntil keeps running the loopers until an adapter is
		// set and is not empty.
		StandIn.idleUntil(() -> section.getListView().getAdapter() != null && !section.getListView().getAdapter().isEmpty());
		return section;
	}

	/** Taps the delete control of the list's first thread and confirms. */
	private static void deleteFirst(NewMainActivity main, ListView list) {
		// Adapter positions count header views first, so the first thread sits at
		// getHeaderViewsCount(); a row is built with getView only to reach its delete control.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.msg_item_delete).performClick();
		// Idling the main looper lets the confirmation DialogFragment commit, so findFragmentByTag
		// can find it.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("delete-tag");
		TripReaderTest.button(dialog.getDialog().getWindow().getDecorView(), main.getString(R.string.delete)).performClick();
	}

	@Test
	public void aThreadOpensAsAConversationAndIsDeleted() throws Exception {
		NewMainActivity main = OfflineSectionsTest.section(R.string.msg_center_title);
		ListView list = open(main).getListView();
		// Headers are subtracted, so this asserts exactly one thread row.
		assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
		assertEquals("Thanks, Ben!", ((Message) list.getAdapter().getItem(list.getHeaderViewsCount())).getText());

		// The click starts ConversationActivity, and its extras carry the thread id "1-2" and the
		// other party's uid, 2.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent conversation = shadowOf(main).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
		assertEquals("1-2", conversation.getStringExtra("thread_id"));
		assertEquals(2, conversation.getLongExtra("uid", 0));

		deleteFirst(main, list);
		// Done once only header rows remain; the server's stored private_messages must then be
		// empty too.
		StandIn.idleUntil(() -> list.getAdapter().getCount() == list.getHeaderViewsCount());
		assertEquals(0, server.data().getAsJsonArray("private_messages").size());
	}

	@Test
	public void aDeleteThatFailsAfterTheSectionIsLeftIsReported() throws Exception {
		NewMainActivity main = OfflineSectionsTest.section(R.string.msg_center_title);
		ListView list = open(main).getListView();
		// With the token cleared before the confirm, the delete is expected to fail, and the toast
		// shows internal_server_error formatted with 401.
		app.clearToken();
		deleteFirst(main, list);
		// Selecting item 0 and running the pending transactions replaces the section before the
		// answer arrives, so the toast must come from a callback that outlives the fragment.
		main.onNavigationItemSelected(0, 0);
		main.getSupportFragmentManager().executePendingTransactions();
		StandIn.idleUntil(() -> String.format(main.getString(R.string.internal_server_error), 401)
				.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aPullWhileTheNextPageLoadsKeepsBothPages() throws Exception {
		JsonArray messages = server.data().getAsJsonArray("private_messages");
		// Adds 11 messages, threads 1-10 to 1-20, with created_at rising by one each, so "Note 20"
		// is the newest and the 12 threads no longer fit on one page.
		for (int i = 10; i <= 20; i++) {
			JsonObject message = new JsonObject();
			message.addProperty("thread_id", "1-" + i);
			message.addProperty("sender_id", 1);
			message.addProperty("receiver_id", 2);
			message.addProperty("text", "Note " + i);
			message.addProperty("created_at", 1400000000 + i);
			messages.add(message);
		}
		NewMainActivity main = OfflineSectionsTest.section(R.string.msg_center_title);
		MessageFragment section = open(main);
		ListView list = section.getListView();
		// The first page shows 10 of the 12 threads; headers and footers are left out of the
		// count.
		assertEquals(10, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		PullToRefreshListView pull = section.getPullToRefreshListView();
		// Reporting a scroll whose visible rows reach the adapter's end starts the next page;
		// setRefreshing then starts a pull while that load is running.
		pull.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
		pull.setRefreshing();
		StandIn.idleUntil(() -> !section.isRefreshFooterShowing());
		// Both loads are kept: all 12 threads, the first row is the newest message, and the
		// request log shows page 2 was asked for.
		assertEquals(12, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertEquals("Note 20", ((Message) list.getAdapter().getItem(list.getHeaderViewsCount())).getText());
		assertTrue(server.requests().stream().anyMatch(r -> "2".equals(r.query.get("page"))));
	}
}
