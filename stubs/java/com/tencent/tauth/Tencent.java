/* Stand-in for Tencent's open SDK Tencent class (not served by any registry here): only the members the app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in. There is no QQ app or server here: login() signs in the test account whose
 * "qq.openid", "qq.access_token" and "qq.expires_in" are in the properties file named by the
 * system property {@code bradalor.sns} (default {@code stubs/sns-accounts.properties}), as if its
 * owner had approved, and reports it on the main thread. Without the file or the keys it reports
 * a UiError.
 */
public class Tencent {

	private final String mAppId;

	private Tencent(String appId) {
		mAppId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject values = new JSONObject();
		String error = null;
		Properties account = new Properties();
		File file = new File(System.getProperty("bradalor.sns", "stubs/sns-accounts.properties"));
		try {
			InputStream in = new FileInputStream(file);
			try {
				account.load(in);
			} finally {
				in.close();
			}
			values.put("openid", account.getProperty("qq.openid"));
			values.put("access_token", account.getProperty("qq.access_token"));
			values.put("expires_in", account.getProperty("qq.expires_in"));
			if (!values.has("openid") || !values.has("access_token")) {
				error = "no QQ account in " + file.getPath();
			}
		} catch (IOException e) {
			error = "cannot read " + file.getPath() + ": " + e.getMessage();
		} catch (JSONException e) {
			error = e.getMessage();
		}
		final String message = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (message != null) {
					listener.onError(new UiError(-1, "login failed", message));
				} else {
					listener.onComplete(values);
				}
			}
		});
		return 0;
	}
}
