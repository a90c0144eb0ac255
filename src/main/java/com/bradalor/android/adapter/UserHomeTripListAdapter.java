package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Trip;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

/**
 * The user's own trips, kept on the device: cover, name, start date, days and photos, and a sync
 * button that reports the trip to its listener.
 */
public class UserHomeTripListAdapter extends AbstractListAdapter<Trip> {

	public interface OnSyncClickListener {
		void onSyncClick(View view, int position, Trip trip);
	}

	OnSyncClickListener mOnSyncClickListener;

	public UserHomeTripListAdapter(Context context, List<Trip> contents) {
		super(context, contents);
	}

	public void setOnSyncClickListener(OnSyncClickListener listener) {
		mOnSyncClickListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_home_trip_item, parent, false);
		}
		final Trip trip = getItem(position);
		ImageLoaderUtils.displayPic(trip.getFrontCoverPhotoUrl(), (ImageView) convertView.findViewById(R.id.user_home_trip_cover), false, false, null, false);
		((TextView) convertView.findViewById(R.id.user_home_trip_name)).setText(trip.getName());
		String dateStr = trip.getStartDate() == null ? "" : DateUtils.longString(mContext, trip.getStartDate()) + " / ";
		int days = DateUtils.daysBetween(trip.getStartDate(), trip.getEndDate());
		((TextView) convertView.findViewById(R.id.user_home_trip_info)).setText(String.format(mContext.getString(R.string.user_home_list_trip_infos),
				dateStr, days, trip.getPhotosCount() == null ? 0 : trip.getPhotosCount()));
		convertView.findViewById(R.id.user_home_trip_sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSyncClickListener != null) {
					mOnSyncClickListener.onSyncClick(v, position, trip);
				}
			}
		});
		return convertView;
	}
}
