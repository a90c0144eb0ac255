/*
 * Covers the main screen's list sections and the destination and article screens against the local
 * ApiServer. section switches the navigation to a position and, through list, waits until the
 * section's list holds an exact number of rows. adapter unwraps a HeaderViewListAdapter so
 * positions and counts cover data rows only, and tap adds the header count back when clicking.
 * Each test checks what a screen shows, the next activity it starts, and the query or params the
 * server last received. setUp binds the download service and tearDown clears the user, the token
 * and the server.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;

import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.DestinationArticleListActivity;
import com.bradalor.android.destination.DestnationArticleCommentActivity;
import com.bradalor.android.destination.PlanActivity;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.User;
import com.bradalor.stub.ApiServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's Featured, Topics and Articles sections, a destination's trips, and reading,
 * favouriting and commenting on an article.
 */
@RunWith(RobolectricTestRunner.class)
public class FrontPageTest {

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

	/** The list of the main screen's section at position, once it holds count rows. */
	private static ListView section(NewMainActivity main, int position, int count) throws Exception {
		// Selecting the navigation item replaces the fragment in main_content; idling the looper
		// commits that transaction before the fragment is looked up.
		main.onNavigationItemSelected(position, 0);
		shadowOf(Looper.getMainLooper()).idle();
		return list(main.getSupportFragmentManager().findFragmentById(R.id.main_content), count);
	}

	private static ListView list(Object fragment, int count) throws Exception {
		// The cast limits this helper to PullToRefreshListFragment lists.
		ListView list = ((PullToRefreshListFragment) fragment).getListView();
		// Rows load asynchronously, and the count must match exactly, not just reach a minimum.
		StandIn.idleUntil(() -> adapter(list) != null && adapter(list).getCount() == count);
		return list;
	}

