/*
 * Tests sharing a published trip from the sync result screen. openPicker stores a trip, opens
 * TripSyncResultActivity and taps share, and picker and types read the DialogShareFragment grid so
 * a test can pick a network by its type. The Weibo path builds ShareActivity from the intent the
 * click records and checks the POST that reaches users/share. The WeChat path checks the request
 * captured in WXAPIFactory.SENT. The current user, the app token and SENT are static, so setUp and
 * tearDown reset them, and each test calls signIn before opening a screen.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.Trip;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.stub.ApiServer;
import com.bradalor.stub.Request;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
 * Sharing a synced trip: the share picker (DialogShareFragment) on TripSyncResultActivity, Weibo
 * through ShareActivity to the API stand-in's users/share, and WeChat through its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		// Starts the shared ApiServer on first use. tearDown stops it, so each test starts from
		// the seed data again; this matters because one test rewrites user 2's authorization.
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		// SENT is a static list of WeChat requests; clearing it makes index 0 in the WeChat test
		// that test's own request.
		WXAPIFactory.SENT.clear();
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	/**
	 * Signs in without LoginActivity: ApiServer.currentUser turns the server's record into
	 * CurrentUser JSON, that user is set as current, and then the app's token is updated.
	 */
	private void signIn(long id) {
		BradaLorApplication.setCurrentUser(GsonHelper.getGsonInstance().fromJson(
				ApiServer.currentUser(server.find("users", id)), CurrentUser.class));
		app.updateToken();
	}

	/** The sync result screen of a published trip (server id 101), with its share picker open. */
	private TripSyncResultActivity openPicker() {
		Trip trip = new Trip();
		trip.setName("Kyoto in spring");
		trip.setRemoteId(101L);
		trip.setState("publish");
		trip.setStartDate(new Date(1396310400000L));
		trip.setEndDate(new Date(1396483200000L));
		trip.setPhotosCount(12);
		// The cover points at the test server's own port, so the WeChat test can check that the
		// thumbnail was fetched from it.
		trip.setFrontCoverPhotoUrl("http://127.0.0.1:" + server.getPort() + "/images/cover101.png");
		long id = app.getDaoSession().getTripDao().insert(trip);
		TripSyncResultActivity result = Robolectric.buildActivity(TripSyncResultActivity.class,
				new Intent(app, TripSyncResultActivity.class).putExtra("trip_id", id)).setup().get();
		result.findViewById(R.id.trip_sync_done_share).performClick();
		// Runs pending main-looper work so the dialog fragment is attached before picker looks it
		// up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	private static GridView picker(TripSyncResultActivity activity) {
		DialogShareFragment dialog = (DialogShareFragment) activity.getSupportFragmentManager().findFragmentByTag(DialogShareFragment.TAG);
		return find(dialog.getDialog().getWindow().getDecorView(), GridView.class);
	}

	private static List<Integer> types(GridView grid) {
		List<Integer> types = new ArrayList<Integer>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each adapter item is a DialogShareFragment.Item. Collecting their type fields in
			// adapter order lets tests find a network's position with indexOf and compare the
			// offered list.
			types.add(((DialogShareFragment.Item) grid.getAdapter().getItem(i)).type);
		}
		return types;
	}

	/**
	 * Depth-first search in child order: returns the view itself if it matches, else the first
	 * match among its descendants, else null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		// Only the package name is filled in; the picker test relies on this alone to make WeChat
		// and QQ appear.
		info.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** ShareActivity as the picker's callers start it for Weibo. */
	private Intent weiboShare() {
		return new Intent(app, ShareActivity.class)
				.putExtra("content", "My trip Kyoto in spring")
				.putExtra("target_url", "https://bradalor.com/trips/101")
				.putExtra("share_type", 0)
				.putExtra("share_name", app.getString(R.string.weibo))
				.putExtra("target_type", "Trip")
				.putExtra("target_id", 101L);
	}

	@Test
	public void weiboShareOfASyncedTripReachesTheServer() throws Exception {
		signIn(2);
		TripSyncResultActivity result = openPicker();
		GridView grid = picker(result);
		// The Weibo position is looked up by type, so the test holds whichever networks are
		// offered; with nothing installed it is 0.
		grid.performItemClick(null, types(grid).indexOf(DialogShareFragment.SHARE_WEIBO), 0);
		Intent intent = shadowOf(result).getNextStartedActivity();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		String text = ((EditText) share.findViewById(R.id.trip_comment_content)).getText().toString();
		// The editor is prefilled with ShareManager's text for this trip. 12 is the photo count
		// openPicker sets, and the name and user come from the trip and from user 2.
		assertEquals(ShareManager.getShareContent(result, "Kyoto in spring", "Ben Wu", 3, 12, true, false), text);
		assertEquals(app.getString(R.string.share_to) + app.getString(R.string.weibo), share.getTitle().toString());

		shadowOf(share).clickMenuItem(R.id.menu_text_editor_done);
		// Sending is complete when the screen finishes; idleUntil drives the main looper and fails
		// after 15 seconds.
		StandIn.idleUntil(share::isFinishing);
		Request sent = server.last("POST", "users/share/user_id.json");
		assertEquals("tok-ben-2222", sent.token);
		assertEquals("Trip", sent.params.get("target_type"));
		assertEquals("101", sent.params.get("target_id"));
		assertEquals(text, sent.params.get("text"));
		assertEquals("weibo", sent.params.get("share_to"));
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutAValidLinkTheScreenAsksForOneFirst() throws Exception {
		// An expired Weibo link is renewed through the Weibo SDK before the text can go.
		server.find("users", 2).getAsJsonArray("authorizations").get(0).getAsJsonObject().addProperty("expires_at", 1000);
		signIn(2);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, weiboShare()).setup().get();
		// Renewal is complete once the Weibo authorization's expiry is later than the current time
		// in seconds; the POST to tokens.json carries the renewed credential.
		StandIn.idleUntil(() -> ShareManager.checkAuthorization("weibo").getExpiresAt() > DateUtils.currentSeconds());
		assertEquals("wb-2900000001-7d41c9", server.last("POST", "tokens.json").params.get("credential_token"));
		shadowOf(share).clickMenuItem(R.id.menu_text_editor_done);
		StandIn.idleUntil(share::isFinishing);
		assertEquals(201, server.last("POST", "users/share/user_id.json").status);

		// Other networks ask LoginSNSActivity; without an account from it the screen closes.
		ShareActivity douban = Robolectric.buildActivity(ShareActivity.class,
				weiboShare().putExtra("share_type", DialogShareFragment.SHARE_DOUBAN)).setup().get();
		ShadowActivity.IntentForResult login = shadowOf(douban).getNextStartedActivityForResult();
		assertEquals(LoginSNSActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals("douban", login.intent.getStringExtra("service"));
		shadowOf(douban).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		assertTrue(douban.isFinishing());
	}

	@Test
	public void aTextOverTheLimitIsRefused() throws Exception {
		signIn(2);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, weiboShare()).setup().get();
		((EditText) share.findViewById(R.id.trip_comment_content)).setText(new String(new char[241]).replace('\0', 'a'));
		shadowOf(share).clickMenuItem(R.id.menu_text_editor_done);

		assertEquals(String.format(app.getString(R.string.input_exceed_max_length), 120), ShadowToast.getTextOfLatestToast());
		// A refused text keeps the screen open and sends nothing, so last finds no share POST.
		assertFalse(share.isFinishing());
		assertNull(server.last("POST", "users/share/user_id.json"));
	}

	@Test
	public void thePickerOffersQQAndWeChatOnlyWhenInstalledAndWeChatGetsThePage() throws Exception {
		signIn(2);
		TripSyncResultActivity result = openPicker();
		assertEquals(List.of(DialogShareFragment.SHARE_WEIBO), types(picker(result)));

		install("com.tencent.mm");
		install("com.tencent.mobileqq");
		// A fresh result screen, with its own new trip row, rebuilds the picker now that both apps
		// are installed.
		result = openPicker();
		GridView grid = picker(result);
		assertEquals(List.of(DialogShareFragment.SHARE_WECHAT, DialogShareFragment.SHARE_WECHAT_TIMELINE, DialogShareFragment.SHARE_WEIBO,
				DialogShareFragment.SHARE_QQ, DialogShareFragment.SHARE_QQ_ZONE), types(grid));

		// Position 0 is SHARE_WECHAT by the order just asserted. The request may reach SENT only
		// after further looper work, so the test polls for it.
		grid.performItemClick(null, 0, 0);
		StandIn.idleUntil(() -> WXAPIFactory.SENT.size() == 1);
		SendMessageToWX.Req req = WXAPIFactory.SENT.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals("https://bradalor.com/trips/101", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(app.getString(R.string.share_title_trip_wechat, "Kyoto in spring", 3, 12), req.message.title);
		// A non-empty thumbnail together with a 200 for the cover GET shows that the cover was
		// downloaded from the server and attached.
		assertTrue(req.message.thumbData.length > 0);
		assertEquals(200, server.last("GET", "images/cover101.png").status);
	}
}
