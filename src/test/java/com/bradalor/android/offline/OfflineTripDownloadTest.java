/*
 * Downloads a trip for offline reading through CYJDownloadAgent. It checks the event order, the
 * cached images, that the download's part threads end, that the trip still reads with the server
 * stopped, and that deleting removes the files and records. A listener turns each agent callback
 * into a string in events, so the test can wait on that sequence and compare it. The agent is a
 * singleton tied to the download service, so setUp waits for the connection before registering the
 * listener.
 */
package com.bradalor.android.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradalor.android.StandIn;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.DownloadPart;
import com.bradalor.android.offline.model.IDownLoadEventListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Downloading a trip for offline reading, as the trip list's download icon starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineTripDownloadTest {

	private final List<String> events = new ArrayList<String>();

	private final IDownLoadEventListener listener = new IDownLoadEventListener() {
		public void onDownloadDeleted(long id) { events.add("deleted " + id); }
		public void onDownloadFailed(long id) { events.add("failed " + id); }
		public void onDownloadPaused(long id) { events.add("paused " + id); }
		public void onDownloadPending(long id) { events.add("pending " + id); }
		// Progress is dropped, so every processing update reads the same however many arrive.
		public void onDownloadProcessing(long id, int progress) { events.add("processing " + id); }
		public void onDownloadStart(long id) { events.add("start " + id); }
		public void onDownloadSuccess(long id) { events.add("success " + id); }
	};

	private CYJDownloadAgent agent;

	@Before
	public void setUp() throws Exception {
		StandIn.server();
		StandIn.bindDownloadService(RuntimeEnvironment.getApplication());
		agent = CYJDownloadAgent.getInstance();
		// The service binds asynchronously, so the test waits for checkServiceConnectedState
		// before using the agent.
		StandIn.idleUntil(() -> agent.checkServiceConnectedState());
		agent.addListener(listener);
	}

	@After
	public void tearDown() {
		StandIn.stopServer();
	}

	private Trip getTrip(String id) throws Exception {
		// One-element arrays let the anonymous callback set results that this method reads after
		// waiting.
		final Trip[] trip = new Trip[1];
		final boolean[] failed = new boolean[1];
		BradaLorClient.getTrip(id, new ResponseCallback<Trip>() {
			@Override
			public void onSuccess(JSONObject json, Trip t) {
				trip[0] = t;
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				failed[0] = true;
			}
		});
		// The wait ends on either outcome, and on failure the method returns null.
		StandIn.idleUntil(() -> trip[0] != null || failed[0]);
		return trip[0];
	}

	/**
	 * The default name generator derives the cache file name from the URL, so this finds the file
	 * the download wrote.
	 */
	private File cached(String url) {
		return CacheManager.getInstance(RuntimeEnvironment.getApplication()).getMediaFile(
				CacheManager.getDefaultFileNameGenerator().generate(url));
	}

	/** The download parts' threads alive now. */
	static Set<Thread> partThreads() {
		// Matches any thread with a run frame in DownloadPart or in a class whose name starts with
		// it, such as a nested class.
		return Thread.getAllStackTraces().entrySet().stream().filter(e -> Arrays.stream(e.getValue())
				.anyMatch(f -> f.getClassName().startsWith(DownloadPart.class.getName()) && f.getMethodName().equals("run")))
				.map(e -> e.getKey()).collect(Collectors.toSet());
	}

	@Test
	public void tripDownloadsReadsBackOfflineAndDeletes() throws Exception {
		Trip trip = getTrip("102");
		// Threads already alive are recorded first, so that later only threads started by the
		// download count.
		Set<Thread> threads = partThreads();
		agent.operateDownloadTask(trip, -1);
		StandIn.idleUntil(() -> events.contains("success 102") || events.contains("failed 102"));

		// Pending comes first and start comes later. Success must be the final event, not just one
		// that appeared.
		assertEquals("pending 102", events.get(0));
		assertTrue(events.indexOf("start 102") > 0);
		assertEquals("success 102", events.get(events.size() - 1));
		assertEquals(4, agent.getTaskState(102));
		// The cover is cached under its URL plus "-600x400". The photo is the first note's photo
		// on day one's second node, cached under its URL plus "-display".
		File cover = cached(trip.getFrontCoverPhotoUrl() + "-600x400");
		File photo = cached(trip.getCurrentTripDayList().get(0).getCurrentNodeList().get(1)
				.getCurrentNoteList().get(0).getCurrentPhoto().getUrl() + "-display");
		assertTrue(cover.isFile());
		assertTrue(photo.isFile());
		// the part's thread ends with the download
		StandIn.idleUntil(() -> threads.containsAll(partThreads()));

		// With the server stopped, the trip's name can only come from what the download stored.
		StandIn.stopServer();
		assertEquals("Osaka and Nara", getTrip("102").getName());

		agent.deleteDownloadTask(102);
		// Deletion is asynchronous, so the test waits for the event and for both files to
		// disappear.
		StandIn.idleUntil(() -> events.contains("deleted 102") && !cover.exists() && !photo.exists());
		assertEquals(-1, agent.getTaskState(102));
		// Both the download record and its image task list are removed.
		assertNull(RequestUrlCacheDB.getInstance().getDownloadObject(102));
		assertTrue(RequestUrlCacheDB.getInstance().getImageTaskListByID(102).isEmpty());
	}
}
