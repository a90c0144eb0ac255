/*
 * Lets the user edit text and post it to one of several social services, chosen by the share_type
 * extra. onCreate reads the share extras, may prefix a tag from online config, and calls
 * checkAuthorization. That method either finds a stored, unexpired authorization or starts a
 * login: Weibo through the SDK's SsoHandler and WeiboSSOAuthListener, the other services through
 * LoginSNSActivity for a result. A cancelled login, an SDK error, an invalid token or a non-OK
 * result from LoginSNSActivity finishes the activity. When the user sends, onDonePressed posts the
 * text through ShareManager, guarded by requestSent, and on success broadcasts share_finished and
 * finishes.
 */
package com.bradalor.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.PackageUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends TextActivity {
    String shareName;
    String content;
    String imageUrl;
    String targetUrl;
    /**
     * Picks both the service checked in checkAuthorization and the ShareManager call in
     * onDonePressed: 0 is weibo, 1 qq_connect, 6 renren and 7 douban. Any other value sends
     * nothing, and the value is 0 when the extra is missing.
     */
    int shareType;
    String targetType;
    long targetId;
    BradaLorApplication mApplication;
    /**
     * Created only on the Weibo path of checkAuthorization; onActivityResult forwards every
     * non-SNS result to it, so it must stay set until the SSO flow returns.
     */
    SsoHandler mSsoHandler;
    /**
     * Set before a share request goes out and cleared by the response handler, so further Done
     * presses while a request is pending send nothing.
     */
    boolean requestSent = false;

    /**
     * Receives the outcome of the Weibo SSO authorization started in checkAuthorization and turns
     * a valid token into an app login through LoginResponseCallback.
     */
    private class WeiboSSOAuthListener implements WeiboAuthListener {

        @Override
        public void onCancel() {
            // Leaving the Weibo login closes the share screen, because sharing to Weibo needs
            // authorization.
            finish();
        }

        @Override
        public void onComplete(Bundle bundle) {
            // The token is parsed from the bundle the SDK returns, and isSessionValid decides
            // between logging in and showing an error.
            final Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (mAccessToken.isSessionValid()) {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                params.put("uid", mAccessToken.getUid());
                params.put("access_token", mAccessToken.getToken());
                // fetch the Weibo profile, then log in with it
                client.get(System.getProperty("weibo.api", "https://api.weibo.com/2/") + "users/show.json", params, new JsonHttpResponseHandler() {

                    // Logs in only after the profile arrives, because loginWithSSO is given the
                    // Weibo display name and profile_image_url from it.
                    public void onSuccess(int statusCode, Header[] headers, JSONObject info) {
                        try {
                            // The expiry time is divided by 1000 to turn milliseconds into
                            // seconds, e.g. 7,200,000 becomes 7,200.
                            BradaLorClient.loginWithSSO("weibo", mAccessToken.getUid(), mAccessToken.getToken(), mAccessToken.getExpiresTime() / 1000, info.getString("name")
                                    , info.getString("profile_image_url"), new LoginResponseCallback(getApplicationContext()));
                        } catch (JSONException e) {
                        }
                    }
                });
            } else {
                // An invalid session may still carry an authorization code; when present, it is
                // appended to the error text.
                String code = bundle.getString("code");
                String message = "Login Error";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: "
                            + code;
                }
                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public void onWeiboException(WeiboException exception) {
            // An SDK error shows the exception message and closes the screen, as a cancel does.
            Toast.makeText(getApplicationContext(),
                    "微博 登录出错: "
                            + exception.getMessage(), Toast.LENGTH_LONG)
                    .show();
            finish();
        }

    }

    /**
     * Handles the server's reply to loginWithSSO. A result for a different user than the one
     * already signed in is refused with a message; otherwise it becomes the current user.
     */
    public final class LoginResponseCallback extends ResponseCallback<CurrentUser> {
        public LoginResponseCallback(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JSONObject response, CurrentUser result) {
            super.onSuccess(response, result);
            if (result != null) {
                CurrentUser oldCurrentUser = BradaLorApplication.getCurrentUser();
                // With no user signed in, or with the same id, the result is accepted and the
                // token updated.
                if (oldCurrentUser != null && result.getId() != oldCurrentUser.getId()) {
                    Toast.makeText(ShareActivity.this, R.string.sns_connect_failed_already_register, Toast.LENGTH_SHORT).show();
                } else {
                    mApplication.setCurrentUser(result);
                    mApplication.updateToken();
                }
                // Runs in both branches. The device token is registered with the manifest's
                // UMENG_CHANNEL, and removing the notification preference lets SplashActivity's
                // default of true apply at the next start.
                BradaLorClient.registerUmengDeviceToken(UmengRegistrar.getRegistrationId(ShareActivity.this), PackageUtils.getMetadata(ShareActivity.this, "UMENG_CHANNEL"));
                mApplication.getPreferences().edit().remove(getString(R.string.pref_bool_local_notification_on)).commit();
            }

        }

        @Override
        public void onFailure(int responseCode, Throwable error) {
            // Only a toast is shown; the activity stays open.
            Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private static final int REQ_CODE_SNS_LOGIN = 100;

    /**
     * Maps shareType to a service name and starts a login only when ShareManager holds no
     * authorization for it or the stored one has expired. Expiry is strict: with expiresAt 1000
     * and current second 999 the authorization is reused, but at 1000 a new login starts. Unknown
     * types skip the check.
     */
    private void checkAuthorization() {
        String service = null;
        switch (shareType) {
            case 1:
                service = "qq_connect";
                break;
            case 7:
                service = "douban";
                break;
            case 6:
                service = "renren";
                break;
            case 0:
                service = "weibo";
                break;
            default:
                break;
        }
        if (service != null) {
            CurrentUser.Authorization auth = ShareManager.checkAuthorization(service);
            if (auth != null && auth.getExpiresAt() > DateUtils.currentSeconds()) {
                return;
            } else {
                // Weibo uses the SDK's single sign-on. The handler is kept in mSsoHandler because
                // its result comes back through onActivityResult.
                if (shareType == 0) {
                    WeiboAuth weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://app.example", "email,follow_app_official_microblog,friendships_groups_read");
                    mSsoHandler = new SsoHandler(this, weiboAuth);
                    mSsoHandler.authorize(new WeiboSSOAuthListener());
                } else {
                    // The other services open LoginSNSActivity, naming the service in the service
                    // extra, and its result returns under REQ_CODE_SNS_LOGIN.
                    Intent intent = new Intent(this, LoginSNSActivity.class);
                    intent.putExtra("service", service);
                    startActivityForResult(intent, REQ_CODE_SNS_LOGIN);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-OK result from LoginSNSActivity closes the screen, since sharing cannot go on
        // without authorization.
        if (requestCode == REQ_CODE_SNS_LOGIN) {
            if (resultCode != Activity.RESULT_OK) {
                finish();
            }
        } else {
            // Any other request code is taken as part of the Weibo SSO flow and handed to the
            // handler so that flow can complete.
            if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, which creates the mContentView that setMaxLength
        // re-sets. This lowers the limit from TextActivity's 150 to 120.
        setMaxLength(120);

        mApplication = (BradaLorApplication) getApplication();
        Intent intent = getIntent();
        content = intent.getStringExtra("content");
        targetUrl = intent.getStringExtra("target_url");
        imageUrl = intent.getStringExtra("image_url");
        shareType = intent.getIntExtra("share_type", 0);
        shareName = intent.getStringExtra("share_name");
        targetType = intent.getStringExtra("target_type");
        targetId = intent.getLongExtra("target_id", 0);
        // A missing topic_type becomes trip, which forms part of the online config key for the
        // tag.
        String topic_type = intent.getStringExtra("topic_type");
        if (topic_type == null) {
            topic_type = "trip";
        }
        String channel = PackageUtils.getMetadata(this, "UMENG_CHANNEL");
        // The key is share_tags_<channel>_<topic>, e.g. share_tags_abc_trip for channel abc. The
        // tag is prepended with a space unless it is empty or equals false in any letter case.
        String tag = MobclickAgent.getConfigParams(this, "share_tags_" + channel + "_" + topic_type);
        if (!TextUtils.isEmpty(tag) && !"false".equalsIgnoreCase(tag))
            content = tag + " " + content;
        mContentView.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mContentView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Fires on key-up, or when the IME sends no key event, so a hardware Enter does
                // not send once for down and again for up. Returning true consumes every action.
                if ((keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_UP)
                        && (i == EditorInfo.IME_ACTION_DONE || i == EditorInfo.IME_ACTION_GO || i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_NULL))
                    onDonePressed(mContentView.getText().toString());
                return true;
            }
        });
        checkAuthorization();
        mContentView.setText(content);
        // Puts the cursor after the prefilled text, or at 0 when content is null.
        mContentView.setSelection(content == null ? 0 : content.length());
        setTitle(getString(R.string.share_to) + shareName);
    }

    @Override
    protected void onDonePressed(String text) {
        super.onDonePressed(text);
        // A new dialog is made on each press. It is shown only for a known shareType and dismissed
        // by whichever handler callback runs.
        final ProgressDialog dialog = new ProgressDialog(ShareActivity.this);
        dialog.setMessage(getString(R.string.share_start));
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // On success, the share_finished local broadcast lets other screens react before
                // this one closes.
                Toast.makeText(ShareActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("share_finished"));
                requestSent = false;
                dialog.dismiss();
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failure keeps the activity and its text open and clears requestSent, so Done can
                // be pressed again.
                requestSent = false;
                dialog.dismiss();
                Toast.makeText(ShareActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        };
        if (!requestSent) {
            requestSent = true;
            switch (shareType) {
                case 1:
                    dialog.show();
                    ShareManager.shareToTencentWeibo(text, targetUrl, imageUrl, responseHandler);
                    break;
                case 6:
                    dialog.show();
                    ShareManager.shareToRenRen(text, targetUrl, imageUrl, responseHandler);
                    break;
                case 7:
                    dialog.show();
                    ShareManager.shareToDouban(text, targetUrl, imageUrl, responseHandler);
                    break;
                case 0:
                    dialog.show();
                    // Weibo shares by target type and id instead of URL and image, and it is the
                    // only path that logs an analytics event.
                    ShareManager.ShareToWeibo(targetType, targetId, text, responseHandler);
                    MobclickAgent.onEvent(getApplicationContext(), "share_weibo");
                    break;
            }
        }

    }
}
