/*
 * Shows six push-notification switches and keeps them in step with the server's push settings. For
 * a logged-in user, onCreate turns every switch on, then asks getApnSettings for the list of types
 * that are off; it switches those off, clears their flags and hides the loading view. Without a
 * user, only the system-notification row stays visible, and it is driven by a local preference.
 * Each user change reaches onCheckChanged, which maps the switch id to a type name and posts it.
 * On success the matching flag flips; on failure the switch is set back from that flag.
 */
package com.bradalor.android;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.ToggleBtn;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.message.UmengRegistrar;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsMsgPushActivity extends BaseBackActivity implements ToggleBtn.OnCheckedChangedListener{


    ToggleBtn friend ,favoriate,like,comment, systemNotification, privateMessage;
    View friendContainer , favoriteContainer , likeContainer , commentContainer, systemNotificationContainer, privateMsgContainer;
    View loadView;

    /**
     * Each flag holds the last state the server confirmed for one type. All start true, onCreate
     * clears the ones the server lists, and a successful post flips one.
     */
    boolean friendEnable = true , favoriateEnable = true , likeEnable = true, commentEnable = true, notificationEnable = true, privateMessageEnable=true;

    /**
     * Type names sent to postApnSetting and compared case-insensitively with the entries of the
     * server's list in onCreate.
     */
    public static final String APN_FRIEND = "Friend";
    public static final String APN_TRIP_FAVORIATE = "TripFavorite";
    public static final String APN_TRIP_LIKE = "TripLike";
    public static final String APN_TRIP_COMMENT = "TripComment";
    public static final String APN_SYSTEM_NOTIFICATION = "SystemNotification";
    public static final String APN_PRIVATE_MESSAGE = "PrivateMessage";
    BradaLorApplication mApplication;

    /**
     * Called by a ToggleBtn when the user changes it. It has to handle the logged-out
     * system-notification switch locally, because there is no account to post a setting for.
     */
    @Override
    public void onCheckChanged(final View v, boolean check) {

        // Stays null for a view id not listed below, so no request is sent.
        String apnType = null;
        switch (v.getId()){
            case R.id.settings_msg_push_follow:
                apnType = APN_FRIEND;
                break;
            case R.id.settings_msg_push_favorite_trip:
                apnType = APN_TRIP_FAVORIATE;
                break;
            case R.id.settings_msg_push_like_trip:
                apnType = APN_TRIP_LIKE;
                break;
            case R.id.settings_msg_push_comment_trip:
                apnType = APN_TRIP_COMMENT;
                break;
            case R.id.settings_msg_push_system_notification:
                // Logged out: the change is handled locally, and the return skips postApnSetting
                // below.
                if(BradaLorApplication.getCurrentUser() == null){
                    // Turning on removes the preference instead of storing true; onCreate reads it
                    // with a default of true, so a missing value counts as on.
                    if (check)
                        mApplication.getPreferences().edit().remove(getString(R.string.pref_bool_local_notification_on)).commit();
                    else
                        BradaLorClient.deleteUmengToken(UmengRegistrar.getRegistrationId(getApplicationContext()), new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                                // False is stored only after the server confirms that the Umeng
                                // token was deleted.
                                mApplication.getPreferences().edit().putBoolean(getString(R.string.pref_bool_local_notification_on), false).commit();
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                ResponseCallback.checkFailureReason(getApplicationContext(), i, throwable);
                                // The switch is put back on without calling this listener, so the
                                // revert does not start another request.
                                systemNotification.setValueWithNoCallback(true);
                            }
                        });
                    return;
                }
                else
                    apnType = APN_SYSTEM_NOTIFICATION;
                break;
            case R.id.settings_msg_push_private_msg:
                apnType = APN_PRIVATE_MESSAGE;
                break;

        }
        if(apnType != null){
            // A final copy, so the anonymous handler can read the type.
            final String requestType = apnType;
            // Only the type name is sent, not the new check value, and on success the flag is
            // negated rather than set to check.
            BradaLorClient.postApnSetting(requestType, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {

                    // Example: friendEnable is true, the user turns "Friend" off, the post
                    // succeeds, and friendEnable becomes false.
                    if(APN_FRIEND.equalsIgnoreCase(requestType)){
                        friendEnable = !friendEnable;
                    }
                    else if(APN_TRIP_FAVORIATE.equalsIgnoreCase(requestType)){
                        favoriateEnable = !favoriateEnable;
                    }
                    else if(APN_TRIP_LIKE.equalsIgnoreCase(requestType)){
                        likeEnable = !likeEnable;
                    }
                    else if(APN_TRIP_COMMENT.equalsIgnoreCase(requestType)){
                        commentEnable = !commentEnable;
                    }
                    else if(APN_SYSTEM_NOTIFICATION.equalsIgnoreCase(requestType)){
                        notificationEnable = ! notificationEnable;
                    }else if(APN_PRIVATE_MESSAGE.equalsIgnoreCase(requestType)){
                        privateMessageEnable = !privateMessageEnable;
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    // A status of 400 or more shows the server-error text with the code filled in;
                    // any lower status shows the network-error text.
                    if(i >= 400){
                        Toast.makeText(getApplicationContext(), String.format(getString(R.string.internal_server_error), i), Toast.LENGTH_SHORT).show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                    // The flag was not flipped on failure, so it still holds the previous state,
                    // and writing it back undoes the user's change. Example: likeEnable is true,
                    // the user turns "TripLike" off, the request fails, and the switch returns to
                    // on.
                    if(v instanceof ToggleBtn){

                        if (APN_FRIEND.equalsIgnoreCase(requestType)) {
                            ((ToggleBtn) v).setValueWithNoCallback(friendEnable);
                        } else if (APN_TRIP_FAVORIATE.equalsIgnoreCase(requestType)) {
                            ((ToggleBtn) v).setValueWithNoCallback(favoriateEnable);
                        } else if (APN_TRIP_LIKE.equalsIgnoreCase(requestType)) {
                            ((ToggleBtn) v).setValueWithNoCallback(likeEnable);
                        } else if (APN_TRIP_COMMENT.equalsIgnoreCase(requestType)) {
                            ((ToggleBtn) v).setValueWithNoCallback(commentEnable);
                        } else if (APN_SYSTEM_NOTIFICATION.equalsIgnoreCase(requestType)) {
                            ((ToggleBtn) v).setValueWithNoCallback(notificationEnable);
                        } else if (APN_PRIVATE_MESSAGE.equalsIgnoreCase(requestType)) {
                            ((ToggleBtn) v).setValueWithNoCallback(privateMessageEnable);
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings_msg_push);
        // Kept for its preferences, which the logged-out path reads and writes.
        mApplication = (BradaLorApplication)getApplication();

        friend = (ToggleBtn)findViewById(R.id.settings_msg_push_follow);
        favoriate = (ToggleBtn)findViewById(R.id.settings_msg_push_favorite_trip);
        like = (ToggleBtn)findViewById(R.id.settings_msg_push_like_trip);
        comment = (ToggleBtn)findViewById(R.id.settings_msg_push_comment_trip);
        systemNotification = (ToggleBtn)findViewById(R.id.settings_msg_push_system_notification);
        privateMessage = (ToggleBtn)findViewById(R.id.settings_msg_push_private_msg);

        friendContainer = findViewById(R.id.settings_msg_push_follow_container);
        favoriteContainer = findViewById(R.id.settings_msg_push_favorite_trip_container);
        likeContainer = findViewById(R.id.settings_msg_push_like_trip_container);
        commentContainer = findViewById(R.id.settings_msg_push_comment_trip_container);
        systemNotificationContainer = findViewById(R.id.settings_msg_push_system_notification_container);
        privateMsgContainer = findViewById(R.id.settings_msg_push_private_msg_container);

        loadView = findViewById(R.id.settings_msg_push_loading);

        // Listeners are attached before the setValueWithNoCallback calls below. Those calls bypass
        // the listener, so setting up the screen sends no requests.
        friend.setOnCheckedChangedListener(this);
        favoriate.setOnCheckedChangedListener(this);
        like.setOnCheckedChangedListener(this);
        comment.setOnCheckedChangedListener(this);
        systemNotification.setOnCheckedChangedListener(this);
        privateMessage.setOnCheckedChangedListener(this);
        if(BradaLorApplication.getCurrentUser() != null){
            // Every switch starts on, because the server's response lists only the types that are
            // off.
            friend.setValueWithNoCallback(true);
            favoriate.setValueWithNoCallback(true);
            like.setValueWithNoCallback(true);
            comment.setValueWithNoCallback(true);
            systemNotification.setValueWithNoCallback(true);
            privateMessage.setValueWithNoCallback(true);
            BradaLorClient.getApnSettings(new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    ResponseCallback.checkFailureReason(getApplicationContext(), statusCode, throwable);
                }

                // A JSONArray body lands here.
                @Override
                public void onSuccess(int i, Header[] headers, JSONArray jsonArray) {
                    // the server lists the push types that are switched off
                    for (int j=0;j<jsonArray.length();j++){
                        try {
                            // Example: a response of ["TripLike","Friend"] turns off the like and
                            // friend switches and clears their flags; the other four stay on, and
                            // unknown entries are ignored.
                            if (APN_FRIEND.equalsIgnoreCase(jsonArray.getString(j))) {
                                friend.setValueWithNoCallback(false);
                                friendEnable = false;
                            } else if (APN_TRIP_FAVORIATE.equalsIgnoreCase(jsonArray.getString(j))) {
                                favoriate.setValueWithNoCallback(false);
                                favoriateEnable = false;
                            } else if (APN_TRIP_LIKE.equalsIgnoreCase(jsonArray.getString(j))) {
                                like.setValueWithNoCallback(false);
                                likeEnable = false;
                            } else if (APN_TRIP_COMMENT.equalsIgnoreCase(jsonArray.getString(j))) {
                                comment.setValueWithNoCallback(false);
                                commentEnable = false;
                            } else if (APN_SYSTEM_NOTIFICATION.equalsIgnoreCase(jsonArray.getString(j))) {
                                systemNotification.setValueWithNoCallback(false);
                                notificationEnable = false;
                            } else if (APN_PRIVATE_MESSAGE.equalsIgnoreCase(jsonArray.getString(j))) {
                                privateMessage.setValueWithNoCallback(false);
                                privateMessageEnable = false;
                            }

                        } catch (JSONException e) {
                            // An unreadable entry is skipped and the loop goes on with the next
                            // one.
                            e.printStackTrace();
                        }

                    }
                    // The fade runs, and the view is then set to GONE so it no longer takes space
                    // or touches.
                    loadView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),android.R.anim.fade_out));
                    loadView.setVisibility(View.GONE);
                }
            });
        }
        else{
            // Logged out: every row except system notification is hidden, and no server request is
            // made.
            loadView.setVisibility(View.GONE);
            friendContainer.setVisibility(View.GONE);
            favoriteContainer.setVisibility(View.GONE);
            likeContainer.setVisibility(View.GONE);
            commentContainer.setVisibility(View.GONE);
            privateMsgContainer.setVisibility(View.GONE);
            // Defaults to true when the preference is absent, which matches the removal done in
            // onCheckChanged.
            systemNotification.setValueWithNoCallback(mApplication.getPreferences().getBoolean(getString(R.string.pref_bool_local_notification_on),true));
        }
    }
}
