/* Stand-in for the WeChat open SDK's WXWebpageObject (not served by any registry here): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

/**
 * A web page to share: its address.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
