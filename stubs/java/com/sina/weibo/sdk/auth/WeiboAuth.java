/* Stand-in for the Sina Weibo SDK's WeiboAuth (not served by any registry here): only the members the app calls. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * The app's Weibo key, redirect URL and scope, which a sign-in through SsoHandler asks for.
 */
public class WeiboAuth {

	final Context mContext;
	final String mAppKey;
	final String mRedirectUrl;
	final String mScope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		mContext = context;
		mAppKey = appKey;
		mRedirectUrl = redirectUrl;
		mScope = scope;
	}
}
