/*
 * Hosts a trip-note fragment in a FrameLayout built in code with fixed id 12289, passing the
 * intent's id, count and name plus type 2 as arguments. The fragment is added only on a fresh
 * start; after recreation the fragment manager restores the existing one.
 */
package com.bradalor.android.destination;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.destination.fragment.DestinationTripNoteFragment;

public class DestinationTripNoteActivity extends BaseBackActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setId(12289);
		setContentView(frameLayout);
		if (savedInstanceState != null) return;
		DestinationTripNoteFragment fragment = new DestinationTripNoteFragment();
		Bundle args = new Bundle();
		args.putLong("id", getIntent().getLongExtra("id", 0));
		args.putInt("count", getIntent().getIntExtra("count", 0));
		args.putString("name", getIntent().getStringExtra("name"));
		args.putInt("type", 2);
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(12289, fragment).commit();
	}
}
