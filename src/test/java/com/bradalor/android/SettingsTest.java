/*
 * Exercises the settings screen and the screens it opens against the stub server. openSettings
 * builds the main screen, clicks the settings menu item and builds SettingsActivity from the
 * recorded intent. It keeps the controller, so a test can cycle that screen's lifecycle. open does
 * the same for any row and checks which screen the row started. Tests change server records
 * directly, poll with StandIn.idleUntil for asynchronous results, then compare the server's stored
 * JSON, toasts and view state. setUp and tearDown leave the app signed out with the server
 * stopped.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.customview.SeparateTitleValueView;
import com.bradalor.android.customview.ToggleBtn;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.ImageTask;
import com.bradalor.stub.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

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
 * The settings screen, reached from the main screen's menu, and the screens it opens: feedback,
 * push switches, linked accounts, profile; clear cache and sign out; and UserDetailActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private ApiServer server;
	private BradaLorApplication app;
	/**
	 * Set by openSettings, so a test can later pause, stop, restart and resume that same settings
	 * screen.
	 */
	private ActivityController<SettingsActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		StandIn.idleUntil(() -> CYJDownloadAgent.getInstance().checkServiceConnectedState());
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
		BradaLorApplication.setCurrentUser(GsonHelper.getGsonInstance().fromJson(
				ApiServer.currentUser(server.find("users", id)), CurrentUser.class));
		// updateToken follows setCurrentUser so later requests carry this user's token, which the
		// token assertions check.
		app.updateToken();
	}

	private SettingsActivity openSettings() {
		NewMainActivity main = Robolectric.buildActivity(NewMainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.menu_settings);
		controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return controller.get();
	}

	/** Taps the row and builds the screen it starts. */
	private <T extends Activity> T open(Activity from, int rowId, Class<T> screen) {
		from.findViewById(rowId).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails early if the row started a different screen than the one expected.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private static void clickDialogButton(FragmentActivity activity, String tag, int textId) {
		// The first idle attaches the dialog fragment found by tag, and the second runs the
		// pressed button's work.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		findButton(dialog.getDialog().getWindow().getDecorView(), activity.getString(textId)).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Button findButton(View view, String text) {
		// Depth-first search in child order; the first Button whose text equals text wins, and
		// null is returned when none matches.
		if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button b = findButton(((ViewGroup) view).getChildAt(i), text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void write(File file, int megabytes) throws Exception {
		// Parent directories are made first, since the cache directories may not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// megabytes << 20 is megabytes × 1,048,576, so write(image, 2) writes 2,097,152 zero
			// bytes.
			out.write(new byte[megabytes << 20]);
		}
	}

	@Test
	public void feedbackSendsTextAndContactButNotAnEmptyText() throws Exception {
		SettingsSuggestionsActivity feedback = open(openSettings(), R.id.settings_suggestion, SettingsSuggestionsActivity.class);
		EditText contact = (EditText) feedback.findViewById(R.id.settings_suggestion_email);
		// Only the contact is filled, so Done with empty content must show the
		// please_enter_content toast and post no feedback.
		contact.setText("me@example.com");
		contact.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(app.getString(R.string.please_enter_content), ShadowToast.getTextOfLatestToast());
		assertNull(server.last("POST", "feedbacks.json"));

		((EditText) feedback.findViewById(R.id.settings_suggestion_content)).setText("Offline maps, please");
		// With content filled, submit posts one feedback and finishes the screen; the stored
		// record holds both text and contact.
		shadowOf(feedback).clickMenuItem(R.id.menu_submit);
		StandIn.idleUntil(feedback::isFinishing);

		JsonObject sent = server.list("feedbacks").get(0).getAsJsonObject();
		assertEquals("Offline maps, please", sent.get("text").getAsString());
		assertEquals("me@example.com", sent.get("contact").getAsString());
	}

	@Test
	public void pushSwitchesShowTheServersSettingsAndAToggleFlipsOne() throws Exception {
		signIn(1);
		// TripLike is put in user 1's apn_off list before the screen loads, so the like switch
		// reads off and the follow switch reads on.
		JsonArray off = new JsonArray();
		off.add("TripLike");
		server.find("users", 1).add("apn_off", off);
		SettingsMsgPushActivity push = open(openSettings(), R.id.settings_msg_push, SettingsMsgPushActivity.class);
		StandIn.idleUntil(() -> push.findViewById(R.id.settings_msg_push_loading).getVisibility() == View.GONE);
		ToggleBtn like = (ToggleBtn) push.findViewById(R.id.settings_msg_push_like_trip);
		ToggleBtn follow = (ToggleBtn) push.findViewById(R.id.settings_msg_push_follow);
		assertFalse(like.getValue());
		assertTrue(follow.getValue());

		follow.performClick();
		// Flipping follow off makes the server append Friend to the same apn_off array, growing it
		// to 2, and the request carries user 1's token.
		StandIn.idleUntil(() -> off.size() == 2);
		assertEquals("Friend", off.get(1).getAsString());
		assertEquals("tok-anna-1111", server.last("POST", "apn_settings.json").token);
	}

	@Test
	public void aRefusedPushToggleIsPutBack() throws Exception {
		signIn(1);
		SettingsMsgPushActivity push = Robolectric.buildActivity(SettingsMsgPushActivity.class,
				new Intent(app, SettingsMsgPushActivity.class)).setup().get();
		StandIn.idleUntil(() -> push.findViewById(R.id.settings_msg_push_loading).getVisibility() == View.GONE);
		// The stored token is replaced after the screen has loaded, so the next request is refused
		// with 401 while the client still sends the old token.
		server.find("users", 1).addProperty("token", "tok-anna-revoked");

		ToggleBtn comment = (ToggleBtn) push.findViewById(R.id.settings_msg_push_comment_trip);
		comment.performClick();
		// The switch flips at once and flips back once the request fails, with the server-error
		// toast showing 401.
		assertFalse(comment.getValue());
		StandIn.idleUntil(comment::getValue);
		assertEquals(String.format(app.getString(R.string.internal_server_error), 401), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void weiboIsUnlinkedAndLinkedAgainAndTheServerFollows() throws Exception {
		signIn(2);
		// links is the live array in the server's record, so its size shows what the server stores
		// after each request.
		JsonArray links = server.find("users", 2).getAsJsonArray("authorizations");
		SettingsConnectSNSActivity sns = open(openSettings(), R.id.settings_social, SettingsConnectSNSActivity.class);
		StandIn.idleUntil(() -> sns.findViewById(R.id.settings_cnt_sns_loading).getVisibility() == View.GONE);
		ToggleBtn weibo = (ToggleBtn) sns.findViewById(R.id.settings_cnt_sns_weibo_tgle);
		TextView hint = (TextView) sns.findViewById(R.id.settings_cnt_sns_weibo_hint);
		assertTrue(weibo.getValue());
		assertEquals("Ben on Weibo", ((TextView) sns.findViewById(R.id.settings_cnt_sns_weibo_name)).getText().toString());

		weibo.performClick();
		// After the unlink, the hint shows the connect text, the array is empty, and the DELETE of
		// authorization 21 carried user 2's token.
		StandIn.idleUntil(() -> app.getString(R.string.sns_connect_weibo).contentEquals(hint.getText()));
		assertEquals(0, links.size());
		assertEquals("tok-ben-2222", server.last("DELETE", "authorizations/21.json").token);

		// A second click links again: a POST to tokens.json with user 2's token adds the link
		// back, and the signed-in user stays user 2.
		weibo.performClick();
		StandIn.idleUntil(() -> links.size() == 1);
		assertEquals("2900000001", links.get(0).getAsJsonObject().get("provider_uid").getAsString());
		assertEquals("tok-ben-2222", server.last("POST", "tokens.json").token);
		assertEquals(2, BradaLorApplication.getCurrentUser().getId());
		assertTrue(weibo.getValue());
	}

	@Test
	public void linkingAWeiboAccountOfAnotherUserIsRefused() throws Exception {
		signIn(1);
		SettingsConnectSNSActivity sns = Robolectric.buildActivity(SettingsConnectSNSActivity.class,
				new Intent(app, SettingsConnectSNSActivity.class)).setup().get();
		StandIn.idleUntil(() -> sns.findViewById(R.id.settings_cnt_sns_loading).getVisibility() == View.GONE);
		ToggleBtn weibo = (ToggleBtn) sns.findViewById(R.id.settings_cnt_sns_weibo_tgle);

		// For user 1 the link is refused: the switch returns to off, the already-registered toast
		// shows and nothing is stored.
		weibo.performClick();
		StandIn.idleUntil(() -> !weibo.getValue());
		assertEquals(app.getString(R.string.sns_connect_failed_already_register), ShadowToast.getTextOfLatestToast());
		assertEquals(1, BradaLorApplication.getCurrentUser().getId());
		assertEquals(0, server.find("users", 1).getAsJsonArray("authorizations").size());
	}

	@Test
	public void profileSavesANewNameThatSettingsShows() throws Exception {
		signIn(1);
		SettingsActivity settings = openSettings();
		UserProfileActivity profile = open(settings, R.id.settings_user, UserProfileActivity.class);
		EditText name = (EditText) profile.findViewById(R.id.user_profile_name);
		assertEquals("Anna Lee", name.getText().toString());
		assertEquals("anna@example.com", ((EditText) profile.findViewById(R.id.user_profile_email)).getText().toString());

		name.setText("Anna Lee-Park");
		// Choosing female must store gender 0, and the saved record must keep the existing
		// password.
		profile.findViewById(R.id.user_profile_female).performClick();
		shadowOf(profile).clickMenuItem(R.id.menu_submit);
		StandIn.idleUntil(profile::isFinishing);

		JsonObject anna = server.find("users", 1);
		assertEquals("Anna Lee-Park", anna.get("name").getAsString());
		assertEquals(0, anna.get("gender").getAsInt());
		assertEquals("anna-pass", anna.get("password").getAsString());
		// Cycling the kept settings screen through a restart makes it redraw its user row, which
		// must show the saved name.
		controller.pause().stop().restart().start().resume();
		assertEquals("Anna Lee-Park", ((SeparateTitleValueView) settings.findViewById(R.id.settings_user)).getTitle());
	}

	@Test
	public void userDetailMakesAnInactiveAccountActive() throws Exception {
		JsonObject cleo = server.find("users", 3);
		// User 3 is made inactive with no password. The first submit still sends a PUT but is
		// answered with the user_profile_hint toast, and the screen stays open.
		cleo.addProperty("state", "inactive");
		cleo.remove("password");
		signIn(3);
		UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class,
				new Intent(app, UserDetailActivity.class)).setup().get();

		shadowOf(detail).clickMenuItem(R.id.menu_submit);
		StandIn.idleUntil(() -> server.last("PUT", "users/3.json") != null && ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.user_profile_hint), ShadowToast.getTextOfLatestToast());
		assertFalse(detail.isFinishing());

		((EditText) detail.findViewById(R.id.user_profile_password)).setText("cleo-new-pass");
		shadowOf(detail).clickMenuItem(R.id.menu_submit);
		StandIn.idleUntil(detail::isFinishing);
		assertEquals("active", cleo.get("state").getAsString());
		assertEquals("active", BradaLorApplication.getCurrentUser().getState());
	}

	@Test
	public void theCacheRowCountsPagesAndImagesAndClearingDeletesThemButKeepsOfflineImages() throws Exception {
		CacheManager cache = CacheManager.getInstance(app);
		File page = new File(cache.getTextualCacheDir(), "cache_splash_imgs");
		File image = cache.getMediaFile("a1b2c3");
		File offline = cache.getMediaFile("d4e5f6");
		// Writes a 1 MB textual cache file and two media files of 2 MB and 1 MB; the 1 MB media
		// file is then registered as an image task in the URL cache database.
		write(page, 1);
		write(image, 2);
		write(offline, 1);
		RequestUrlCacheDB.getInstance().insertImageTask(new ImageTask(102, "d4e5f6"));
		SettingsActivity settings = openSettings();
		SeparateTitleValueView row = (SeparateTitleValueView) settings.findViewById(R.id.settings_cache);
		StandIn.idleUntil(() -> row.getValue() != null);
		// The value is parsed as the number before the first space; it must be at least 3, the
		// page and the ordinary image together.
		assertTrue(row.getValue(), Float.parseFloat(row.getValue().split(" ")[0]) >= 3f);

		settings.findViewById(R.id.settings_cache).performClick();
		// Confirming the clear_cache dialog deletes the page and the image but keeps the media
		// file registered as an image task.
		clickDialogButton(settings, "clear_cache", R.string.confirm);
		StandIn.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.settings_clear_cache_success), ShadowToast.getTextOfLatestToast());
		assertFalse(page.exists());
		assertFalse(image.exists());
		assertTrue(offline.exists());
	}

	@Test
	public void logoutForgetsUserAndServerRowsAndLaterRequestsGoWithoutToken() throws Exception {
		signIn(1);
		// One trip has a remote id and one does not; logout must delete only the one with a remote
		// id, leaving the local-only trip.
		Trip synced = new Trip();
		synced.setName("From the server");
		synced.setRemoteId(101L);
		Trip local = new Trip();
		local.setName("Only here");
		app.getDaoSession().getTripDao().insert(synced);
		app.getDaoSession().getTripDao().insert(local);
		// A cached favorites list is saved so the test can check that logout removes it.
		CacheManager.getInstance(app).saveTextualCache(app.getString(R.string.cache_my_favorite_filename), "[]");
		SettingsActivity settings = openSettings();

		settings.findViewById(R.id.settings_logout).performClick();
		clickDialogButton(settings, "custom-tag", R.string.logout);
		// The test waits for the POST to umeng_tokens.json; it must carry no token, and by then
		// the user is null and the logout row is hidden.
		StandIn.idleUntil(() -> server.last("POST", "umeng_tokens.json") != null);

		assertNull(BradaLorApplication.getCurrentUser());
		assertNull(server.last("POST", "umeng_tokens.json").token);
		List<Trip> left = app.getDaoSession().getTripDao().loadAll();
		assertEquals(1, left.size());
		assertEquals("Only here", left.get(0).getName());
		assertNull(CacheManager.getInstance(app).getTextualCache(app.getString(R.string.cache_my_favorite_filename)));
		assertEquals(View.GONE, settings.findViewById(R.id.settings_logout).getVisibility());
	}
}
