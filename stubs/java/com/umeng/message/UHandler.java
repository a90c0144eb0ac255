/* Stand-in for the Umeng push SDK's UHandler (not served by any registry here): only the members the app calls. */
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * What is done with a push message that has arrived.
 */
public interface UHandler {

	void handleMessage(Context context, UMessage msg);
}
