/* Stand-in for the WeChat open SDK's SendMessageToWX (not served by any registry here): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

/**
 * A message to share through WeChat.
 */
public final class SendMessageToWX {

	private SendMessageToWX() {
	}

	/** The request: an id of the app's choosing, the message, and where it goes. */
	public static class Req {
		/** To one chat. */
		public static final int WXSceneSession = 0;
		/** To the user's timeline (moments). */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
