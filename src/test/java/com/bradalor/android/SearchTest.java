/*
 * Runs the search screen against the stub server. openSearch starts the main screen, clicks its
 * search menu item and builds SearchActivity from the recorded intent, waiting until its search
 * view and user listener exist. Submitting a query starts the trip, place and user searches, and
 * the tests poll their inited flags before reading the adapters. Results are opened by clicking
 * rows and checking the intents Robolectric records; the next screens are not built. setUp waits
 * for the download service to connect, and tearDown clears the user, token and server.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.adapter.SearchAttractionsAdapter;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.model.User;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Search, opened from the main screen's menu: a key typed in its box lists the matching trips,
 * places and users; each opens its screen; a key with no match shows the empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private ApiServer server;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		StandIn.bindDownloadService(RuntimeEnvironment.getApplication());
		StandIn.idleUntil(() -> CYJDownloadAgent.getInstance().checkServiceConnectedState());
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		((BradaLorApplication) RuntimeEnvironment.getApplication()).clearToken();
		StandIn.stopServer();
	}

	private SearchActivity openSearch() throws Exception {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_search);
		final SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// Both fields are set after setup returns, so they are polled; reading them at once could
		// give null.
		StandIn.idleUntil(() -> search.searchView != null && search.userFrgListener != null);
		return search;
	}

	/**
	 * The trips fragment's ListView, which holds header and footer rows besides the adapter's
	 * items.
	 */
	private static ListView list(SearchActivity.SearchTripsFragmentListener l) {
		return l.fragment.getListView();
	}

	@Test
	public void aTypedKeyListsMatchingTripsPlacesAndUsersThatOpenTheirScreens() throws Exception {
		final SearchActivity search = openSearch();
		search.searchView.setQuery("kyoto", true);
		// Waiting on all three flags means every result adapter has been filled before any is
		// read.
		StandIn.idleUntil(() -> search.tripsInited && search.attractionsInited && search.usersInited);
		assertEquals("kyoto", server.last("GET", "search/trips.json").query.get("q"));
		assertEquals(2, search.tripFrgListener.tripsAdapter.getCount());
		ListView trips = list(search.tripFrgListener);
		View row = search.tripFrgListener.tripsAdapter.getView(0, null, trips);
		assertEquals("Kyoto in Spring(1)", ((TextView) row.findViewById(R.id.trip_item_name)).getText().toString());
		// Clicking at position getHeaderViewsCount targets the first data row, because headers
		// come before the adapter's items.
		trips.performItemClick(null, trips.getHeaderViewsCount(), 0);
		Intent reader = shadowOf(search).getNextStartedActivity();
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(101, reader.getLongExtra("trip_id", 0));
		SearchAttractionsAdapter places = search.destinationFrgListener.attractionsAdapter;
		assertEquals(1, places.getCount());
		View place = places.getView(0, null, search.destinationFrgListener.fragment.getListView());
		assertEquals("Kyoto Tower", ((TextView) place.findViewById(R.id.search_destination_item_name)).getText().toString());
		// A place opens from a click on the row's inner view, not from the list's item click.
		place.findViewById(R.id.search_destination_item).performClick();
		Intent poi = shadowOf(search).getNextStartedActivity();
		assertEquals(POIDetailActivity.class.getName(), poi.getComponent().getClassName());
		assertEquals(30001, poi.getLongExtra("id", 0));
		// kyoto matches no user, so the user list is empty; the second query, wu, finds exactly
		// one user.
		assertEquals(0, search.userFrgListener.userAdapter.getCount());

		search.searchView.setQuery("wu", true);
		StandIn.idleUntil(() -> search.tripsInited && search.usersInited);
		ListView users = search.userFrgListener.fragment.getListView();
		assertEquals(1, search.userFrgListener.userAdapter.getCount());
		users.performItemClick(null, users.getHeaderViewsCount(), 0);
		Intent user = shadowOf(search).getNextStartedActivity();
		assertEquals(UserActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("Ben Wu", ((User) user.getParcelableExtra("user")).getName());
	}

	@Test
	public void aKeyWithNoMatchShowsTheEmptyState() throws Exception {
		final SearchActivity search = openSearch();
		search.searchView.setQuery("zanzibar", true);
		StandIn.idleUntil(() -> search.tripsInited && search.attractionsInited && search.usersInited);
		ListView trips = list(search.tripFrgListener);
		// Headers and footers are subtracted so only result rows count; with none, the list's
		// empty view is visible and shows the default empty text.
		assertEquals(0, trips.getAdapter().getCount() - trips.getHeaderViewsCount() - trips.getFooterViewsCount());
		TextView empty = (TextView) trips.getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		assertEquals(search.getString(R.string.empty_default), empty.getText().toString());
	}
}
