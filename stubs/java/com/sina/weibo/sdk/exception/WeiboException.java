/* Stand-in for the Sina Weibo SDK's WeiboException (not served by any registry here): only the members the app calls. */
package com.sina.weibo.sdk.exception;

/**
 * A failed Weibo sign-in.
 */
public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
