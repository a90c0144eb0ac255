/*
 * Shows the trips of one destination by reusing FeaturedFragment, set up from the id, name and
 * count in the arguments once the activity exists.
 */
package com.bradalor.android.destination.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;

import com.bradalor.android.frag.FeaturedFragment;
import com.bradalor.android.model.Destination;

public class DestinationTripNoteFragment extends FeaturedFragment {

	/**
	 * Does not call the superclass, so nothing is added to the menu here.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		long id = this.getArguments().getLong("id");
		String name = this.getArguments().getString("name");
		int count = this.getArguments().getInt("count");

		Destination destination = new Destination();
		destination.setId(id);
		destination.setName(name);
		destination.setDestinationTripsCount(count);

		// type 2: trips of a destination
		this.setFragmentType(2, destination);
		// Loads the contents for the type and destination just set.
		refreshContents();
	};
}
