/*
 * Lets the signed-in user link or unlink Weibo and QQ accounts with two toggles. onCreate shows a
 * loading view and calls refreshData, which fetches the server's authorization list and hands it
 * to updateData to set each toggle, avatar, name and hint. Checking a toggle starts that
 * provider's SSO login; its listener reads the profile from the provider's API and passes it to
 * BradaLorClient.loginWithSSO, whose LoginResponseCallback stores the returned user and refreshes.
 * Unchecking deletes the stored authorization and refreshes.
 */
package com.bradalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.ToggleBtn;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.CurrentUser.Authorization;
import com.bradalor.android.utils.ImageLoaderUtils;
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsConnectSNSActivity extends BaseBackActivity implements ToggleBtn.OnCheckedChangedListener{
	/**
	 * Request code that onActivityResult treats as a connect result; every other request code is
	 * forwarded to the Weibo SsoHandler.
	 */
	private static final int CONNECT = 100;
	ViewHolder mHolder;	
	View mLoadView;
	/**
	 * One slot per provider name, refilled by updateData; null means the last fetched list had no
	 * entry for that provider.
	 */
	CurrentUser.Authorization mWeibo, mQqZone,mDouban,mRenren;
	/**
	 * Last list passed to updateData, kept across instance state and reused to redraw when a
	 * CONNECT result is not OK.
	 */
	ArrayList<Authorization> mAuthorizations;
	BradaLorApplication mApplication;
	/**
	 * Set only when the Weibo toggle is checked, so onActivityResult can hand Weibo SSO results
	 * back to it; null before that.
	 */
	SsoHandler mSsoHandler;
	class ViewHolder {
		ImageView weiboAvatar,qqZoneAvatar;
		TextView weiboName,qqZoneName;
		TextView weiboHint, qqZoneHint;
		ToggleBtn weiboTgle,qqZoneTgle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_settings_connect_sns);
		mApplication = (BradaLorApplication) getApplication();
		mHolder = new ViewHolder();
		mHolder.weiboAvatar = (ImageView) findViewById(R.id.settings_cnt_sns_weibo_avatar);
		mHolder.qqZoneAvatar = (ImageView) findViewById(R.id.settings_cnt_sns_qq_zone_avatar);
		mHolder.weiboName = (TextView) findViewById(R.id.settings_cnt_sns_weibo_name);
		mHolder.weiboHint = (TextView) findViewById(R.id.settings_cnt_sns_weibo_hint);
		mHolder.qqZoneName = (TextView) findViewById(R.id.settings_cnt_sns_qq_zone_name);
		mHolder.qqZoneHint = (TextView) findViewById(R.id.settings_cnt_sns_qq_zone_hint);
		mHolder.weiboTgle = (ToggleBtn) findViewById(R.id.settings_cnt_sns_weibo_tgle);
		mHolder.qqZoneTgle = (ToggleBtn) findViewById(R.id.settings_cnt_sns_qq_zone_tgle);
		mLoadView = findViewById(R.id.settings_cnt_sns_loading);
		// Stays visible until the first successful refreshData fades it out.
		mLoadView.setVisibility(View.VISIBLE);
		mHolder.weiboTgle.setOnCheckedChangedListener(this);
		mHolder.qqZoneTgle.setOnCheckedChangedListener(this);
		refreshData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Requires Authorization to be Parcelable.
		outState.putParcelableArrayList("authorizations", mAuthorizations);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Only the cached list is restored; onCreate still fetches a fresh list through
		// refreshData.
		mAuthorizations = savedInstanceState.getParcelableArrayList("authorizations");
	}
	
	private void refreshData(){
		BradaLorClient.getAuthorizations(new ResponseCallback<CurrentUser.Authorization>(this){

			@Override
			public void onSuccess(
					JSONArray jsonArray,
					List<Authorization> list) {
				super.onSuccess(jsonArray, list);
				// The cast assumes the client delivers an ArrayList; any other List type would
				// throw ClassCastException here.
				updateData((ArrayList<Authorization>) list);
				mLoadView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						android.R.anim.fade_out));
				mLoadView.setVisibility(View.GONE);
			}
		});
	}
	
	private void updateData(ArrayList<Authorization> authorizations){
		// All four slots are cleared before the scan so a provider missing from the new list shows
		// as disconnected; a null list leaves all four null because the loop condition checks for
		// null first.
		mWeibo = mQqZone  = mDouban = mRenren = null;
		mAuthorizations = authorizations;
		Authorization authorization;
		// If one provider appears twice, the later entry overwrites the earlier one.
		for(int i = 0; authorizations != null && i < authorizations.size(); ++i){
			authorization = authorizations.get(i);
            if("weibo".equalsIgnoreCase(authorization.getProviderName())){
            	mWeibo = authorization;
            }else if("qq_connect".equalsIgnoreCase(authorization.getProviderName())){
            	mQqZone = authorization;
            }else if("douban".equalsIgnoreCase(authorization.getProviderName())){
            	mDouban = authorization;
            }else if("renren".equalsIgnoreCase(authorization.getProviderName())){
            	mRenren = authorization;
            }
		}
		// Toggles follow presence in the list, so a failed or cancelled connect is undone by any
		// later updateData.
		mHolder.weiboTgle.setValueWithNoCallback(mWeibo != null);
		mHolder.qqZoneTgle.setValueWithNoCallback(mQqZone != null);
		if (mWeibo != null) {
			ImageLoaderUtils.displayPic(mWeibo.getImage(), mHolder.weiboAvatar, true, true, null, false);
			mHolder.weiboName.setText(mWeibo.getName());
			mHolder.weiboHint.setText(R.string.weibo);
		} else {
			// Disconnected rows fall back to the provider's setting icon, an empty name and a
			// prompt to connect.
			mHolder.weiboAvatar.setImageResource(R.drawable.sinaweibo_setting);
			mHolder.weiboName.setText(null);
			mHolder.weiboHint.setText(R.string.sns_connect_weibo);
		}
		
		if (mQqZone != null) {
			ImageLoaderUtils.displayPic(mQqZone.getImage(), mHolder.qqZoneAvatar, true, true, null, false);
			mHolder.qqZoneName.setText(mQqZone.getName());
			mHolder.qqZoneHint.setText(R.string.qq_zone);
		} else {
			mHolder.qqZoneAvatar.setImageResource(R.drawable.qqzone_setting);
			mHolder.qqZoneName.setText(null);
			mHolder.qqZoneHint.setText(R.string.sns_connect_qq_zone);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result re-fetches from the server; any other result redraws from the cached list,
		// which switches the toggle back to its previous state.
		if (CONNECT == requestCode) {
			if (RESULT_OK == resultCode) {
				refreshData();
			}else{
				updateData(mAuthorizations);
			}
		}else{
			// The Weibo SDK's SSO flow returns through this activity, so the handler must receive
			// the result to complete authorization.
			if (mSsoHandler != null) {
                mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
		}
	}

	@Override
	public void onCheckChanged(View view, boolean checked) {
		String providerName = null;
		Authorization authorization = null;
		// An unknown view id leaves both provider name and authorization null, so neither branch
		// below does anything.
		switch (view.getId()) {
		case R.id.settings_cnt_sns_weibo_tgle:
			providerName = "weibo";
			authorization = mWeibo;
			break;
		case R.id.settings_cnt_sns_qq_zone_tgle:
			providerName = "qq_connect";
			authorization = mQqZone;
			break;
		}
		if (checked) {
			if ("weibo".equalsIgnoreCase(providerName)) {
				// WeiboAuth takes the app key, redirect URL and comma-separated scopes; the result
				// comes back through onActivityResult into WeiboSSOAuthListener.
				WeiboAuth auth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", 
						"http://app.example", "email,follow_app_official_microblog,friendships_groups_read");
				mSsoHandler = new SsoHandler(this, auth);
				mSsoHandler.authorize(new WeiboSSOAuthListener());
			} else if ("qq_connect".equalsIgnoreCase(providerName)){
				 // QQ login asks for the "all" scope and reports to QqSSOAuthListener.
				 Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
				 mTencent.login(SettingsConnectSNSActivity.this, "all", new QqSSOAuthListener());
			}
		}else {
			// Unchecking a connected account removes its authorization
			if (authorization != null) {
				// The id is turned into a string by concatenation; nothing is sent when the
				// provider was not connected, since authorization is then null.
				BradaLorClient.deleteAuthorization(authorization.getId()+"", new ResponseCallback<CurrentUser.Authorization>(getApplicationContext()){

					@Override
					public void onSuccess(JSONArray jsonArray,
							List<Authorization> list) {
						super.onSuccess(jsonArray, list);
						refreshData();
					}
				});
			}
		}
		
	}
	
	/**
	 * Receives the QQ login result; cancel, error and failed profile handling switch the QQ toggle
	 * back off.
	 */
	class QqSSOAuthListener implements IUiListener{

		@Override
		public void onCancel() {
			mHolder.qqZoneTgle.setValueWithNoCallback(false);
			
		}

		@Override
		public void onComplete(JSONObject values) {
			AsyncHttpClient client = new AsyncHttpClient();
	    	try {
	        	RequestParams params = new RequestParams();
	        	params.put("format", "json");
				params.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
				// A missing openid, access_token or expires_in throws here, before any request is
				// sent.
				final String openId = values.getString("openid");
				final String accessToken = values.getString("access_token");
				params.put("openid",openId);
				params.put("access_token",accessToken);
				// Absolute expiry in epoch seconds: at a current time of 1000 s with expires_in
				// "3600" this gives 4600.
				final Long expiresTime = new Date().getTime()/1000+Long.parseLong(values.getString("expires_in"));
				// Base URL can be overridden by the qq.graph system property; the profile's
				// nickname and figureurl_qq_1 become the display name and image sent to the
				// server.
				client.get(System.getProperty("qq.graph", "https://graph.qq.com/") + "user/get_user_info", params, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							BradaLorClient.loginWithSSO(
									"qq_connect",openId,accessToken, expiresTime, response.getString("nickname"), response.getString("figureurl_qq_1"),
									new LoginResponseCallback(getApplicationContext(),mHolder.qqZoneTgle));
						} catch (JSONException e) {
							e.printStackTrace();
							mHolder.qqZoneTgle.setValueWithNoCallback(false);
						}catch (WindowManager.BadTokenException e) {
							mHolder.qqZoneTgle.setValueWithNoCallback(false);
						}
					}
				});
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(getApplicationContext(),"QQ 登录出错: " + error.errorDetail, Toast.LENGTH_LONG).show();
			mHolder.qqZoneTgle.setValueWithNoCallback(false);
		}
		
	}
	
    /**
     * Receives the Weibo login result; unlike the QQ listener, an invalid session, cancel or SDK
     * error closes the activity.
     */
    private class WeiboSSOAuthListener implements WeiboAuthListener {
        
        public void onComplete(Bundle values) {
            final Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
            	AsyncHttpClient client = new AsyncHttpClient();
		        RequestParams params = new RequestParams();
		        params.put("uid", mAccessToken.getUid());
		        params.put("access_token", mAccessToken.getToken());
		        client.get(System.getProperty("weibo.api", "https://api.weibo.com/2/") + "users/show.json", params, new JsonHttpResponseHandler(){
		        	
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						try {
							// getExpiresTime is in milliseconds, so dividing by 1000 gives epoch
							// seconds, the same unit the QQ path computes.
							BradaLorClient.loginWithSSO("weibo", mAccessToken.getUid(), 
									mAccessToken.getToken(), mAccessToken.getExpiresTime()/1000, response.getString("name"), response.getString("profile_image_url"),
									new LoginResponseCallback(getApplicationContext(),mHolder.weiboTgle));
						} catch (JSONException e) {
							mHolder.weiboTgle.setValueWithNoCallback(false);
						}
					}
		        });
            } else {
                // When the session is invalid, the bundle may carry an error code, which is
                // appended to the toast text.
                String code = values.getString("code");
                String message = "Login Error";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(getApplicationContext(), message,
                        Toast.LENGTH_LONG).show();
                finish();
            }
        }

        public void onCancel() {
            finish();
        }

        public void onWeiboException(WeiboException e) {
            Toast.makeText(getApplicationContext(), "微博 登录出错: " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
            finish();
        }

    }
    
    /**
     * Handles the server's reply to an SSO login; the toggle given to it is the one switched back
     * off on failure or rejection.
     */
    public final class LoginResponseCallback extends ResponseCallback<CurrentUser> {
     	ToggleBtn mToggleBtn;
     	
    	public LoginResponseCallback(Context context, ToggleBtn toggleBtn) {
    		super(context);
    		mToggleBtn = toggleBtn;
		}

    	@Override
    	public void onFailure(int statusCode, Throwable error) {
    		Toast.makeText(getApplicationContext(), R.string.sns_connect_failed, Toast.LENGTH_SHORT).show();
    		// A null toggle skips the reset, but the failure toast is shown regardless.
    		if(mToggleBtn != null){
    			mToggleBtn.setValueWithNoCallback(false);
    		}
    	}

		@Override
		public void onSuccess(
				JSONObject jsonObject,
				CurrentUser response) {
			super.onSuccess(jsonObject, response);
			if (null != response) {
				CurrentUser currentUser = BradaLorApplication.getCurrentUser();
				// Rejects an SSO account bound to another user: with a current user id of 5 and a
				// returned id of 8 the toast says it is already registered and the toggle goes
				// off.
				if(currentUser != null && response.getId() != currentUser.getId() ){
					Toast.makeText(SettingsConnectSNSActivity.this, R.string.sns_connect_failed_already_register, Toast.LENGTH_SHORT).show();
					if(mToggleBtn != null){
						mToggleBtn.setValueWithNoCallback(false);
					}
				}else{
					// With no current user or the same id, the returned user replaces the stored
					// one, the token is updated, and the list is re-fetched so the row shows the
					// new account; a null response changes nothing.
					BradaLorApplication.setCurrentUser(response);
					mApplication.updateToken();
					refreshData();
				}
			}
		}
    }
}
