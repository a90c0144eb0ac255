/*
 * Runs offline downloads end to end under Robolectric against the stub server. setUp starts the
 * server, binds the download service and waits until the agent reports the service connected, so
 * each test can then call the agent directly. Each download test fetches one item and checks its
 * cached image on disk. It then finds the item's row in the main screen's offline section and
 * opens the item with the server stopped, so the screen has to read the offline copy. Last, it
 * deletes the item through the confirm dialog and waits for the task state and the files to
 * change. tearDown clears the user and token and stops the server, so no test starts signed in.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.DownloadImageView;
import com.bradalor.android.destination.DestinationPlanListActivity;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.User;
import com.bradalor.android.offline.CYJDownloadAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen's offline sections: a trip's download started from a trip list, and a guide's
 * through the agent, show there with their state, open their screens from the offline copy, and
 * are deleted through the section's dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSectionsTest {

	private BradaLorApplication app;
	/**
	 * Got from getInstance after the service is bound in setUp; the tests poll getTaskState on it,
	 * keyed by the item's remote id.
	 */
	private CYJDownloadAgent agent;

	@Before
	public void setUp() throws Exception {
		StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		agent = CYJDownloadAgent.getInstance();
		// Every later agent call assumes a bound service, so waiting here keeps a test from racing
		// the bind.
		StandIn.idleUntil(() -> agent.checkServiceConnectedState());
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/** The main screen showing the section titled titleId. */
	static NewMainActivity section(int titleId) {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Scans every entry instead of stopping at the first match, so with duplicate ids the last
		// index is selected; with no match nothing is selected and the default section stays.
		for (int i = 0; i < NewMainActivity.SECTIONS.length; i++) {
			if (NewMainActivity.SECTIONS[i] == titleId) {
				main.getActionBar().setSelectedNavigationItem(i);
			}
		}
		// Selecting a navigation item posts fragment work to the main looper; idling runs it, so
		// the section's views exist when the caller looks for its ListView.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static void confirm(NewMainActivity main) {
		// The first idle attaches the dialog fragment tagged simple_dialog and the second runs the
		// click's work; if no dialog with that tag was shown, the cast value is null and the next
		// line throws.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("simple_dialog");
		TripReaderTest.button(dialog.getDialog().getWindow().getDecorView(), main.getString(R.string.delete)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTripDownloadedFromATripListShowsOpensOfflineAndIsDeleted() throws Exception {
		User anna = new User();
		anna.setRemoteId(1L);
		final UserActivity page = Robolectric.buildActivity(UserActivity.class,
				new Intent(app, UserActivity.class).putExtra("user", anna)).setup().get();
		StandIn.idleUntil(() -> page.mTripListAdapter != null);
		// The row is built fresh with no parent, and only its download icon's click listener is
		// used.
		page.mTripListAdapter.getView(0, null, null).findViewById(R.id.download).performClick();
		// Waits for either 4 or 3, so an unsuccessful download also ends the wait instead of
		// hanging; the assert then requires 4.
		StandIn.idleUntil(() -> agent.getTaskState(101) == 4 || agent.getTaskState(101) == 3);
		assertEquals(4, agent.getTaskState(101));
		// The file name is the cache's generated name for the server's cover URL with -600x400
		// appended, so the download must have stored that sized cover.
		File cover = CacheManager.getInstance(app).getMediaFile(CacheManager.getDefaultFileNameGenerator().generate(
				StandIn.server().find("trips", 101).get("front_cover_photo_url").getAsString() + "-600x400"));
		assertTrue(cover.isFile());

		NewMainActivity main = section(R.string.offline_trips);
		ListView list = (ListView) TripReaderTest.findByClass(main.findViewById(R.id.main_content), ListView.class);
		// Footers are subtracted so only data rows count: exactly the one trip downloaded above.
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Kyoto in Spring(1)", ((TextView) row.findViewById(R.id.trip_item_name)).getText().toString());
		assertEquals(4, ((DownloadImageView) row.findViewById(R.id.download)).getState());

		list.performItemClick(row, 0, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(101, intent.getLongExtra("trip_id", 0));
		// The server is stopped before the reader is built, so its non-empty adapter must come
		// from the offline copy.
		StandIn.stopServer();
		TripVerticalTrainFlowActivity reader = TripReaderTest.open(intent);
		assertTrue(TripReaderTest.adapter(reader).getCount() > 0);

		// The long press opens the delete dialog that confirm accepts.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		confirm(main);
		// Deletion finishes asynchronously: the list shrinks to its footers, the task state
		// becomes -1, and the cover file disappears later.
		StandIn.idleUntil(() -> list.getAdapter().getCount() == list.getFooterViewsCount());
		assertEquals(-1, agent.getTaskState(101));
		StandIn.idleUntil(() -> !cover.exists());
	}

	/** Downloads Kyoto's guide through the agent, as its download icon does. */
	private void downloadKyoto() throws Exception {
		// The callback may run on a later turn of the loop, so the list is polled instead of read
		// right away.
		final List<Destination> found = new ArrayList<Destination>();
		BradaLorClient.getDestinationCountry(new ResponseCallback<Destination>() {
			@Override
			public void onSuccess(JSONArray json, List<Destination> destinations) {
				found.addAll(destinations);
			}
		}, "destinations/11.json");
		StandIn.idleUntil(() -> !found.isEmpty());
		// Starts the download for the first parsed destination, passing -1 as the second argument.
		agent.operateDownloadTask(found.get(0), -1);
		StandIn.idleUntil(() -> agent.getTaskState(11) == 4 || agent.getTaskState(11) == 3);
		assertEquals(4, agent.getTaskState(11));
	}

	@Test
	public void aDownloadedGuideShowsOpensItsPlansOfflineAndIsDeleted() throws Exception {
		downloadKyoto();
		// Derived like the trip cover, from plan 801's image URL plus -630x330; it is waited on
		// because the image can land after the task state is read.
		File planImage = CacheManager.getInstance(app).getMediaFile(CacheManager.getDefaultFileNameGenerator().generate(
				StandIn.server().find("plans", 801).get("image_url").getAsString() + "-630x330"));
		StandIn.idleUntil(() -> planImage.isFile());

		NewMainActivity main = section(R.string.offline_guides);
		ListView list = (ListView) TripReaderTest.findByClass(main.findViewById(R.id.main_content), ListView.class);
		assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("京都 KYOTO", ((TextView) row.findViewById(R.id.text_title)).getText().toString());
		assertEquals(4, ((DownloadImageView) row.findViewById(R.id.download)).getState());

		// Tapping the route area starts the plan list. The server is stopped before that screen is
		// built, so its two plans must come from the offline copy.
		row.findViewById(R.id.route_layout).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		StandIn.stopServer();
		DestinationPlanListActivity plans = Robolectric.buildActivity(DestinationPlanListActivity.class, intent).setup().get();
		ListView planList = ((ListFragment) plans.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
		StandIn.idleUntil(() -> planList.getAdapter() != null && planList.getAdapter().getCount() == 2);

		// Here the delete dialog comes from a long press on the row's center area, not from the
		// list's long-click listener.
		row.findViewById(R.id.center_layout).performLongClick();
		confirm(main);
		StandIn.idleUntil(() -> list.getAdapter().getCount() == list.getFooterViewsCount() && !planImage.exists());
		assertEquals(-1, agent.getTaskState(11));
	}

	@Test
	public void aGuideChangedSinceItsDownloadIsMarkedStaleOnTheNextConnect() throws Exception {
		downloadKyoto();
		// updated_at is set one minute past now, in seconds since the epoch, so the server copy is
		// newer than the download.
		StandIn.server().find("destinations", 11).addProperty("updated_at", System.currentTimeMillis() / 1000 + 60);
		// Unbinding and calling initDownload again acts as a fresh connect, which sends the check
		// request.
		agent.releasebindService();
		agent.initDownload(app);
		// Waits for the reconnect and for task 11 to move to state 2.
		StandIn.idleUntil(() -> agent.checkServiceConnectedState() && agent.getTaskState(11) == 2);
		// The check request's destination_offlines parameter is a JSON object keyed by destination
		// id, so its text must open with the key for 11.
		assertTrue(StandIn.server().last("POST", "destinations/check.json").params.get("destination_offlines").startsWith("{\"11\":"));
	}
}
