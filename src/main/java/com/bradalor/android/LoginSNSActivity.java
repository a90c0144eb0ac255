package com.bradalor.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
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

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with, or links, the account of the provider in the "service" extra (weibo,
 * qq_connect, douban, renren) through loginWithSSO and closes with RESULT_OK. Weibo and QQ go
 * through their SDKs; douban and renren through their web sign-in, whose page sends the browser
 * to REDIRECT_URL with the token. An account that belongs to another user than the signed-in one
 * is refused.
 */
public class LoginSNSActivity extends BaseBackActivity {

	private static final String REDIRECT_URL = "http://app.example/";

	// The providers' hosts; system properties point them elsewhere (a stand-in).
	private static final String WEIBO_API = System.getProperty("weibo.api", "https://api.weibo.com/2/");
	private static final String QQ_GRAPH = System.getProperty("qq.graph", "https://graph.qq.com/");
	private static final String DOUBAN_WWW = System.getProperty("douban.www", "https://www.douban.com/");
	private static final String DOUBAN_API = System.getProperty("douban.api", "https://api.douban.com/");
	private static final String RENREN_GRAPH = System.getProperty("renren.graph", "https://graph.renren.com/");
	private static final String RENREN_API = System.getProperty("renren.api", "https://api.renren.com/");

	BradaLorApplication mApplication;
	SsoHandler mSsoHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) getApplication();
		String service = getIntent().getStringExtra("service");
		if ("weibo".equals(service)) {
			setContentView(new ProgressBar(this));
			loginWeibo();
		} else if ("qq_connect".equals(service)) {
			setContentView(new ProgressBar(this));
			loginQQ();
		} else if ("douban".equals(service)) {
			loginWeb("douban", DOUBAN_WWW + "service/auth2/auth?client_id=YOUR_DOUBAN_APP_KEY&response_type=token&redirect_uri="
					+ Uri.encode(REDIRECT_URL));
		} else if ("renren".equals(service)) {
			loginWeb("renren", RENREN_GRAPH + "oauth/authorize?client_id=YOUR_RENREN_APP_KEY&response_type=token&redirect_uri="
					+ Uri.encode(REDIRECT_URL));
		} else {
			finish();
		}
	}

	private void loginWeibo() {
		WeiboAuth auth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://app.example", "email,follow_app_official_microblog,friendships_groups_read");
		mSsoHandler = new SsoHandler(this, auth);
		mSsoHandler.authorize(new WeiboAuthListener() {

			@Override
			public void onComplete(Bundle values) {
				Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
				if (!token.isSessionValid()) {
					failed();
					return;
				}
				RequestParams params = new RequestParams();
				params.put("uid", token.getUid());
				params.put("access_token", token.getToken());
				// Weibo gives the expiry in milliseconds; the server takes seconds.
				loginWithProfile("weibo", token.getUid(), token.getToken(), token.getExpiresTime() / 1000,
						new AsyncHttpClient(), WEIBO_API + "users/show.json", params, "name", "profile_image_url");
			}

			@Override
			public void onCancel() {
				finish();
			}

			@Override
			public void onWeiboException(WeiboException e) {
				failed();
			}
		});
	}

	private void loginQQ() {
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
					loginWithProfile("qq_connect", openId, accessToken, expiresAt(values.getString("expires_in")),
							new AsyncHttpClient(), QQ_GRAPH + "user/get_user_info", params, "nickname", "figureurl_qq_1");
				} catch (JSONException e) {
					failed();
				}
			}

			@Override
			public void onError(UiError error) {
				failed();
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
	}

	/**
	 * Shows the provider's sign-in page. When its owner approves, the page sends the browser to
	 * REDIRECT_URL with access_token and expires_in after the "#"; the account is then read from
	 * the provider's API.
	 */
	private void loginWeb(final String provider, String authorizeUrl) {
		WebView web = new WebView(this);
		setContentView(web);
		web.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(REDIRECT_URL)) {
					return false;
				}
				Uri answer = Uri.parse(url.replace('#', '?'));
				String token = answer.getQueryParameter("access_token");
				if (token == null) {
					failed();
				} else if ("douban".equals(provider)) {
					AsyncHttpClient client = new AsyncHttpClient();
					client.addHeader("Authorization", "Bearer " + token);
					loginWithProfile(provider, null, token, expiresAt(answer.getQueryParameter("expires_in")),
							client, DOUBAN_API + "v2/user/~me", null, "name", "avatar");
				} else {
					RequestParams params = new RequestParams("access_token", token);
					loginWithProfile(provider, null, token, expiresAt(answer.getQueryParameter("expires_in")),
							new AsyncHttpClient(), RENREN_API + "v2/user/login/get", params, "name", "avatar");
				}
				return true;
			}
		});
		web.loadUrl(authorizeUrl);
	}

	/** Seconds since the epoch when a token that lasts expiresIn seconds from now expires. */
	private static long expiresAt(String expiresIn) {
		return System.currentTimeMillis() / 1000 + Long.parseLong(expiresIn);
	}

	/**
	 * Reads the provider's profile for its name and avatar (and the account's id when uid is
	 * null), then signs in with, or links, the account. Renren puts the profile under "response",
	 * with its avatars as a list of sizes.
	 */
	private void loginWithProfile(final String provider, final String uid, final String token, final long expiresAt,
			AsyncHttpClient client, String profileUrl, RequestParams params, final String nameKey, final String imageKey) {
		client.get(profileUrl, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					JSONObject profile = response.has("response") ? response.getJSONObject("response") : response;
					String image = profile.optJSONArray(imageKey) != null
							? profile.getJSONArray(imageKey).getJSONObject(0).getString("url") : profile.getString(imageKey);
					BradaLorClient.loginWithSSO(provider, uid != null ? uid : profile.getString("id"), token, expiresAt,
							profile.getString(nameKey), image, new LoginResponseCallback(getApplicationContext()));
				} catch (JSONException e) {
					failed();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				failed();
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

	private void failed() {
		Toast.makeText(getApplicationContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * Keeps the account's user as LoginActivity does and closes with RESULT_OK; an account of
	 * another user than the signed-in one closes the screen without a result.
	 */
	final class LoginResponseCallback extends ResponseCallback<CurrentUser> {

		LoginResponseCallback(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(JSONObject response, CurrentUser result) {
			super.onSuccess(response, result);
			if (result == null) {
				return;
			}
			CurrentUser current = BradaLorApplication.getCurrentUser();
			if (current != null && current.getId() != result.getId()) {
				Toast.makeText(LoginSNSActivity.this, R.string.sns_connect_failed_already_register, Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			BradaLorApplication.setCurrentUser(result);
			mApplication.updateToken();
			BradaLorClient.registerUmengDeviceToken(UmengRegistrar.getRegistrationId(LoginSNSActivity.this),
					PackageUtils.getMetadata(LoginSNSActivity.this, "UMENG_CHANNEL"));
			mApplication.getPreferences().edit().remove(getString(R.string.pref_bool_local_notification_on)).commit();
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(int statusCode, Throwable error) {
			failed();
		}
	}
}
