/*
 * Covers the destination screens: the Destinations section of the main screen, a country page for
 * destination 1, and the share that unlocks a locked card. Small helpers unwrap list adapters,
 * find the card list inside the page's fragment, tap a card open and pick up the activity a tap
 * starts. Unlocked ids live in shared preferences under
 * DestinationCountryActivity.KEY_SHARED_DEST_ID, so one test writes the set {"11"} directly and
 * another checks it after a share. tearDown also empties the static list of sent share requests.
 */
package com.bradalor.android.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.NewMainActivity;
import com.bradalor.android.R;
import com.bradalor.android.StandIn;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.stub.ApiServer;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The Destinations section of the main screen, a country's page with its cards, and sharing a
 * locked destination to unlock it.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationCountryTest {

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
		// SENT is static, so without clearing it, the next test's wait for a non-empty list and
		// its read of entry 0 could see this test's share.
		WXAPIFactory.SENT.clear();
		StandIn.stopServer();
	}

	private static ListAdapter adapter(ListView list) {
		// Returns the wrapped adapter when the list has headers or footers, so counts cover data
		// rows only: a list with one header and three cards reports four from getAdapter but three
		// here.
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Japan's page as the catalogue opens it, once its three cards are laid out. */
	private DestinationCountryActivity openJapan() throws Exception {
		// The name extra becomes the action bar title checked later.
		DestinationCountryActivity page = Robolectric.buildActivity(DestinationCountryActivity.class, new Intent(app, DestinationCountryActivity.class)
				.putExtra("destination_id", 1L).putExtra("destination_name", "日本")).setup().get();
		ListView list = cards(page);
		// Waiting for at least three laid-out children, not only three adapter rows, lets expand
		// and getChildAt find real card views.
		StandIn.idleUntil(() -> adapter(list) != null && adapter(list).getCount() == 3 && list.getChildCount() >= 3);
		return page;
	}

	private static ListView cards(Activity page) {
		// The cards are in the ListFragment placed in R.id.content; any other fragment there fails
		// the cast.
		return ((ListFragment) ((DestinationCountryActivity) page).getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
	}

	/** The card at this place in the list, tapped open. */
	private static View expand(ListView list, int position) {
		// getChildAt indexes only laid-out children, so the list position is shifted by header
		// rows and by the first visible position. Position 2 with no header and nothing scrolled
		// is child 2; with one header it is child 3.
		View card = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		card.findViewById(R.id.center_layout).performClick();
		// Idling lets the work the click posts finish before the caller inspects the card.
		shadowOf(Looper.getMainLooper()).idle();
		return card;
	}

	private static Intent tap(Activity page, View card, int id) {
		card.findViewById(id).performClick();
		// Returns null when the click started nothing; otherwise the intent is taken off the
		// queue, so successive taps each see only their own.
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void destinationsSectionListsDestinationsByRegionAndOpensACountry() throws Exception {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Idling after selecting item 3 lets the fragment transaction commit before its view is
		// looked up.
		main.onNavigationItemSelected(3, 0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((PullToRefreshListView) main.getSupportFragmentManager().findFragmentById(R.id.main_content)
				.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Positions 0 and 2 are region headings and 1 is a row of destinations; the wait for four
		// entries comes before any of them is read.
		StandIn.idleUntil(() -> adapter(list).getCount() == 4);
		assertEquals("Asia", text(adapter(list).getView(0, null, list), R.id.destination_main_grid_section_text));
		View row = adapter(list).getView(1, null, list);
		assertEquals("日本", text(row, R.id.destination_main_grid_item_poi_name));
		assertEquals("4 places", text(row, R.id.destination_main_grid_item_poi_number));
		assertEquals("Europe", text(adapter(list).getView(2, null, list), R.id.destination_main_grid_section_text));

		row.findViewById(R.id.destination_main_grid_row_item1).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(DestinationCountryActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1L, open.getLongExtra("destination_id", 0));
		assertEquals("日本", open.getStringExtra("destination_name"));
	}

	@Test
	public void countryCardsOpenArticlesPlansPlacesTripsAndTips() throws Exception {
		DestinationCountryActivity page = openJapan();
		ListView list = cards(page);
		assertEquals("日本", page.getActionBar().getTitle().toString());
		View japan = list.getChildAt(0);
		assertEquals("日本 overview JAPAN", text(japan, R.id.text_title));

		// Japan holds destinations: its card opens its trips
		expand(list, 0);
		// On Japan's card, the travel tips view opens the trip notes list, and the request path
		// checked below uses Japan's id 1.
		Intent trips = tap(page, japan, R.id.travel_tips_layout);
		assertEquals(DestinationTripNoteActivity.class.getName(), trips.getComponent().getClassName());
		DestinationTripNoteActivity tripList = Robolectric.buildActivity(DestinationTripNoteActivity.class, trips).setup().get();
		ListView tripRows = ((PullToRefreshListFragment) tripList.getSupportFragmentManager().findFragmentById(12289)).getListView();
		StandIn.idleUntil(() -> adapter(tripRows) != null && adapter(tripRows).getCount() == 2);
		assertEquals("destinations/trips/1.json", server.requests().stream().filter(r -> r.path.startsWith("destinations/trips/")).findFirst().get().path);

		// Kyoto, unlocked, is a place of its own
		page.getSharedPreferences(DestinationCountryActivity.KEY_SHARED_DEST_ID, 0).edit().putStringSet("ids", Collections.singleton("11")).commit();
		page = openJapan();
		list = cards(page);
		View kyoto = expand(list, 1);
		assertEquals(View.VISIBLE, kyoto.findViewById(R.id.info_layout).getVisibility());
		assertEquals("Article 1", text(kyoto, R.id.article));
		assertEquals("Plan 2", text(kyoto, R.id.route));
		Intent articles = tap(page, kyoto, R.id.article_layout);
		assertEquals(DestinationArticleListActivity.class.getName(), articles.getComponent().getClassName());
		// Each target screen gets Kyoto's id 11, under "destination_id" for articles and "id" for
		// plans; tips get its name instead.
		assertEquals(11L, articles.getLongExtra("destination_id", 0));
		Intent plans = tap(page, kyoto, R.id.route_layout);
		assertEquals(DestinationPlanListActivity.class.getName(), plans.getComponent().getClassName());
		assertEquals(11L, plans.getLongExtra("id", 0));
		Intent places = tap(page, kyoto, R.id.destination_layout);
		assertEquals(DestinationAlbumsActivity.class.getName(), places.getComponent().getClassName());
		Intent tips = tap(page, kyoto, R.id.travel_tips_layout);
		assertEquals(DestinationTipsActivity.class.getName(), tips.getComponent().getClassName());
		assertEquals("京都", tips.getStringExtra("name"));
	}

	@Test
	public void sharingALockedDestinationUnlocksItAndNoOther() throws Exception {
		// Registers a package under this name with the shadow package manager before the page
		// opens.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		DestinationCountryActivity page = openJapan();
		ListView list = cards(page);
		View kyoto = expand(list, 1);
		assertEquals(View.VISIBLE, kyoto.findViewById(R.id.lock_layout).getVisibility());
		assertEquals(View.GONE, kyoto.findViewById(R.id.info_layout).getVisibility());

		kyoto.findViewById(R.id.share_btn).performClick();
		StandIn.idleUntil(() -> !WXAPIFactory.SENT.isEmpty());
		// Matching on "/11" rather than "11" keeps a link for 111 from passing.
		assertTrue(((WXWebpageObject) WXAPIFactory.SENT.get(0).message.mediaObject).webpageUrl.endsWith("/11"));
		// Exactly {"11"} is stored, and the same card view flips from lock to info without the
		// page being reopened.
		assertEquals(Collections.singleton("11"), page.getSharedDestinationIds());
		assertEquals(View.GONE, kyoto.findViewById(R.id.lock_layout).getVisibility());
		assertEquals(View.VISIBLE, kyoto.findViewById(R.id.info_layout).getVisibility());

		// Nara (111) ends with Kyoto's id but stays locked
		View nara = expand(list, 2);
		assertEquals(View.VISIBLE, nara.findViewById(R.id.lock_layout).getVisibility());
	}
}
