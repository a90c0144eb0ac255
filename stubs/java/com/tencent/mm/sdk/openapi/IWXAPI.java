/* Stand-in for the WeChat open SDK's IWXAPI (not served by any registry here): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

/**
 * The app's handle on WeChat, made by {@link WXAPIFactory}.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	/** WeChat (com.tencent.mm) is installed on the device. */
	boolean isWXAppInstalled();

	/** The installed WeChat takes the SDK's requests. */
	boolean isWXAppSupportAPI();

	/** Hands the request to WeChat; false when WeChat is not installed or the app not registered. */
	boolean sendReq(SendMessageToWX.Req req);
}
