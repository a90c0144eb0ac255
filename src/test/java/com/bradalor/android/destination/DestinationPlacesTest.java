/*
 * Walks from a destination's guides to its places and a single place's page, then checks a trip
 * dialog across activity recreation. Each screen is built from the intent the previous one
 * started. The list helper waits until a fragment's list holds an exact row count, which the
 * asserted counts rely on. The place test sets user 3 from JSON and refreshes the token before
 * favouriting. Play Services is registered as installed before any map screen opens, and tearDown
 * clears the static user and token.
 */
package com.bradalor.android.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.StandIn;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.destination.fragment.DestinationDialogFragment;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.DestinationTripContent;
import com.bradalor.android.model.DestinationTripTagTrip;
import com.bradalor.stub.ApiServer;
import com.bradalor.stub.Request;
import com.google.android.gms.maps.MapView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * A destination's guides and places as its country card opens them, and a place's page with its
 * favourite, photos, trips and map.
 */
@RunWith(RobolectricTestRunner.class)
public class DestinationPlacesTest {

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

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// Unwraps header and footer adapters so the count is data rows only.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The list of the screen's fragment in container, once it holds count rows. */
	private static ListView list(Fragment fragment, int count) throws Exception {
		// Only ListFragment and PullToRefreshListFragment are accepted; any other fragment fails
		// its cast.
		ListView list = fragment instanceof ListFragment ? ((ListFragment) fragment).getListView() : ((PullToRefreshListFragment) fragment).getListView();
		// The wait is for the exact count, so a list that overshoots never satisfies it.
		StandIn.idleUntil(() -> adapter(list) != null && adapter(list).getCount() == count);
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void installPlayServices() {
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		// Map screens are opened only after this package is present in the shadow package manager.
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	@Test
	public void guidesListPlacesByKindAndAllPlacesComePageByPageAndOnTheMap() throws Exception {
		installPlayServices();
		DestinationAlbumsActivity guides = Robolectric.buildActivity(DestinationAlbumsActivity.class,
				new Intent(app, DestinationAlbumsActivity.class).putExtra("id", 11L).putExtra("name", "京都")).setup().get();
		ListView list = list(guides.getSupportFragmentManager().findFragmentById(R.id.content), 2);
		View guide = adapter(list).getView(0, null, list);
		assertEquals("Temples and shrines", text(guide, R.id.name));
		assertEquals("3 places", text(guide, R.id.poi_count));
		guide.findViewById(R.id.content).performClick();
		Intent open = shadowOf(guides).getNextStartedActivity();
		assertEquals(DestinationPOIActivity.class.getName(), open.getComponent().getClassName());

		DestinationPOIActivity kind = Robolectric.buildActivity(DestinationPOIActivity.class, open).setup().get();
		ListView places = list(kind.getSupportFragmentManager().findFragmentById(20481), 3);
		// Header count plus 2 is the third place, which the intent shows as id 30001, "Kyoto
		// Tower".
		places.performItemClick(null, places.getHeaderViewsCount() + 2, 0);
		Intent place = shadowOf(kind).getNextStartedActivity();
		assertEquals(POIDetailActivity.class.getName(), place.getComponent().getClassName());
		assertEquals(30001L, place.getLongExtra("id", 0));
		assertEquals("Kyoto Tower", place.getStringExtra("name"));

		guides.findViewById(R.id.bottom_layout).performClick();
		DestinationAllPOIActivity all = Robolectric.buildActivity(DestinationAllPOIActivity.class, shadowOf(guides).getNextStartedActivity()).setup().get();
		assertEquals("Places in 京都", all.getActionBar().getTitle().toString());
		ListView allPlaces = list(all.getSupportFragmentManager().findFragmentById(R.id.content), 4);
		// scrolled to its end, the list asks for the next page, which is empty
		allPlaces.scrollListBy(allPlaces.getHeight());
		// The page query is a string, so the wait compares against "2"; seeing it shows that
		// scrolling asked for a second page.
		StandIn.idleUntil(() -> "2".equals(server.last("GET", "destinations/attractions/11.json").query.get("page")));
		// Still four rows after the second page, as that page added none.
		assertEquals(4, adapter(list(all.getSupportFragmentManager().findFragmentById(R.id.content), 4)).getCount());

		// all of them on the map
		shadowOf(all).clickMenuItem(R.id.map_menu_item);
		DestinationMapActivity map = Robolectric.buildActivity(DestinationMapActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
		// One marker per place, so four matches the all-places list.
		StandIn.idleUntil(() -> ((MapView) map.findViewById(R.id.native_map)).getMap().getMarkers().size() == 4);
	}

	@Test
	public void placePageIsFavouritedAndOpensPhotosTripsAndMap() throws Exception {
		// The user is parsed with the app's Gson instance, and updateToken follows so the app
		// holds user 3's token before any request.
		BradaLorApplication.setCurrentUser(GsonHelper.getGsonInstance().fromJson(
				"{\"id\":3,\"token\":\"tok-cleo-3333\",\"friends_count\":0}", CurrentUser.class));
		app.updateToken();
		installPlayServices();
		Intent intent = new Intent(app, POIDetailActivity.class).putExtra("id", 30002L).putExtra("name", "Fushimi Inari Taisha").putExtra("type", "Attraction");
		POIDetailActivity page = Robolectric.buildActivity(POIDetailActivity.class, intent).setup().get();
		// data is set once the place has loaded; the texts below are read only after it.
		StandIn.idleUntil(() -> page.data != null);
		assertEquals("Fushimi Inari Taisha", text(page.getWindow().getDecorView(), R.id.zh_name));
		assertEquals("3 photos", text(page.getWindow().getDecorView(), R.id.pic_count));
		assertEquals("3", text(page.getWindow().getDecorView(), R.id.number));
		// the header is as tall as its cover, so the description shows below it
		shadowOf(Looper.getMainLooper()).idle();
		View header = page.findViewById(R.id.destination_header);
		assertEquals(header.findViewById(R.id.image).getHeight(), header.getHeight());

		shadowOf(page).clickMenuItem(R.id.menu_destination_detail_nav);
		// The first menu click favourites: the POST carries the intent's type and its id 30002 as
		// the string "30002".
		StandIn.idleUntil(() -> page.data.getCurrentUserFavorite());
		Request fav = server.last("POST", "favorites.json");
		assertEquals("Attraction", fav.params.get("favorable_type"));
		assertEquals("30002", fav.params.get("favorable_id"));
		assertEquals(app.getString(R.string.read_poi_favorite_success), ShadowToast.getTextOfLatestToast());
		// A second click reverses it; the wait is on the flag turning false, then the cancel toast
		// is checked.
		shadowOf(page).clickMenuItem(R.id.menu_destination_detail_nav);
		StandIn.idleUntil(() -> !page.data.getCurrentUserFavorite());
		assertEquals(app.getString(R.string.read_favorite_cancel), ShadowToast.getTextOfLatestToast());

		page.findViewById(R.id.pic_count).performClick();
		DestinationWaterFallActivity photos = Robolectric.buildActivity(DestinationWaterFallActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		// Three photos, matching the "3 photos" text, loaded from the place's photos path.
		StandIn.idleUntil(() -> photos.adapter != null && photos.adapter.getCount() == 3);
		assertNotNull(server.last("GET", "attractions/photos/30002.json"));

		page.findViewById(R.id.trip_count).performClick();
		DestinationAttractionTripActivity trips = Robolectric.buildActivity(DestinationAttractionTripActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		ListView tripList = list(trips.getSupportFragmentManager().findFragmentById(R.id.content), 2);
		tripList.performItemClick(null, tripList.getHeaderViewsCount(), 0);
		Intent one = shadowOf(trips).getNextStartedActivity();
		// The trip reaches the next screen as a parcelable DestinationTripContent under "data".
		assertEquals("Kyoto in Spring", ((DestinationTripContent) one.getParcelableExtra("data")).getTrip().getName());
		DestinationDetailTripActivity notes = Robolectric.buildActivity(DestinationDetailTripActivity.class, one).setup().get();
		// Only the main looper is idled before counting, so the single note row must be there with
		// no further waiting.
		shadowOf(Looper.getMainLooper()).idle();
		ListView noteList = ((PullToRefreshListFragment) notes.getSupportFragmentManager().findFragmentById(R.id.content)).getListView();
		assertEquals(1, adapter(noteList).getCount());

		page.findViewById(R.id.map).performClick();
		DestinationMapActivity map = Robolectric.buildActivity(DestinationMapActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		StandIn.idleUntil(() -> ((MapView) map.findViewById(R.id.native_map)).getMap().getMarkers().size() == 3);
		assertNotNull(server.last("GET", "attractions/nearby_pois/30002.json"));
	}

	@Test
	public void aTripsDialogKeepsItsTripWhenItsScreenIsRebuilt() {
		DestinationTripTagTrip trip = GsonHelper.getGsonInstance().fromJson("{\"id\":101,\"name\":\"Kyoto in Spring\","
				+ "\"days\":2,\"photos_count\":3,\"user\":{\"id\":1,\"name\":\"Anna Lee\"}}", DestinationTripTagTrip.class);
		ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
		// Built with the trip and id 20001, and shown under tag "trip" so it can be found after
		// the rebuild.
		new DestinationDialogFragment(trip, 20001L).show(screen.get().getSupportFragmentManager(), "trip");
		shadowOf(Looper.getMainLooper()).idle();
		// recreate() destroys and rebuilds the activity, and the fragment manager restores the
		// dialog from saved state, so the name and id checked below have to survive that path.
		screen.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		DestinationDialogFragment dialog = (DestinationDialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("trip");
		assertEquals("Kyoto in Spring", ((TextView) dialog.getView().findViewById(R.id.trip_item_name)).getText().toString());
		// Called with a null view, so this passes only if the handler starts the reader without
		// reading its argument.
		dialog.onClick(null);
		Intent reader = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), reader.getComponent().getClassName());
		// 20001 is the id given to the constructor, now read back as default_selection_id.
		assertEquals(20001, reader.getLongExtra("default_selection_id", 0));
	}
}
