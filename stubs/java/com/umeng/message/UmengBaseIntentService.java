/* Stand-in for the Umeng push SDK's UmengBaseIntentService (not served by any registry here): only the members the app calls. */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * The service a push message is delivered to, as an Intent whose "body" extra is the message's
 * JSON. Each arrives on the service's worker thread at onMessage, which the app overrides.
 */
public abstract class UmengBaseIntentService extends IntentService {

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	/** Called for each message; here it is only logged. */
	protected void onMessage(Context context, Intent intent) {
		Log.d("UmengBaseIntentService", "message " + intent.getStringExtra("body"));
	}
}
