/*
 * Hosts a FeaturedFragment whose arguments come from the intent: type 2 with the passed
 * destination, or type 3 with a month that defaults to 1. The title comes from the intent as well.
 */
package com.bradalor.android;

import android.os.Bundle;

import com.bradalor.android.frag.FeaturedFragment;
import com.bradalor.android.model.Destination;

public class DestinationTripsActivity extends BaseBackActivity {
	
	FeaturedFragment fragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_destination_trips);
		fragment = new FeaturedFragment();
		Bundle bundle = new Bundle();
		Destination destination = (Destination) getIntent().getParcelableExtra("destination");
		if (destination != null) {
			bundle.putInt("type", 2);
			bundle.putParcelable("destination", destination);
		} else {
			bundle.putInt("type", 3);
			bundle.putInt("month", getIntent().getIntExtra("month", 1));
		}
		fragment.setArguments(bundle);
		// The fragment is added only on first creation; after a restore, the manager's existing
		// fragment is used instead of the new one built above.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.destination_trips_frag_container, fragment).commit();
		} else {
			fragment = (FeaturedFragment) getSupportFragmentManager().findFragmentById(R.id.destination_trips_frag_container);
		}
		
		setTitle(getIntent().getStringExtra("title"));
		
	}

}
