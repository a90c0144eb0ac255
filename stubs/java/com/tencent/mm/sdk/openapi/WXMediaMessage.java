/* Stand-in for the WeChat open SDK's WXMediaMessage (not served by any registry here): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

/**
 * What a shared message shows: its object (a web page), a title, a description and a thumbnail
 * (image bytes).
 */
public class WXMediaMessage {

	/** The thing a message carries. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject object) {
		mediaObject = object;
	}
}
