package com.bradalor.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.manager.PoiUpdateManager;
import com.bradalor.android.manager.SharedPreferencesManager;
import com.bradalor.android.manager.notification.CYJNotificationManager;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.DaoMaster;
import com.bradalor.android.model.DaoSession;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.client.ApiDownloadClient;
import com.bradalor.android.offline.download.client.ImageDownloadClient;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The application: holds the one session over the local trip database and the signed-in user,
 * and sets up the API client and the offline download service once per process.
 */
public class BradaLorApplication extends Application {

	private static final String DB_NAME = "bradalor-db";

	private static final String PREF_CURRENT_USER = "current_user";

	private static BradaLorApplication sInstance;

	private static CurrentUser sCurrentUser;

	private DaoSession mDaoSession;

	private ArrayList<GeneralMediaItemInterface> mGeneralMediaContent;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		String json = getPreferences().getString(PREF_CURRENT_USER, null);
		if (json != null) {
			sCurrentUser = GsonHelper.getGsonInstance().fromJson(json, CurrentUser.class);
		}
		SharedPreferencesManager.getInstance().init(this);
		BradaLorClient.init(this);
		RequestUrlCacheDB.createInstance(this);
		ApiDownloadClient.init(this);
		ImageDownloadClient.init(this);
		CYJNotificationManager.getInstance().init(this);
		CYJDownloadAgent.getInstance().initDownload(this);
		// Images are cached on disc where the offline download puts them, under the same names.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.discCache(new UnlimitedDiscCache(CacheManager.getInstance(this).getIndividualCacheDirectory(),
						CacheManager.getDefaultFileNameGenerator()))
				.build());
	}

	/**
	 * The session over the local database, opened on first use and kept for the process.
	 */
	public synchronized DaoSession getDaoSession() {
		if (mDaoSession == null) {
			SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, DB_NAME, null).getWritableDatabase();
			mDaoSession = new DaoMaster(db).newSession();
		}
		return mDaoSession;
	}

	public SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * The signed-in user, or null.
	 */
	public static CurrentUser getCurrentUser() {
		return sCurrentUser;
	}

	/**
	 * Sets the signed-in user (null signs out) and keeps it across starts.
	 */
	public static void setCurrentUser(CurrentUser user) {
		sCurrentUser = user;
		SharedPreferences.Editor editor = sInstance.getPreferences().edit();
		if (user == null) {
			editor.remove(PREF_CURRENT_USER);
		} else {
			editor.putString(PREF_CURRENT_USER, GsonHelper.getGsonInstance().toJson(user));
		}
		editor.commit();
	}

	/**
	 * True when a user is signed in. Otherwise opens the sign-in screen, for a result when a
	 * request code is given (not -1), and answers false. Window flags other than -1 (the full
	 * screen viewers pass FLAG_FULLSCREEN) are given to the sign-in screen's window.
	 */
	public static boolean checkAuthorization(Activity activity, int windowFlags, int requestCode) {
		if (getCurrentUser() != null) {
			return true;
		}
		Intent intent = new Intent(activity, LoginActivity.class);
		if (windowFlags != -1) {
			intent.putExtra(LoginActivity.EXTRA_WINDOW_FLAGS, windowFlags);
		}
		if (requestCode != -1) {
			activity.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivity(intent);
		}
		return false;
	}

	/**
	 * Stores the user again after it changed, and sends its token with every later request.
	 */
	public void updateToken() {
		setCurrentUser(sCurrentUser);
		BradaLorClient.init(this);
	}

	/**
	 * Reads the signed-in user again from the server and keeps the answer.
	 */
	public void refreshUserInfo() {
		BradaLorClient.getToken(new ResponseCallback<CurrentUser>() {
			@Override
			public void onSuccess(JSONObject json, CurrentUser user) {
				if (user != null && getCurrentUser() != null) {
					setCurrentUser(user);
					updateToken();
				}
			}
		});
	}

	/**
	 * Asks the server how many notifications are unread and keeps the count.
	 */
	public void checkNotifications() {
		BradaLorClient.checkNotification(new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				getPreferences().edit().putInt(getString(R.string.pref_int_unread_nofication_count),
						response.optInt("count")).commit();
			}
		});
	}

	/**
	 * Updates the local places database when the server has a newer one.
	 */
	public void checkPoiUpdate() {
		PoiUpdateManager.checkPoiUpdate(this, PoiManager.getInstance(this));
	}

	/**
	 * The photo list a screen hands to GeneralMediaActivity ("use_application_data"); null drops it.
	 */
	public ArrayList<GeneralMediaItemInterface> getGeneralMediaContent() {
		return mGeneralMediaContent;
	}

	public void setGeneralMediaContent(List<? extends GeneralMediaItemInterface> content) {
		mGeneralMediaContent = content == null ? null : new ArrayList<GeneralMediaItemInterface>(content);
	}

	/**
	 * Later requests go without a token.
	 */
	public void clearToken() {
		BradaLorClient.getClient().removeHeader("Authorization");
	}
}
