/*
 * Opens a destination's tips screen as a signed-in user and checks its three groups: a tip with
 * text, a tip without text, and a weather card whose temperature changes on a click. It then
 * follows the add-tip button into DestinationAddTipActivity. The form is submitted twice: empty,
 * which only toasts and sends nothing, then filled, which posts the target, the text and the
 * travel month to tips_feedbacks.json. tearDown clears the user and token because the application
 * holds them across tests.
 */
package com.bradalor.android.destination;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.StandIn;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.stub.ApiServer;
import com.bradalor.stub.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A destination's tips and weather, as its country card opens them, and a tip of one's own. */
@RunWith(RobolectricTestRunner.class)
public class DestinationTipsTest {

	private ApiServer server;
	private BradaLorApplication app;

	@Before
	public void setUp() {
		server = StandIn.server();
		app = (BradaLorApplication) RuntimeEnvironment.getApplication();
		StandIn.bindDownloadService(app);
		// The user is parsed from JSON with the app's own Gson setup. updateToken is called after
		// setCurrentUser, so it sees this user.
		BradaLorApplication.setCurrentUser(GsonHelper.getGsonInstance().fromJson(
				"{\"id\":3,\"token\":\"tok-cleo-3333\",\"friends_count\":0}", CurrentUser.class));
		app.updateToken();
	}

	@After
	public void tearDown() {
		BradaLorApplication.setCurrentUser(null);
		app.clearToken();
		StandIn.stopServer();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void tipsAndWeatherThenATipOfOnesOwnReachesTheServerAndAnEmptyOneDoesNot() throws Exception {
		DestinationTipsActivity tips = Robolectric.buildActivity(DestinationTipsActivity.class,
				new Intent(app, DestinationTipsActivity.class).putExtra("id", 11L).putExtra("name", "京都")).setup().get();
		// The groups come from the server, so the test waits until all three are in the adapter.
		StandIn.idleUntil(() -> tips.listView.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("京都: tips", tips.getTitle().toString());
		// Passing a null convertView makes each getChildView call inflate its own view.
		View temples = tips.listView.getExpandableListAdapter().getChildView(0, 0, true, null, tips.listView);
		assertTrue(text(temples, R.id.text_view).contains("Most temples open at 6"));
		// a tip without text shows the "no tip" line only
		View money = tips.listView.getExpandableListAdapter().getChildView(1, 0, true, null, tips.listView);
		assertEquals(View.GONE, money.findViewById(R.id.text_view).getVisibility());
		assertEquals(View.VISIBLE, money.findViewById(R.id.no_text).getVisibility());
		View weather = tips.listView.getExpandableListAdapter().getChildView(2, 0, true, null, tips.listView);
		assertEquals("1°C to 9°C", text(weather, R.id.temperature));
		// Child 1 of the left table is a row of cells. Clicking its third cell rewrites the
		// temperature line in this same view.
		TableRow months = (TableRow) ((TableLayout) weather.findViewById(R.id.left_table)).getChildAt(1);
		months.getChildAt(2).performClick();
		assertEquals("23°C to 32°C", text(weather, R.id.temperature));

		// The button sits in the temples tip's row, and the started intent names that tip as the
		// target with id 902.
		temples.findViewById(R.id.add_tips_btn).performClick();
		Intent add = shadowOf(tips).getNextStartedActivity();
		assertEquals("DestinationTip", add.getStringExtra("target_type"));
		assertEquals(902L, add.getLongExtra("target_id", 0));
		DestinationAddTipActivity form = Robolectric.buildActivity(DestinationAddTipActivity.class, add).setup().get();
		// The month argument counts from zero, as a DatePicker's does, so 3 is April and the post
		// below carries 201404.
		form.onDateSet(null, 2014, 3, 1);
		shadowOf(form).clickMenuItem(R.id.menu_submit);
		// An empty submit shows the "please enter content" toast and never reaches the server.
		assertEquals(app.getString(R.string.please_enter_content), ShadowToast.getTextOfLatestToast());
		assertNull(server.last("POST", "tips_feedbacks.json"));

		((EditText) form.findViewById(R.id.tips_suggestion_content)).setText("Go at six.");
		shadowOf(form).clickMenuItem(R.id.menu_submit);
		// The form finishing marks the filled submit as done, so the POST is in the log by then.
		StandIn.idleUntil(form::isFinishing);
		Request sent = server.last("POST", "tips_feedbacks.json");
		// Request params arrive as strings, so the id is compared as "902".
		assertEquals("902", sent.params.get("target_id"));
		assertEquals("Go at six.", sent.params.get("text"));
		assertEquals("201404", sent.params.get("travel_date"));
	}
}
