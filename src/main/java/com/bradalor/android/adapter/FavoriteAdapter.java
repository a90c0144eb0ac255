/*
 * Binds Favorite objects to rows of the favorite_item layout, showing a thumbnail, the name and a
 * localized label for the favorite's type. The list, inflater and getItem come from
 * AbstractListAdapter.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.Favorite;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class FavoriteAdapter extends AbstractListAdapter<Favorite> {
	public FavoriteAdapter(Context context, List<Favorite> list) {
		super(context, list);
	}

	/**
	 * Caches the three child views so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		ImageView cover;
		TextView name;
		TextView type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.favorite_item, null);
			holder = new ViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.favorite_item_img);
			holder.type = (TextView) convertView.findViewById(R.id.favorite_item_type);
			holder.name = (TextView) convertView.findViewById(R.id.favorite_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Favorite item = getItem(position);
		// Appends a fixed query suffix to the stored image URL before handing it to the image
		// loader.
		ImageLoaderUtils.displayPic(item.getImageUrl() + "?imageView2/2/w/200", holder.cover, true, true, null, false);
		holder.name.setText(item.getName());
		// Type names are compared without case, so "trip" and "Trip" both give the trip label.
		// Unknown or null types clear the label so a recycled row does not show a stale one.
		if ("Attraction".equalsIgnoreCase(item.getFavorableType())) {
			holder.type.setText(R.string.destination_poi);
		} else if ("Trip".equalsIgnoreCase(item.getFavorableType())) {
			holder.type.setText(R.string.destination_trip);
		} else if ("Plan".equalsIgnoreCase(item.getFavorableType())) {
			holder.type.setText(R.string.destination_plan);
		} else if ("Article".equalsIgnoreCase(item.getFavorableType())) {
			holder.type.setText(R.string.destination_acticle);
		} else {
			holder.type.setText("");
		}
		return convertView;
	}
}
