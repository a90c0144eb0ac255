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
import com.umeng.message.UmengRegistrar;

import org.json.JSONObject;

/**
 * Sign-in screen around LoginFragment: by e-mail and password, or through Weibo or QQ with
 * LoginSNSActivity. The signed-in user is kept as ShareActivity keeps it, and the screen closes
 * with RESULT_OK.
 */
public class LoginActivity extends BaseBackActivity implements LoginFragment.OnLoginQuestListener {

	/**
	 * Window flags for this screen, from BradaLorApplication.checkAuthorization.
	 */
	public static final String EXTRA_WINDOW_FLAGS = "window_flags";

	private static final int REQUEST_SNS = 100;

	BradaLorApplication mApplication;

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
		loginSNS("weibo");
	}

	@Override
	public void loginQQ() {
		loginSNS("qq_connect");
	}

	/**
	 * Signs in with the provider's account through LoginSNSActivity, which keeps the user.
	 */
	private void loginSNS(String service) {
		startActivityForResult(new Intent(this, LoginSNSActivity.class).putExtra("service", service), REQUEST_SNS);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_SNS && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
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
