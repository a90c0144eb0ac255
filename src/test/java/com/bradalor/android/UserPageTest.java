/*
 * Drives a user's profile screen under Robolectric, opened for the user with remote id 2, and
 * checks what it loads from the ApiServer and what it sends back. Each test signs in first.
 * openBen then builds the activity and idles until both its trip and likes adapters are set, so
 * later assertions read filled adapters. One test follows the trip and photo taps and a
 * follow/unfollow round trip against the server's friends data; the other opens a conversation and
 * sends a message. tearDown clears the static current user and token so one test's sign-in never
 * carries into the next.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.model.User;
import com.bradalor.stub.ApiServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's page, opened as an avatar opens it: their trips and liked photos, follow and
 * unfollow, and a conversation with them.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

	/**
	 * A fresh server per test; its recorded requests and data are what the assertions read.
	 */
	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/** Ben's page, as a trip's or comment's avatar opens it, once both tabs have loaded. */
	private UserActivity openBen() throws Exception {
		// Only the remote id and name are set; id 2 is what the follow and message requests are
		// later checked to carry.
		User ben = new User();
		ben.setRemoteId(2L);
		ben.setName("Ben Wu");
		final UserActivity page = Robolectric.buildActivity(UserActivity.class,
				new Intent(app, UserActivity.class).putExtra("user", ben)).setup().get();
		// Waiting until both adapters are set keeps the tests from reading a null field.
		StandIn.idleUntil(() -> page.mTripListAdapter != null && page.mLikesAdapter != null);
		return page;
	}

	@Test
	public void showsTheUsersTripsAndLikedPhotosAndFollowsAndUnfollows() throws Exception {
		TripReaderTest.signIn(app, 3, "tok-cleo-3333");
		UserActivity page = openBen();
		assertEquals("1 trips", ((TextView) page.findViewById(R.id.user_trip_info)).getText().toString());
		View pager = page.findViewById(R.id.user_home_pager);
		ListView trips = (ListView) TripReaderTest.findByClass(pager, ListView.class);
		View trip = page.mTripListAdapter.getView(0, null, trips);
		assertEquals("A Weekend in Lisbon", ((TextView) trip.findViewById(R.id.trip_item_name)).getText().toString());
		assertEquals(View.VISIBLE, trip.findViewById(R.id.trip_item_lock).getVisibility());
		assertEquals(1, page.mLikesAdapter.getCount());
		assertEquals("Thousands of torii gates", page.mLikesAdapter.getItem(0).getDesc());

		// a trip opens in the reader, a liked photo full screen
		trips.performItemClick(null, trips.getHeaderViewsCount(), 0);
		// getNextStartedActivity takes the intent off the shadow's queue, so the later call sees
		// only the photo's intent. The click above passes the header count as its position because
		// list positions count header rows first: with one header, the first trip is position 1.
		Intent reader = shadowOf(page).getNextStartedActivity();
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(103, reader.getLongExtra("trip_id", 0));
		((GridView) TripReaderTest.findByClass(pager, GridView.class)).performItemClick(null, 0, 0);
		Intent media = shadowOf(page).getNextStartedActivity();
		assertEquals(GeneralMediaActivity.class.getName(), media.getComponent().getClassName());
		// Idling two seconds of main-looper time runs any delayed tasks the media screen posts
		// before the wait for its likes request.
		Robolectric.buildActivity(GeneralMediaActivity.class, media).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		StandIn.idleUntil(() -> server.last("GET", "trip_likes.json") != null);
		assertEquals("101121", server.last("GET", "trip_likes.json").query.get("likeable_id"));

		// follow, then unfollow
		final View follow = page.findViewById(R.id.user_follow);
		TextView followText = (TextView) page.findViewById(R.id.user_follow_text);
		assertEquals("Follow", followText.getText().toString());
		// Each click's outcome is awaited by polling follow.isEnabled() before the POST and the
		// label are read.
		follow.performClick();
		StandIn.idleUntil(() -> follow.isEnabled());
		assertEquals("2", server.last("POST", "friends.json").params.get("friend_id"));
		assertEquals("Following", followText.getText().toString());
		assertTrue(follow.isSelected());
		// The server's friends array goes from 2 to 3 on follow and back to 2 on unfollow, so both
		// requests changed stored data, not only the label.
		assertEquals(3, server.data().getAsJsonArray("friends").size());
		follow.performClick();
		StandIn.idleUntil(() -> follow.isEnabled());
		assertEquals("Follow", followText.getText().toString());
		assertFalse(follow.isSelected());
		assertEquals(2, server.data().getAsJsonArray("friends").size());
	}

	@Test
	public void aMessageSentFromTheUsersPageReachesTheThread() throws Exception {
		// Signed in as user 1 this time, which with Ben's id 2 gives the thread id "1-2" checked
		// below.
		TripReaderTest.signIn(app, 1, "tok-anna-1111");
		UserActivity page = openBen();
		page.findViewById(R.id.user_msg).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals("1-2", intent.getStringExtra("thread_id"));
		final ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
		// The thread is expected to hold two messages before anything is sent.
		StandIn.idleUntil(() -> conversation.mMsgAdapter != null && conversation.mMsgAdapter.getCount() == 2);
		assertEquals("Loved your Kyoto trip!", conversation.mMsgAdapter.getItem(0).getText());
		assertEquals("Thanks, Ben!", conversation.mMsgAdapter.getItem(1).getText());

		((EditText) conversation.findViewById(R.id.msg_center_conversation_input)).setText("See you in Lisbon");
		conversation.findViewById(R.id.msg_center_conversation_submit_container).performClick();
		// The count moving from 2 to 3 shows the sent text was added; the POST must also name Ben,
		// id 2, as receiver.
		StandIn.idleUntil(() -> conversation.mMsgAdapter.getCount() == 3);
		assertEquals("2", server.last("POST", "private_messages.json").params.get("receiver_id"));
		View row = conversation.mMsgAdapter.getView(2, null, conversation.listView);
		assertEquals("See you in Lisbon", ((TextView) row.findViewById(R.id.conversation_item_right_content)).getText().toString());

		// After finish(), the shadow holds the result intent the activity set, so the last sent
		// text is read as a caller would receive it.
		conversation.finish();
		assertEquals("See you in Lisbon", shadowOf(conversation).getResultIntent().getStringExtra("last_text"));
	}
}
