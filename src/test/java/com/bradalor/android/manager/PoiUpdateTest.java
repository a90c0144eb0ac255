package com.bradalor.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.StandIn;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.bradalor.sqlitedistance.model.Attraction;
import com.bradalor.stub.ApiServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The places database update: the app asks the API stand-in for the newest POI version (the
 * seed's "pois", 80) and imports its zip when it is newer than the one it has.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiUpdateTest {

	private static final String PREF_VERSION = "PREF_CURRENT_POI_VERSION";

	/** Near Kyoto Station. */
	private static final double LAT = 34.9858;
	private static final double LNG = 135.7588;

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		StandIn.stopServer();
	}

	private List<Attraction> nearby() {
		return PoiManager.getInstance(app).getAttractions(LAT, LNG, null, 10);
	}

	@Test
	public void newerVersionIsImportedAndFoundNearestFirst() throws Exception {
		assertEquals(0, nearby().size());
		app.checkPoiUpdate();
		// The version is stored before the import's transaction ends, so the rows are waited for too.
		StandIn.idleUntil(() -> app.getPreferences().getInt(PREF_VERSION, 79) == 80 && nearby().size() == 3);

		List<Attraction> found = nearby();
		assertEquals("京都塔", found.get(0).getNameZhCn());
		assertEquals("伏见稻荷大社", found.get(1).getNameZhCn());
		assertEquals("金阁寺", found.get(2).getNameZhCn());
		assertEquals(30001, found.get(0).getId());
		assertEquals("sight", found.get(0).getAttractionType());
		assertTrue(found.get(0).getDistance() < 300);
		assertTrue(found.get(1).getDistance() > 2000 && found.get(1).getDistance() < 3000);
		assertTrue(found.get(2).getDistance() > found.get(1).getDistance());
		assertNotNull(server.last("GET", "files/poi-80.zip"));
	}

	@Test
	public void aRowEndingInAnEmptyColumnIsImportedWithTheRest() throws Exception {
		// A destination whose last column, publish, is empty
		server.data().getAsJsonObject("pois").getAsJsonArray("lines")
				.add("Destination\t2002\t大阪\tOsaka\t34.6937\t135.5023\t34.80\t135.60\t34.60\t135.40\t");
		app.checkPoiUpdate();
		StandIn.idleUntil(() -> app.getPreferences().getInt(PREF_VERSION, 79) == 80 && nearby().size() == 3);
	}

	@Test
	public void noNewerVersionChangesNothing() throws Exception {
		app.getPreferences().edit().putInt(PREF_VERSION, 80).commit();
		app.checkPoiUpdate();
		StandIn.idleUntil(() -> server.last("GET", "pois/80.json") != null);
		// A second more on the main looper: time for the answer to be handled and a download to
		// reach the stand-in, were one coming.
		final long until = System.currentTimeMillis() + 1000;
		StandIn.idleUntil(() -> System.currentTimeMillis() > until);

		assertNull(server.last("GET", "files/poi-80.zip"));
		assertEquals(80, app.getPreferences().getInt(PREF_VERSION, 79));
		assertEquals(0, nearby().size());
	}
}
