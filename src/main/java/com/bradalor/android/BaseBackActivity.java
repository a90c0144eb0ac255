package com.bradalor.android;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Base screen with an up button on the action bar that closes it. Running requests are cancelled
 * when the screen is destroyed, and the analytics session follows onResume and onPause.
 */
public class BaseBackActivity extends FragmentActivity {

	/**
	 * Subclasses register running requests here. onDestroy cancels every one not yet finished or
	 * cancelled, then empties the map.
	 */
	protected Map<Long,RequestHandle> requests = new HashMap<Long,RequestHandle>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar bar = getActionBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (RequestHandle r : requests.values()) {
			if (!r.isCancelled() && !r.isFinished()) {
				// Passing false cancels without interrupting a thread that is already running.
				r.cancel(false);
			}
		}
		requests.clear();
	}

}
