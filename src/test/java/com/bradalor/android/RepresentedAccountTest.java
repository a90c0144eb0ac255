/*
 * Covers choosing and adding linked sign-in accounts for the current user against the stub
 * ApiServer. Each test signs in by parsing a server user record into a CurrentUser and refreshing
 * the app token. It then drives the accounts screen or LoginSNSActivity and checks both the client
 * state and the authorizations stored on the server. setUp and tearDown clear the current user and
 * token, so every test starts signed out. In the douban test the test itself fetches the provider
 * page over HttpURLConnection and hands the redirect to the WebView client.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.stub.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The represented account (SettingsAuthorizationActivity, from the profile screen) and linking an
 * account through LoginSNSActivity, here douban's web sign-in on the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RepresentedAccountTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		// Cleared before each test as well, so the test starts signed out whatever ran before it.
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	private void signIn(long id) {
		// updateToken follows setCurrentUser so later requests carry the new user's token, which
		// the token assertions below rely on.
		BradaLorApplication.setCurrentUser(GsonHelper.getGsonInstance().fromJson(
				ApiServer.currentUser(server.find("users", id)), CurrentUser.class));
		app.updateToken();
	}

	/** The accounts screen as the profile screen opens it, once the server's links are in. */
	private SettingsAuthorizationActivity openAccounts() throws Exception {
		UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class,
				new Intent(app, UserProfileActivity.class)).setup().get();
		// The profile row only records a started intent under Robolectric, so that intent is built
		// into the accounts activity by hand.
		profile.findViewById(R.id.user_profile_authorization).performClick();
		SettingsAuthorizationActivity accounts = Robolectric.buildActivity(SettingsAuthorizationActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		// Waits for both the GET of authorizations.json and a name in row 0, so the list is filled
		// from the server before tests read it.
		StandIn.idleUntil(() -> server.last("GET", "authorizations.json") != null && name(accounts, 0) != null);
		return accounts;
	}

	private static String name(SettingsAuthorizationActivity accounts, int row) {
		// Reads the adapter's item instead of a row view, so it works even for rows not laid out.
		return ((CurrentUser.Authorization) accounts.getListView().getAdapter().getItem(row)).getName();
	}

	@Test
	public void choosingALinkedAccountMakesItTheRepresentedOne() throws Exception {
		signIn(2);
		SettingsAuthorizationActivity accounts = openAccounts();
		ListView list = accounts.getListView();
		// Row 0 holds user 2's weibo link, which is not yet represented, so its selected mark is
		// hidden.
		View weibo = list.getChildAt(0);
		assertEquals("Ben on Weibo", name(accounts, 0));
		assertEquals(View.GONE, weibo.findViewById(R.id.settings_authorization_item_selected).getVisibility());

		list.performItemClick(weibo, 0, 0);
		// Picking the row sends a PUT for authorization 21 with user 2's token. The test waits
		// until the client's copy marks it represented, then checks the server's copy.
		StandIn.idleUntil(() -> BradaLorApplication.getCurrentUser().getAuthorizations().get(0).isRepresent());
		assertEquals("tok-ben-2222", server.last("PUT", "authorizations/21.json").token);
		assertTrue(server.find("users", 2).getAsJsonArray("authorizations").get(0).getAsJsonObject().get("represent").getAsBoolean());
		// Idling lets the list redraw before the mark's visibility is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.settings_authorization_item_selected).getVisibility());
	}

	@Test
	public void anUnlinkedAccountIsLinkedThroughTheProvidersSignInPage() throws Exception {
		signIn(2);
		SettingsAuthorizationActivity accounts = openAccounts();
		// Position 2 is a provider not yet linked; clicking it starts LoginSNSActivity for a
		// result, with service set to douban.
		accounts.getListView().performItemClick(null, 2, 0);
		ShadowActivity.IntentForResult forResult = shadowOf(accounts).getNextStartedActivityForResult();
		assertEquals("douban", forResult.intent.getStringExtra("service"));
		LoginSNSActivity login = Robolectric.buildActivity(LoginSNSActivity.class, forResult.intent).setup().get();

		// The WebView's part: it opens douban's page, whose owner approves, and follows its answer.
		WebView web = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
		// Redirects are turned off so the 302 and its Location header can be read and given to the
		// WebView client.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		// True means the activity takes over the callback URL instead of letting the WebView load
		// it; it then finishes with RESULT_OK after calling the provider's user endpoint with the
		// douban token.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location")));
		StandIn.idleUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("db-160000001-5a2e77", server.last("GET", "sns/douban/api/v2/user/~me").token);

		// The result is delivered by hand, which makes the accounts screen reload; row 2 then
		// shows the new link's name.
		shadowOf(accounts).receiveResult(forResult.intent, Activity.RESULT_OK, null);
		StandIn.idleUntil(() -> "Ben on Douban".equals(name(accounts, 2)));
		JsonArray links = server.find("users", 2).getAsJsonArray("authorizations");
		// The new douban link is stored second in user 2's authorizations, after the weibo one,
		// and the signed-in user is still user 2.
		JsonObject douban = links.get(1).getAsJsonObject();
		assertEquals("douban", douban.get("provider_name").getAsString());
		assertEquals("160000001", douban.get("provider_uid").getAsString());
		assertEquals(2, BradaLorApplication.getCurrentUser().getId());
	}

	@Test
	public void anAccountOfAnotherUserIsNotLinked() throws Exception {
		// The weibo login started for user 1 must be refused: the test expects the
		// already-registered toast, a result other than OK, the same signed-in user and no stored
		// authorization.
		signIn(1);
		LoginSNSActivity login = Robolectric.buildActivity(LoginSNSActivity.class,
				new Intent(app, LoginSNSActivity.class).putExtra("service", "weibo")).setup().get();
		StandIn.idleUntil(login::isFinishing);

		assertNotEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(app.getString(R.string.sns_connect_failed_already_register), ShadowToast.getTextOfLatestToast());
		assertEquals(1, BradaLorApplication.getCurrentUser().getId());
		assertEquals(0, server.find("users", 1).getAsJsonArray("authorizations").size());
	}
}