	private static ListAdapter adapter(ListView list) {
		ListAdapter a = list.getAdapter();
		// With header views the ListView wraps the adapter; the wrapped adapter holds only data
		// rows, so position 0 is the first data row.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static String text(ListView list, int position, int id) {
		return ((TextView) adapter(list).getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static Intent tap(Activity from, ListView list, int position) {
		// performItemClick takes a list position, which counts header views first; for example,
		// data row 1 under one header is list position 2.
		list.performItemClick(null, list.getHeaderViewsCount() + position, 0);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void featuredListsTripsUnderTheBannersAndOpensThem() throws Exception {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		ListView list = section(main, 0, 4);
		// The banner adverts are requested by name.
		assertEquals("app_featured_banner_android", server.last("GET", "adverts.json").query.get("name"));
		// Data row 0 is the banner row and trips start at row 1; a trip's shown name includes a
		// bracketed suffix such as "(1)".
		assertEquals("Kyoto in Spring(1)", text(list, 1, R.id.trip_item_name));
		assertEquals("Three Days in Porto", text(list, 2, R.id.trip_item_name));

		// Data row 1, the first trip, opens the trip reader with trip_id 101.
		Intent reader = tap(main, list, 1);
		assertEquals(TripVerticalTrainFlowActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(101, reader.getLongExtra("trip_id", 0));
		// The banner row is built fresh from the adapter; its first cover opens an article and its
		// second opens a plan.
		View banners = adapter(list).getView(0, null, list);
		banners.findViewById(R.id.article_banner_item_cover).performClick();
		assertEquals(1, shadowOf(main).getNextStartedActivity().getLongExtra("article_id", 0));
		banners.findViewById(R.id.article_banner_item_cover_2).performClick();
		Intent plan = shadowOf(main).getNextStartedActivity();
		assertEquals(PlanActivity.class.getName(), plan.getComponent().getClassName());
		assertEquals(801, plan.getLongExtra("id", 0));
	}

	@Test
	public void aTopicOpensItsTrips() throws Exception {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		ListView list = section(main, 1, 2);
		Intent intent = tap(main, list, 0);
		// The topic's album id travels as a string extra, not a long.
		assertEquals("7", intent.getStringExtra("album_id"));
		TripListInTopicActivity topic = Robolectric.buildActivity(TripListInTopicActivity.class, intent).setup().get();
		// mAdapter is read directly and waited on until the topic's two trips have loaded.
		StandIn.idleUntil(() -> topic.mAdapter != null && topic.mAdapter.getCount() == 2);
		assertEquals("Autumn Leaves in Kyoto", ((com.bradalor.android.model.Trip) topic.mAdapter.getItem(1)).getName());
		assertEquals("albums/7.json", server.last("GET", "albums/7.json").path);
	}

	@Test
	public void aDestinationsTripsAreListed() throws Exception {
		Destination kyoto = new Destination();
		kyoto.setId(11L);
		DestinationTripsActivity trips = Robolectric.buildActivity(DestinationTripsActivity.class,
				new Intent(app, DestinationTripsActivity.class).putExtra("destination", kyoto).putExtra("title", "Kyoto")).setup().get();
		ListView list = list(trips.fragment, 3);
		assertEquals("Kyoto", trips.getTitle().toString());
		assertEquals("Osaka and Nara(2)", text(list, 1, R.id.trip_item_name));
		// The first load asks for page 1.
		assertEquals("1", server.last("GET", "destinations/trips/11.json").query.get("page"));

		// the season filter shows its label; picking November lists that month's trips
		TextView seasons = (TextView) trips.findViewById(R.id.frag_list_header_seasons);
		assertEquals(app.getString(R.string.seasons), seasons.getText().toString());
		seasons.performClick();
		ListPopupWindow months = shadowOf(app).getLatestListPopupWindow();
		// Position 11 of the month popup is November. The pick changes the header label and
		// reloads the trips with month=11, leaving one trip.
		months.getListView().performItemClick(null, 11, 0);
		StandIn.idleUntil(() -> adapter(list).getCount() == 1);
		assertEquals("November", seasons.getText().toString());
		assertEquals("11", server.last("GET", "destinations/trips/11.json").query.get("month"));
		assertEquals("Autumn Leaves in Kyoto", text(list, 0, R.id.trip_item_name));
	}

	@Test
	public void aDestinationsArticlesAreListed() throws Exception {
		DestinationArticleListActivity articles = Robolectric.buildActivity(DestinationArticleListActivity.class,
				new Intent(app, DestinationArticleListActivity.class).putExtra("destination_id", 12L).putExtra("destination_name", "Lisbon")).setup().get();
		ListView list = list(articles.getSupportFragmentManager().findFragmentById(R.id.content), 1);
		assertEquals("Lisbon articles", articles.getTitle().toString());
		assertEquals("Trams and tiles", text(list, 0, R.id.title));
		assertEquals("12", server.last("GET", "articles.json").query.get("destination_id"));
	}

	@Test
	public void anArticleSectionWithoutTextShowsItsTitle() throws Exception {
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class,
				new Intent(app, ArticleActivity.class).putExtra("article_id", 2L)).setup().get();
		StandIn.idleUntil(() -> article.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		ListView sections = (ListView) article.findViewById(R.id.article_listview);
		// This article has four rows, and row 2 is a section with no text whose title is still
		// shown.
		assertEquals(4, adapter(sections).getCount());
		assertEquals("Miradouro da Graça", text(sections, 2, R.id.article_section_title));
	}

	@Test
	public void anArticleIsReadFavouritedAndCommented() throws Exception {
		TripReaderTest.signIn(app, 2, "tok-ben-2222");
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		ListView list = section(main, 2, 2);
		Intent intent = tap(main, list, 0);
		assertEquals(1, intent.getLongExtra("article_id", 0));
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, intent).setup().get();
		StandIn.idleUntil(() -> article.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		assertEquals("Two days of temples", ((TextView) article.findViewById(R.id.article_title)).getText().toString());

		// one untitled row, then two sections of one row each
		ListView sections = (ListView) article.findViewById(R.id.article_listview);
		assertEquals(5, adapter(sections).getCount());
		// Row 1 is the first section's title and row 2 is its text.
		assertEquals("Fushimi Inari", text(sections, 1, R.id.article_section_title));
		TextView desc = (TextView) adapter(sections).getView(2, null, sections).findViewById(R.id.desc);
		// The displayed text keeps the @ mention and the #…# markup characters as written.
		assertEquals("Ask @Anna Lee about the climb: #10,000 gates# up the hill.", desc.getText().toString());
		Spanned spanned = (Spanned) desc.getText();
		// The first clickable span is the mention; clicking it must open the user screen for user
		// 1.
		spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(desc);
		assertEquals(1L, ((User) shadowOf(article).getNextStartedActivity().getParcelableExtra("user")).getRemoteId().longValue());

		shadowOf(article).clickMenuItem(R.id.menu_destination_article_favorite);
		StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.read_article_favorite_success), ShadowToast.getTextOfLatestToast());
		// The new favourite is read at index 4 of the server's favorites array.
		JsonObject favorite = server.data().getAsJsonArray("favorites").get(4).getAsJsonObject();
		// Type, id and user are joined into one string: an Article favourite for article 1 by user
		// 2, the user signed in above.
		assertEquals("Article 1 2", favorite.get("favorable_type").getAsString() + " " + favorite.get("favorable_id") + " " + favorite.get("user_id"));

		// an empty comment is not sent; a written one is, and shows
		article.findViewById(R.id.comment_count).performClick();
		Intent comments = shadowOf(article).getNextStartedActivity();
		assertEquals(DestnationArticleCommentActivity.class.getName(), comments.getComponent().getClassName());
		Activity commentScreen = Robolectric.buildActivity(DestnationArticleCommentActivity.class, comments).setup().get();
		// Waiting for the comments GET ensures the screen has loaded before submitting.
		StandIn.idleUntil(() -> server.last("GET", "trip_comments.json") != null);
		commentScreen.findViewById(R.id.comment_submit_container).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Submitting with the box empty and draining the looper must leave no comment POST on the
		// server.
		assertNull(server.last("POST", "trip_comments.json"));
		((EditText) commentScreen.findViewById(R.id.comment_content)).setText("Which gate is the oldest?");
		commentScreen.findViewById(R.id.comment_submit_container).performClick();
		ListView commentList = (ListView) TripReaderTest.findByClass(commentScreen.findViewById(R.id.comment_list_fragment), ListView.class);
		StandIn.idleUntil(() -> adapter(commentList).getCount() == 1);
		assertEquals("Article", server.last("POST", "trip_comments.json").params.get("commentable_type"));
		// The comment is posted as an Article comment, and the server's article 1 comment count
		// rises to 1.
		assertEquals(1, server.find("articles", 1).get("comments_count").getAsInt());
	}
}
