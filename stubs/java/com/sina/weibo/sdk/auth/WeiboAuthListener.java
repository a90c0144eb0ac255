/* Stand-in for the Sina Weibo SDK's WeiboAuthListener (not served by any registry here): only the members the app calls. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

/**
 * The result of a Weibo sign-in: the token's values ("uid", "access_token", "expires_in" in
 * seconds), a cancel, or an error.
 */
public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
