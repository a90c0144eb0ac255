package com.bradalor.android;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bradalor.android.model.CurrentUser;

/**
 * Opened before a sync while the account is not active yet (MyTripsFragment): the user completes
 * the account with an e-mail and a password, and the server makes it active.
 */
public class UserDetailActivity extends UserProfileActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.user_detail_title);
		findViewById(R.id.user_profile_hint).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onSaved(CurrentUser user) {
		if ("active".equalsIgnoreCase(user.getState())) {
			Toast.makeText(this, R.string.user_detail_active, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Toast.makeText(this, R.string.user_profile_hint, Toast.LENGTH_SHORT).show();
		}
	}
}
