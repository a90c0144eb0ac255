/*
 * Loads trips through BradaLorClient.getTrip and turns its callback into a Result the tests can
 * assert on. setUp binds the download service and waits for the download agent to report connected
 * before any request is made. The first test loads trip 101 three times: fresh, with the server
 * answering 304, and with the server stopped, expecting the trip each time. The second expects the
 * 404 for trip 999 on the failure path.
 */
package com.bradalor.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradalor.android.StandIn;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.stub.ApiServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Loading a trip through the client against the API stand-in, with the request cache the
 * Application sets up.
 */
@RunWith(RobolectricTestRunner.class)
public class BradaLorClientTest {

	private ApiServer server;

	/** What one getTrip call ended with. */
	private static class Result {
		Trip trip;
		Integer failure;
	}

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		StandIn.bindDownloadService(RuntimeEnvironment.getApplication());
		StandIn.idleUntil(() -> CYJDownloadAgent.getInstance().checkServiceConnectedState());
	}

	@After
	public void tearDown() {
		StandIn.stopServer();
	}

	/**
	 * Returns once either callback has fired, by idling until one of the two fields is non-null.
	 */
	private Result getTrip(String id) throws Exception {
		final Result result = new Result();
		BradaLorClient.getTrip(id, new ResponseCallback<Trip>() {
			@Override
			public void onSuccess(JSONObject json, Trip trip) {
				result.trip = trip;
			}

			@Override
			public void onFailure(int statusCode, Throwable error) {
				result.failure = statusCode;
			}
		});
		StandIn.idleUntil(() -> result.trip != null || result.failure != null);
		return result;
	}

	@Test
	public void tripLoadsThenComesFromTheStoredCopyWhenUnchangedOrOffline() throws Exception {
		Trip trip = getTrip("101").trip;
		assertEquals("Kyoto in Spring", trip.getName());
		assertEquals(2, trip.getCurrentTripDayList().size());
		assertTrue(trip.getCurrentTripDayList().get(0).getCurrentNodeList().size() > 1);
		assertTrue(trip.getCurrentTripDayList().get(0).getCurrentNodeList().get(1)
				.getCurrentNoteList().size() > 0);

		Trip again = getTrip("101").trip;
		// The server answered the repeat request with 304, yet a named trip still came back
		// through onSuccess.
		assertEquals(304, server.last("GET", "trips/101.json").status);
		assertEquals("Kyoto in Spring", again.getName());

		// With the server stopped, the trip must still arrive with both days, so it cannot have
		// come from this request.
		StandIn.stopServer();
		Trip offline = getTrip("101").trip;
		assertEquals("Kyoto in Spring", offline.getName());
		assertEquals(2, offline.getCurrentTripDayList().size());
	}

	@Test
	public void unknownTripTakesTheFailurePath() throws Exception {
		Result result = getTrip("999");
		assertNull(result.trip);
		assertTrue(result.failure != null);
		assertEquals(Integer.valueOf(404), result.failure);
		assertEquals(404, server.last("GET", "trips/999.json").status);
	}
}
