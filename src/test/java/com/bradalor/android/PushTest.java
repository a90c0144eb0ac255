/*
 * Feeds push-message intents to UmengMessageIntentService under Robolectric and reads the shadow
 * NotificationManager to see what was posted. One test runs the service through startCommand and
 * waits for a single notification whose title, text and ticker come from the nested body JSON. The
 * other calls onMessage directly, once with a truncated body and once with no nested body, and
 * expects nothing posted.
 */
package com.bradalor.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Push delivery: a message Umeng delivers to UmengMessageIntentService goes to PushAgent's message
 * handler, which shows it as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Shadow of the app's notification manager; it records posted notifications so the tests can
	 * count and read them.
	 */
	private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

	/**
	 * Wraps a raw JSON string as the body extra of an intent aimed at the service.
	 */
	private static Intent message(String body) {
		return new Intent(RuntimeEnvironment.getApplication(), UmengMessageIntentService.class).putExtra("body", body);
	}

	@Test
	public void aPushMessageIsShownAsANotification() throws Exception {
		Robolectric.buildService(UmengMessageIntentService.class, message("{\"msg_id\":\"uu0142\",\"display_type\":\"notification\","
				+ "\"body\":{\"ticker\":\"New comment\",\"title\":\"Anna Lee commented\",\"text\":\"Lovely photos!\"}}"))
				.create().startCommand(0, 1);
		// Handling may finish after startCommand returns, so the count is polled instead of read
		// at once.
		StandIn.idleUntil(() -> notifications.size() == 1);

		Notification shown = notifications.getAllNotifications().get(0);
		assertEquals("Anna Lee commented", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Lovely photos!", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals("New comment", shown.tickerText.toString());
	}

	@Test
	public void aMessageWithABadBodyIsDropped() {
		UmengMessageIntentService service = Robolectric.buildService(UmengMessageIntentService.class).create().get();
		service.onMessage(service, message("{\"msg_id\":"));
		service.onMessage(service, message("{\"msg_id\":\"uu0143\",\"display_type\":\"notification\"}"));

		assertEquals(0, notifications.size());
	}
}
