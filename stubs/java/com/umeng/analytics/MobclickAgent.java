/* Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry here): only the members the app calls. */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;

/**
 * Nothing is sent anywhere: page sessions and events are written to the log. "Online" parameters
 * come from a local properties file, read on every call: the path in the system property
 * {@code umeng.config} if set, else {@code stubs/umeng-online-config.properties} under the working
 * directory. A missing file or key gives "".
 */
public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	static final String CONFIG_PROPERTY = "umeng.config";
	static final String DEFAULT_CONFIG_PATH = "stubs/umeng-online-config.properties";

	private MobclickAgent() {
	}

	public static void onResume(Context context) {
		Log.d(TAG, "session resumed: " + name(context));
	}

	public static void onPause(Context context) {
		Log.d(TAG, "session paused: " + name(context));
	}

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "event: " + eventId);
	}

	/** Nothing to fetch: getConfigParams always reads the current file. */
	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "online config read from " + configFile().getPath());
	}

	/** The value of {@code key} in the config file, or "" if the file or key is missing. */
	public static String getConfigParams(Context context, String key) {
		File file = configFile();
		if (key == null || !file.isFile()) {
			return "";
		}
		Properties props = new Properties();
		try {
			Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
			try {
				props.load(reader);
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot read " + file.getPath(), e);
			return "";
		}
		String value = props.getProperty(key);
		return value == null ? "" : value;
	}

	private static File configFile() {
		String path = System.getProperty(CONFIG_PROPERTY);
		return new File(path != null && path.length() > 0 ? path : DEFAULT_CONFIG_PATH);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getName();
	}
}
