/* Stand-in for the Umeng push SDK's UMessage (not served by any registry here): only the members the app calls. */
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A push message as Umeng sends it: {"msg_id", "display_type" ("notification" or "custom"),
 * "body": {"ticker", "title", "text", "custom"}}. A message without an id, a display type or a
 * body is refused with a JSONException, and so is a notification without a title or a text.
 */
public class UMessage {

	public static final String DISPLAY_TYPE_NOTIFICATION = "notification";

	public String msg_id;
	public String display_type;
	public String ticker;
	public String title;
	public String text;
	public String custom;

	public UMessage(JSONObject json) throws JSONException {
		msg_id = json.getString("msg_id");
		display_type = json.getString("display_type");
		JSONObject body = json.getJSONObject("body");
		if (DISPLAY_TYPE_NOTIFICATION.equals(display_type)) {
			title = body.getString("title");
			text = body.getString("text");
		}
		ticker = body.optString("ticker", null);
		custom = body.optString("custom", null);
	}
}
