/*
 * Builds train cards for a scroll container instead of a recycling list, creating a new view on
 * every getView call from the same TripHelper item map. Days and places get fixed 400-pixel-wide
 * cards, notes get an image card that fills the parent, and any other item yields null.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;

import com.bradalor.android.R;
import com.bradalor.android.customview.trainflow.TrainItemImageView;
import com.bradalor.android.customview.trainflow.TrainItemNodeView;
import com.bradalor.android.customview.trainflow.TrainItemTripDayView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.ImageLoaderUtils;

public class TripTrainFlowScrollAdapter extends TrainFlowBaseAdapter {
	SparseArray<Object> mItems;
	LayoutInflater mInflater;
	Trip mTrip;

	public TripTrainFlowScrollAdapter(Context context, Trip trip) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setTrip(trip);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * Nothing is recycled here: each call inflates or constructs a fresh view for the position.
	 */
	@Override
	public View getView(int position) {
		View result = null;
		Object item = mItems.get(position);
		if (item instanceof TripDay) {
			TrainItemTripDayView tripDayView = new TrainItemTripDayView(mContext);
			tripDayView.setTripDay((TripDay) item);
			tripDayView.setLayoutParams(new LayoutParams(400,
					LayoutParams.MATCH_PARENT));
			result = tripDayView;
		} else if (item instanceof Node) {
			TrainItemNodeView nodeView = new TrainItemNodeView(mContext);
			nodeView.setNode((Node) item);
			nodeView.setLayoutParams(new LayoutParams(400,
					LayoutParams.MATCH_PARENT));
			result = nodeView;
		} else if (item instanceof Note) {
			// 如果是Note
			Note note = (Note) item;
			// A note without a photo still gets an image card, with no picture loaded.
			TrainItemImageView imageView = (TrainItemImageView) mInflater
					.inflate(R.layout.train_item_imageview, null);
			if (note.getCurrentPhoto() != null) {
				String url = null;
				if (note.getCurrentPhoto().getLocalUrl() != null) {
					url = note.getCurrentPhoto().getLocalUrl();
				} else {
					// A local path is used first, else the remote URL plus "-display"; no fade
					// displayer is passed, unlike the list adapter.
					url = note.getCurrentPhoto().getUrl() + "-display";
				}
				ImageLoaderUtils.displayPic(url, (ImageView) imageView.getContentView(), true,
						true, null, false);
			}
			imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			result = imageView;
		}
		return result;
	}

	/**
	 * Only replaces the item map; this adapter keeps no titles or places.
	 */
	public void setTrip(Trip trip) {
		mTrip = trip;
		mItems = TripHelper.parseTripToViewNode(mTrip);
	}

}
