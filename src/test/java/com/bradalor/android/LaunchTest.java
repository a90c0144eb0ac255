/*
 * Launches SplashActivity, advances the main looper two seconds so the splash hands over to the
 * main screen, and then waits until the app has requested pois/79.json. One test starts signed in
 * and checks that the user, the unread notification count and the push token are refreshed. The
 * other turns local notifications off and checks that no push token is posted. tearDown clears the
 * user and stops the server.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.stub.ApiServer;
import com.umeng.message.UmengRegistrar;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Launch: the splash screen's start-up work against the stand-in, then the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		StandIn.stopServer();
	}

	private void launch() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The splash hands over after a delay; two seconds of looper time covers it, after which
		// the next started activity must be the main screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NewMainActivity.class.getName(), next.getComponent().getClassName());
		StandIn.idleUntil(() -> server.last("GET", "pois/79.json") != null);
	}

	@Test
	public void signedInLaunchRefreshesUserAndNotificationsAndRegistersPush() throws Exception {
		BradaLorApplication.setCurrentUser(GsonHelper.getGsonInstance().fromJson(
				"{\"id\":1,\"name\":\"Anna\",\"token\":\"tok-anna-1111\"}", CurrentUser.class));
		// updateToken makes requests carry the token just set on the user.
		app.updateToken();

		launch();
		// Waits until the unread count preference, which reads -1 while unset, reaches 2 and the
		// user's name has been refreshed from the server.
		StandIn.idleUntil(() -> app.getPreferences().getInt(app.getString(R.string.pref_int_unread_nofication_count), -1) == 2
				&& "Anna Lee".equals(BradaLorApplication.getCurrentUser().getName()));
		// The token request must carry the signed-in user's token.
		assertEquals("tok-anna-1111", server.last("GET", "tokens.json").token);
		assertEquals(UmengRegistrar.getRegistrationId(app),
				server.last("POST", "umeng_tokens.json").params.get("device_token"));
	}

	@Test
	public void pushTokenIsNotPostedWithLocalNotificationsOff() throws Exception {
		// commit writes the preference synchronously, so it is in place before launch reads it.
		app.getPreferences().edit().putBoolean(app.getString(R.string.pref_bool_local_notification_on), false).commit();

		launch();
		assertNull(server.last("POST", "umeng_tokens.json"));
	}
}
