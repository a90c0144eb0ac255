/*
 * Receives push-message intents, parses the body extra as JSON into a UMessage and hands it to the
 * PushAgent's message handler, skipping the hand-off when no handler is set.
 */
package com.bradalor.android;

import android.content.Context;
import android.content.Intent;

import com.bradalor.android.utils.LogUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.UHandler;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class UmengMessageIntentService extends UmengBaseIntentService {
    private static final String TAG = UmengMessageIntentService.class.getName();
    @Override
    protected void onMessage(Context context, Intent intent) {
        super.onMessage(context, intent);
        // A missing or malformed body throws inside this try and is only logged, so a bad message
        // does not propagate out of onMessage.
        try {
            String bodyJson = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(bodyJson));
            UHandler messageHandler = PushAgent.getInstance(getApplicationContext()).getMessageHandler();
            if (messageHandler != null) {
                messageHandler.handleMessage(getApplicationContext(), msg);
            }
        } catch(Exception e) {
            LogUtils.e(TAG, e.getMessage());
        }
    }
}
