/* Stand-in for the Umeng push SDK's default message handler (not served by any registry here). */
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

/**
 * The handler PushAgent has unless the app sets another: a notification message is shown in the
 * status bar with its ticker, title and text, under the app's icon (the platform's default app
 * icon when the app has none), and opens the app when tapped;
 * a custom message is left to the app (dropped here). Each message gets its own notification.
 */
public class UmengMessageHandler implements UHandler {

	@Override
	public void handleMessage(Context context, UMessage msg) {
		if (!UMessage.DISPLAY_TYPE_NOTIFICATION.equals(msg.display_type)) {
			return;
		}
		int icon = context.getApplicationInfo().icon;
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
				.setTicker(msg.ticker != null ? msg.ticker : msg.title)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setAutoCancel(true);
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(msg.msg_id.hashCode(), builder.build());
	}
}
