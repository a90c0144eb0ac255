/* Stand-in for the Umeng push SDK's UmengRegistrar (not served by any registry here): only the members the app calls. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * The device token: 44 random hex characters made on first use and kept in the app's
 * SharedPreferences (file "umeng_push"), so it stays the same until the app's data is cleared.
 */
public class UmengRegistrar {

	private static final String PREFS = "umeng_push";
	private static final String KEY_TOKEN = "device_token";

	private UmengRegistrar() {
	}

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences prefs = prefs(context);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null || token.length() == 0) {
			byte[] bytes = new byte[22];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder(44);
			for (byte b : bytes) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			token = sb.toString();
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
