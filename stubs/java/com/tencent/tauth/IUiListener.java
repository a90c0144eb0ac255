/* Stand-in for Tencent's open SDK IUiListener (not served by any registry here): only the members the app calls. */
package com.tencent.tauth;

import org.json.JSONObject;

/**
 * The result of a QQ call: the answer's values, an error, or a cancel.
 */
public interface IUiListener {

	void onComplete(JSONObject values);

	void onError(UiError error);

	void onCancel();
}
