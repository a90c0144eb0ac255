/* Stand-in for the Umeng update SDK's UmengUpdateAgent (not served by any registry here): only the members the app calls. */
package com.umeng.update;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * The update check. The newest published version is read from a local properties file instead of
 * Umeng's server: the path in the system property {@code umeng.update} if set, else
 * {@code stubs/umeng-update.properties} ("version_code", "version", "update_log"). A version code
 * above the app's own is an update (status 0); no file, or no higher code, means up to date
 * (status 1). There is nothing to download: the update "dialog" is a toast naming the version.
 */
public class UmengUpdateAgent {

	private static UmengUpdateListener sListener;
	private static boolean sAutoPopup = true;

	private UmengUpdateAgent() {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		sAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Checks now and reports to the listener on the main thread. */
	public static void forceUpdate(final Context context) {
		UpdateResponse newer = null;
		Properties latest = new Properties();
		String path = System.getProperty("umeng.update");
		File file = new File(path != null && path.length() > 0 ? path : "stubs/umeng-update.properties");
		try {
			if (file.isFile()) {
				Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
				try {
					latest.load(reader);
				} finally {
					reader.close();
				}
				int own = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
				if (Integer.parseInt(latest.getProperty("version_code", "0").trim()) > own) {
					newer = new UpdateResponse(latest.getProperty("version", ""), latest.getProperty("update_log", ""));
				}
			}
		} catch (IOException e) {
		} catch (PackageManager.NameNotFoundException e) {
		}
		final UpdateResponse response = newer;
		final UmengUpdateListener listener = sListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(response != null ? 0 : 1, response);
				}
				if (response != null && sAutoPopup) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		Toast.makeText(context, updateInfo.version + "\n" + updateInfo.updateLog, Toast.LENGTH_LONG).show();
	}
}
