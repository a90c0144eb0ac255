package com.bradalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.frag.LoginFragment;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.utils.PackageUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.UmengRegistrar;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen around LoginFragment: by e-mail and password, or through Weibo or QQ, whose
 * account and profile go to loginWithSSO. The signed-in user is kept as ShareActivity keeps it,
 * and the screen closes with RESULT_OK.
 */
public class LoginActivity extends BaseBackActivity implements LoginFragment.OnLoginQuestListener {

	/**
	 * Window flags for this screen, from BradaLorApplication.checkAuthorization.
	 */
	public static final String EXTRA_WINDOW_FLAGS = "window_flags";

	// The providers' profile APIs; the system properties weibo.api and qq.graph point them elsewhere (a stand-in).
	private static final String WEIBO_API = System.getProperty("weibo.api", "https://api.weibo.com/2/");
	private static final String QQ_GRAPH = System.getProperty("qq.graph", "https://graph.qq.com/");

	BradaLorApplication mApplication;
	SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int flags = getIntent().getIntExtra(EXTRA_WINDOW_FLAGS, -1);
		if (flags != -1) {
			getWindow().addFlags(flags);
		}
		setContentView(R.layout.act_login);
		mApplication = (BradaLorApplication) getApplication();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.login_container, new LoginFragment()).commit();
		}
	}

	@Override
	public void login(String email, String pass) {
		BradaLorClient.login(email, pass, new LoginResponseCallback(this));
	}

	@Override
	public void loginWeibo() {
		WeiboAuth auth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://app.example", "email,follow_app_official_microblog,friendships_groups_read");
		mSsoHandler = new SsoHandler(this, auth);
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				if (!token.isSessionValid()) {
					Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
					return;
				}
				RequestParams params = new RequestParams();
				params.put("uid", token.getUid());
				params.put("access_token", token.getToken());
				// Weibo gives the expiry in milliseconds; the server takes seconds.
				loginWithProfile("weibo", token.getUid(), token.getToken(), token.getExpiresTime() / 1000,
						WEIBO_API + "users/show.json", params, "name", "profile_image_url");
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onWeiboException(WeiboException e) {
				Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void loginQQ() {
		Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		tencent.login(this, "all", new IUiListener() {

			@Override
			public void onComplete(JSONObject values) {
				try {
					String openId = values.getString("openid");
					String accessToken = values.getString("access_token");
					RequestParams params = new RequestParams();
					params.put("format", "json");
					params.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
					params.put("openid", openId);
					params.put("access_token", accessToken);
					// expires_in is counted in seconds from now.
					loginWithProfile("qq_connect", openId, accessToken,
							new Date().getTime() / 1000 + Long.parseLong(values.getString("expires_in")),
							QQ_GRAPH + "user/get_user_info", params, "nickname", "figureurl_qq_1");
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(UiError error) {
				Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * Reads the provider's profile for its name and avatar, then signs in with the provider's
	 * account.
	 */
	private void loginWithProfile(final String provider, final String uid, final String token, final long expiresAt,
			String profileUrl, RequestParams params, final String nameKey, final String imageKey) {
		new AsyncHttpClient().get(profileUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					BradaLorClient.loginWithSSO(provider, uid, token, expiresAt, response.getString(nameKey),
							response.getString(imageKey), new LoginResponseCallback(getApplicationContext()));
				} catch (JSONException e) {
					Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Keeps the signed-in user and its token, registers the push token for it and closes.
	 */
	final class LoginResponseCallback extends ResponseCallback<CurrentUser> {

		LoginResponseCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(JSONObject response, CurrentUser result) {
			super.onSuccess(response, result);
			if (result != null) {
				BradaLorApplication.setCurrentUser(result);
				mApplication.updateToken();
				BradaLorClient.registerUmengDeviceToken(UmengRegistrar.getRegistrationId(LoginActivity.this),
						PackageUtils.getMetadata(LoginActivity.this, "UMENG_CHANNEL"));
				mApplication.getPreferences().edit().remove(getString(R.string.pref_bool_local_notification_on)).commit();
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void onFailure(int statusCode, Throwable error) {
			Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
