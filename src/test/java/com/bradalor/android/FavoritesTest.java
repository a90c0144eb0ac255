/*
 * Checks the main screen's Favorites against the local ApiServer's data for user 1. Four listed
 * favourites each open their own screen. Favouriting from a place page and from an article page
 * adds rows to the list already open, and a long press plus the dialog's delete button removes
 * one. One list is shared across the steps, so each expected count builds on the step before.
 * setUp waits for the download service before signing in, and tearDown clears the user, the token
 * and the server.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.destination.PlanActivity;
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
 * The main screen's Favorites: the user's favourites of each kind open their screens; a place
 * favourited on its page joins the open list, an article under the name a reload gives it; a long
 * press and confirm removes one.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		// Binding is asynchronous; signing in only after checkServiceConnectedState returns true
		// means every test starts with a connected agent.
		StandIn.idleUntil(() -> CYJDownloadAgent.getInstance().checkServiceConnectedState());
		TripReaderTest.signIn(app, 1, "tok-anna-1111");
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/**
	 * Builds a fresh row view from the adapter, with no view to recycle, so rows off screen can be
	 * read too.
	 */
	private static String name(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.favorite_item_name)).getText().toString();
	}

	/**
	 * Clicks a row with a null view and checks that the next started activity is the expected
	 * screen, returning its intent so the caller can read the extras.
	 */
	private static Intent open(NewMainActivity main, ListView list, int position, Class<?> screen) {
		list.performItemClick(null, position, 0);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void favouritesOfEachKindOpenAPlaceFavouritedElsewhereJoinsAndOneIsRemoved() throws Exception {
		NewMainActivity main = OfflineSectionsTest.section(R.string.my_favorites);
		ListView list = (ListView) TripReaderTest.findByClass(main.findViewById(R.id.main_content), ListView.class);
		// The list fills asynchronously; the four rows come from the server's favourites for user
		// 1.
		StandIn.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		assertEquals("Kiyomizu-dera", name(list, 0));
		// Each kind keys its screen differently: places and plans use the "id" extra, articles
		// "article_title" and trips "trip_id".
		assertEquals(510122, open(main, list, 0, POIDetailActivity.class).getLongExtra("id", 0));
		assertEquals(801, open(main, list, 1, PlanActivity.class).getLongExtra("id", 0));
		assertEquals("Kyoto", open(main, list, 2, ArticleActivity.class).getStringExtra("article_title"));
		assertEquals(103, open(main, list, 3, TripVerticalTrainFlowActivity.class).getLongExtra("trip_id", 0));

		POIDetailActivity page = Robolectric.buildActivity(POIDetailActivity.class, new Intent(app, POIDetailActivity.class)
				.putExtra("id", 30001L).putExtra("name", "Kyoto Tower").putExtra("type", "attractions")).setup().get();
		TextView placeName = (TextView) page.findViewById(R.id.zh_name);
		StandIn.idleUntil(() -> "Kyoto Tower".contentEquals(placeName.getText()));
		// The nav menu item on the place page is what favourites it here; the open list then grows
		// to five with the new place on top.
		shadowOf(page).clickMenuItem(R.id.menu_destination_detail_nav);
		StandIn.idleUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("Kyoto Tower", name(list, 0));

		// After the insert at the top, position 4 is the trip. Idling the looper lets the confirm
		// dialog's fragment transaction commit before the dialog is looked up by its
		// "simple_dialog" tag.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 0);
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("simple_dialog");
		// The delete button is found by its label text inside the dialog's decor view.
		TripReaderTest.button(dialog.getDialog().getWindow().getDecorView(), main.getString(R.string.user_home_delete_favoriate)).performClick();
		StandIn.idleUntil(() -> list.getAdapter().getCount() == 4);
		// The removal is posted with favorable_type "Trip", and the server is left holding four
		// favourites.
		assertEquals("Trip", server.last("POST", "favorites.json").params.get("favorable_type"));
		assertEquals(4, server.list("favorites").size());

		// an article favourited on its page joins under the name a reload lists it by
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
				new Intent(app, ArticleActivity.class).putExtra("article_id", 2L)).setup().get();
		StandIn.idleUntil(() -> article.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		shadowOf(article).clickMenuItem(R.id.menu_destination_article_favorite);
		StandIn.idleUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("Lisbon", name(list, 0));
		NewMainActivity reloaded = OfflineSectionsTest.section(R.string.my_favorites);
		ListView again = (ListView) TripReaderTest.findByClass(reloaded.findViewById(R.id.main_content), ListView.class);
		StandIn.idleUntil(() -> again.getAdapter() != null && again.getAdapter().getCount() == 5);
		// A freshly opened section lists the article under the same name the live insert gave it.
		assertEquals("Lisbon", name(again, 0));
	}
}
