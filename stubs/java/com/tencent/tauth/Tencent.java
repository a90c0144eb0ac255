/* Stand-in for Tencent's open SDK Tencent class (not served by any registry here): only the members the app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QQ sign-in. There is no QQ app or server here: login() signs in the test account whose
 * "qq.openid", "qq.access_token" and "qq.expires_in" are in the properties file named by the
 * system property {@code bradalor.sns} (default {@code stubs/sns-accounts.properties}), as if its
 * owner had approved, and reports it on the main thread. Without the file or the keys it reports
 * a UiError. shareToQQ() hands the share to the QQ app when the device has it (package
 * com.tencent.mobileqq): the share's values are kept in {@link #SHARED}, oldest first, where
 * whoever plays QQ's part (a test) reads them, and the share is reported done.
 */
public class Tencent {

	/** The shares handed to QQ. */
	public static final List<Bundle> SHARED = Collections.synchronizedList(new ArrayList<Bundle>());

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

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		boolean installed;
		try {
			activity.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		if (installed) {
			SHARED.add(new Bundle(params));
		}
		final boolean done = installed;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (done) {
					listener.onComplete(new JSONObject());
				} else {
					listener.onError(new UiError(-1, "QQ is not installed", null));
				}
			}
		});
	}
}
