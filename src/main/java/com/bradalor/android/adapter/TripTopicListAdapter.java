/*
 * Binds system notifications to list rows that show a cover image and a title. A view holder
 * stored as the row's tag lets recycled rows skip the view lookups.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.model.SystemNotification;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class TripTopicListAdapter extends AbstractListAdapter<SystemNotification> {

	public TripTopicListAdapter(Context context, List<SystemNotification> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trip_topic_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.coverView = (HeightFollowWidthImageView) convertView.findViewById(R.id.trip_topic_item_cover);
			holder.titleView = (TextView) convertView.findViewById(R.id.trip_topic_item_name);
			// The 2:1 ratio is set only when a row is created; recycled rows keep it.
			holder.coverView.setWHRatio(2.0F);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		SystemNotification noti = getItem(position);
		// The cover is requested again on every bind, recycled rows included.
		ImageLoaderUtils.displayPic(noti.getImageUrl(), holder.coverView, true , true, null, false);
		holder.titleView.setText(noti.getTitle());
		return convertView;
	}

	/**
	 * Holds a row's child views; it is stored as the row's tag.
	 */
	static class ViewHolder {
		HeightFollowWidthImageView coverView;
		TextView titleView;
	}
}
