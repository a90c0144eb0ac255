/*
 * Tests signing in against the ApiServer: by e-mail and password from the settings screen, and by
 * Weibo and QQ through LoginSNSActivity, whose result the test hands back to LoginActivity itself.
 * It also tests BradaLorApplication.checkAuthorization, which opens LoginActivity when no user is
 * set. The current user and token are static, so setUp and tearDown clear them. tearDown also
 * stops the server so the next test gets fresh seed data; the QQ test adds a user to it.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.EditText;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.customview.SeparateTitleValueView;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.stub.ApiServer;
import com.bradalor.stub.Request;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in: LoginActivity by e-mail, Weibo and QQ (stand-in SDKs) against the API stand-in, and
 * checkAuthorization, which opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	private LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
	}

	/**
	 * Fills both fields and taps the submit menu item; callers then wait with idleUntil for the
	 * outcome.
	 */
	private void enter(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(email);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		shadowOf(login).clickMenuItem(R.id.menu_login_submit);
	}

	@Test
	public void emailSignInFromSettingsStoresUserAndSendsItsToken() throws Exception {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		// Each click only records an intent; every following screen is built from the intent its
		// predecessor started.
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(main).getNextStartedActivity();
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
		SettingsActivity settings = controller.get();
		SeparateTitleValueView user = (SeparateTitleValueView) settings.findViewById(R.id.settings_user);
		// Signed out, the user row shows the prompt to log in.
		assertEquals(app.getString(R.string.settings_click_to_login), user.getTitle());

		user.performClick();
		intent = shadowOf(settings).getNextStartedActivity();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		enter(login, "anna@example.com", "anna-pass");
		// The wait covers both the screen finishing and the umeng_tokens POST, because the
		// assertions below read both.
		StandIn.idleUntil(() -> login.isFinishing() && server.last("POST", "umeng_tokens.json") != null);

		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("anna-pass", server.last("POST", "tokens.json").params.get("password"));
		CurrentUser stored = GsonHelper.getGsonInstance().fromJson(
				app.getPreferences().getString("current_user", null), CurrentUser.class);
		assertEquals("tok-anna-1111", stored.getToken());
		// The umeng_tokens POST carries the token the server issued at sign-in.
		assertEquals("tok-anna-1111", server.last("POST", "umeng_tokens.json").token);
		// Stopping and restarting settings makes it show the signed-in name; the title is read
		// only after this cycle.
		controller.pause().stop().restart().start().resume();
		assertEquals("Anna Lee", user.getTitle());
	}

	@Test
	public void wrongPasswordIsRefusedAndNobodySignsIn() throws Exception {
		LoginActivity login = openLogin();
		enter(login, "anna@example.com", "not-her-pass");
		// Waits for the failure toast, which follows the 401 answer to the tokens POST.
		StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);

		assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertEquals(401, server.last("POST", "tokens.json").status);
		assertNull(BradaLorApplication.getCurrentUser());
		// A failed attempt keeps LoginActivity open and leaves no current user.
		assertFalse(login.isFinishing());
	}

	/** Picks a provider on the sign-in screen and lets LoginSNSActivity answer it. */
	private void signInWith(LoginActivity login, int provider) throws Exception {
		// The provider button starts LoginSNSActivity. It is built from that intent and run until
		// it finishes, and receiveResult then delivers its result code and data to LoginActivity,
		// since separately built activities do not pass results themselves.
		login.findViewById(provider).performClick();
		Intent sns = shadowOf(login).getNextStartedActivity();
		LoginSNSActivity signIn = Robolectric.buildActivity(LoginSNSActivity.class, sns).setup().get();
		StandIn.idleUntil(signIn::isFinishing);
		shadowOf(login).receiveResult(sns, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
	}

	@Test
	public void weiboSignInPostsTheProvidersAccountAndSignsInItsUser() throws Exception {
		LoginActivity login = openLogin();
		signInWith(login, R.id.login_weibo);
		assertTrue(login.isFinishing());

		// The server matches the posted provider fields to user 2, whose id and token then become
		// current.
		Request post = server.last("POST", "tokens.json");
		assertEquals("weibo", post.params.get("provider_name"));
		assertEquals("2900000001", post.params.get("provider_uid"));
		assertEquals("wb-2900000001-7d41c9", post.params.get("credential_token"));
		assertEquals("Ben on Weibo", post.params.get("name"));
		assertEquals(2, BradaLorApplication.getCurrentUser().getId());
		assertEquals("tok-ben-2222", BradaLorApplication.getCurrentUser().getToken());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
	}

	@Test
	public void qqAccountNobodyHasSignsUpANewInactiveUser() throws Exception {
		LoginActivity login = openLogin();
		signInWith(login, R.id.login_qq);

		// A QQ account that no user has creates a new user on the server, marked inactive.
		CurrentUser user = BradaLorApplication.getCurrentUser();
		assertEquals("Dora QQ", user.getName());
		assertEquals("inactive", user.getState());
		// The new user's first authorization records the provider as qq_connect, with the QQ uid.
		JsonObject created = server.find("users", user.getId()).getAsJsonArray("authorizations").get(0).getAsJsonObject();
		assertEquals("qq_connect", created.get("provider_name").getAsString());
		assertEquals("5E1F0C2A9B7D4E31", created.get("provider_uid").getAsString());
	}

	@Test
	public void checkAuthorizationOpensSignInOnlyWithoutUser() throws Exception {
		NewMainActivity caller = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(caller);

		// Without a user, checkAuthorization returns false and starts LoginActivity for a result,
		// using the last argument, 106, as the request code.
		assertFalse(BradaLorApplication.checkAuthorization(caller, 1024, 106));
		ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), forResult.intent.getComponent().getClassName());
		assertEquals(106, forResult.requestCode);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forResult.intent).setup().get();
		// The second argument, 1024, is the value of FLAG_FULLSCREEN, and the login window carries
		// that flag.
		assertTrue((login.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

		// With -1 for both arguments, sign-in still opens, with request code -1.
		assertFalse(BradaLorApplication.checkAuthorization(caller, -1, -1));
		assertEquals(-1, shadow.getNextStartedActivityForResult().requestCode);

		BradaLorApplication.setCurrentUser(GsonHelper.getGsonInstance().fromJson(
				ApiServer.currentUser(server.find("users", 1)), CurrentUser.class));
		// With a user set, it returns true and starts nothing.
		assertTrue(BradaLorApplication.checkAuthorization(caller, -1, 106));
		assertNull(shadow.getNextStartedActivityForResult());
	}
}
