/* Stand-in for the Sina Weibo SDK's SsoHandler (not served by any registry here): only the members the app calls. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Weibo sign-in. There is no Weibo app or server here: authorize() signs in the test account
 * whose "weibo.uid", "weibo.access_token" and "weibo.expires_in" are in the properties file named
 * by the system property {@code bradalor.sns} (default {@code stubs/sns-accounts.properties}), as
 * if its owner had approved, and reports it on the main thread. Without the file or the keys it
 * reports a WeiboException.
 */
public class SsoHandler {

	private final Activity mActivity;
	private final WeiboAuth mAuth;

	public SsoHandler(Activity activity, WeiboAuth auth) {
		mActivity = activity;
		mAuth = auth;
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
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
			values.putString("uid", account.getProperty("weibo.uid"));
			values.putString("access_token", account.getProperty("weibo.access_token"));
			values.putString("expires_in", account.getProperty("weibo.expires_in"));
			if (values.getString("uid") == null || values.getString("access_token") == null) {
				error = "no Weibo account in " + file.getPath();
			}
		} catch (IOException e) {
			error = "cannot read " + file.getPath() + ": " + e.getMessage();
		}
		final String message = error;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (message != null) {
					listener.onWeiboException(new WeiboException(message));
				} else {
					listener.onComplete(values);
				}
			}
		});
	}

	/** authorize() starts no screen, so no result comes back through here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
