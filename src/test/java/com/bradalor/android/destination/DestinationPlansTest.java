/*
 * Walks from a destination's plan list to one plan and then to that plan's map, with API calls
 * answered by the ApiServer that StandIn starts. The list and the plan both load asynchronously,
 * so StandIn.idleUntil waits for each of them. The plan screen is built from the exact intent the
 * list click started. The map button's intent is then checked for the extras
 * DestinationPlanMapActivity reads.
 */
package com.bradalor.android.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.StandIn;
import com.bradalor.android.model.DestinationPlanListItem;
import com.bradalor.android.model.DestinationPlanNoteLocation;
import com.bradalor.stub.ApiServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A destination's plans, as its country page opens them: one plan's days and places, then its map. */
@RunWith(RobolectricTestRunner.class)
public class DestinationPlansTest {

	/**
	 * The test asks this server through last(method, path) which requests the screens made.
	 */
	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		// The download service is bound before either activity is built.
		StandIn.bindDownloadService(app);
	}

	@After
	public void tearDown() {
		// The current user and token are held by the shared application, so they are cleared to
		// keep them out of the next test.
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	@Test
	public void planListOpensAPlanWithItsDaysThenItsMap() throws Exception {
		// The id and name are the extras the list screen reads, and the name appears in its title.
		DestinationPlanListActivity plans = Robolectric.buildActivity(DestinationPlanListActivity.class,
				new Intent(app, DestinationPlanListActivity.class).putExtra("id", 11L).putExtra("name", "京都")).setup().get();
		assertEquals("Plans for 京都", plans.getActionBar().getTitle().toString());
		final ListView list = ((ListFragment) plans.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
		// The two rows arrive after a request to the server, so the test idles until the adapter
		// holds both.
		StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Two days in Kyoto", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("2 days", ((TextView) row.findViewById(R.id.days)).getText().toString());
		// Each getView call with a null convertView builds a fresh row. The second row's budget
		// view is gone.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.budget).getVisibility());

		// The click goes to content_layout. Robolectric records the intent it starts instead of
		// launching it, so the test builds PlanActivity from that intent itself.
		row.findViewById(R.id.content_layout).performClick();
		Intent open = shadowOf(plans).getNextStartedActivity();
		assertEquals(PlanActivity.class.getName(), open.getComponent().getClassName());
		final PlanActivity plan = Robolectric.buildActivity(PlanActivity.class, open).setup().get();
		StandIn.idleUntil(() -> plan.getDestinationPlan() != null);
		// The plan screen fetched plans/801.json for the plan opened from the first row.
		assertNotNull(server.last("GET", "plans/801.json"));
		assertEquals("Two days in Kyoto", ((TextView) plan.findViewById(R.id.plan_name)).getText().toString());
		// the header is as tall as its cover, so the days show below it
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(plan.findViewById(R.id.plan_cover).getHeight(), plan.findViewById(R.id.plan_header).getHeight());
		// day 1: two alternatives (the first and last of their group), then a place; day 2: one place
		List<String> rows = new ArrayList<String>();
		// Items without a noteEntryName are left out. Here the places' day numbers read 1 and 2.
		for (DestinationPlanListItem item : plan.mPlanItemList) {
			if (item.noteEntryName != null) {
				rows.add(item.dayIndex + " " + item.noteEntryName + " " + item.nodeType + "/" + item.positionType);
			}
		}
		assertEquals("[1 Fushimi Inari Taisha 4/1, 1 Kyoto Tower 4/3, 1 Nishiki Market 1/0, 2 Kiyomizu-dera 1/0]", rows.toString());

		plan.findViewById(R.id.plan_view_map).performClick();
		Intent map = shadowOf(plan).getNextStartedActivity();
		assertEquals(DestinationPlanMapActivity.class.getName(), map.getComponent().getClassName());
		// The map intent carries the plan's four places in order, plus the day count.
		ArrayList<DestinationPlanNoteLocation> places = map.getParcelableArrayListExtra("data");
		assertEquals(4, places.size());
		assertEquals("Kiyomizu-dera", places.get(3).name);
		assertEquals(2, map.getIntExtra("daysCount", 0));
	}
}
