package com.bradalor.android.manager.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

/**
 * The offline download notifications, one per task, its id being the task id cast to int.
 * <p>
 * It needs a context before it shows anything: the Application calls init when it starts. Until
 * then every call does nothing.
 */
public class CYJNotificationManager {

	public static final int CODE_PROGRESS = 1;

	public static final int CODE_DONE = 2;

	public static final int CODE_FAILED = 3;


	private static CYJNotificationManager instance;

	private Context mContext;

	private NotificationManager mNotificationManager;

	private CYJNotificationManager() {
	}

	public static synchronized CYJNotificationManager getInstance() {
		if (instance == null) {
			instance = new CYJNotificationManager();
		}
		return instance;
	}

	public synchronized void init(Context context) {
		if (mContext == null && context != null) {
			mContext = context.getApplicationContext();
			mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		}
	}

	/**
	 * Shows or replaces the task's notification.
	 * 
	 * @param ticker
	 *            status bar text, or null for none (progress updates)
	 * @param type
	 *            "destination", "trip" or null; unused: the launcher activity it opens takes no extras
	 * @param code
	 *            0 start, 1 progress, 2 done, 3 failed, 5 pending. 0, 1 and 5 stay until replaced
	 *            or cancelled; 2 and 3 go when tapped.
	 */
	public void createDownloadNotification(long id, String ticker, String title, String text, String type, int code) {
		if (mContext == null || mNotificationManager == null) {
			return;
		}
		int icon;
		boolean ongoing;
		switch (code) {
		case CODE_DONE:
			icon = android.R.drawable.stat_sys_download_done;
			ongoing = false;
			break;
		case CODE_FAILED:
			icon = android.R.drawable.stat_notify_error;
			ongoing = false;
			break;
		default:
			icon = android.R.drawable.stat_sys_download;
			ongoing = true;
			break;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
		builder.setSmallIcon(icon).setContentTitle(title).setContentText(text).setOngoing(ongoing).setAutoCancel(!ongoing)
				.setOnlyAlertOnce(code == CODE_PROGRESS).setWhen(System.currentTimeMillis());
		if (ticker != null) {
			builder.setTicker(ticker);
		}
		Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			builder.setContentIntent(PendingIntent.getActivity(mContext, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT));
		}
		Notification notification = builder.build();
		mNotificationManager.notify((int) id, notification);
	}

	public void cancelNotification(int id) {
		if (mNotificationManager != null) {
			mNotificationManager.cancel(id);
		}
	}
}
