package com.bradalor.android.adapter;

import android.content.Context;

/**
 * The downloaded trips: trip rows, each with its download icon when showDownloadIcon is true, in
 * the state the download agent reports for it.
 */
public class OfflineTripListAdapter extends TripListAdapter {

	public OfflineTripListAdapter(Context context, boolean showDownloadIcon) {
		super(context, showDownloadIcon);
	}
}
