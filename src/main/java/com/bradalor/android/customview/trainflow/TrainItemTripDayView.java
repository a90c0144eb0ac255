/*
 * Shows a trip day's label and date as a train item with no mask overlay. The base constructor
 * inflates the layout and caches the two text views, and setTripDay fills them from a TripDay.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.utils.DateUtils;

public class TrainItemTripDayView extends TrainItemView {

	TextView mDayView;
	TextView mDateView;

	public TrainItemTripDayView(Context context) {
		this(context, null);
	}

	public TrainItemTripDayView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemTripDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateContentView() {
		LinearLayout contentView = (LinearLayout) mInflater.inflate(
				R.layout.train_item_tripday, null);
		mDayView = (TextView) contentView
				.findViewById(R.id.train_item_tripday_day);
		mDateView = (TextView) contentView
				.findViewById(R.id.train_item_tripday_date);
		return contentView;
	}

	@Override
	protected View onCreateMaskView() {
		// Returning null makes the base skip adding a mask, and the base setMaskViewVisibility
		// then does nothing.
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * This sets the day text as given, without the edit_trip_days formatting that setTripDay
	 * applies.
	 */
	public void setContent(String text) {
		mDayView.setText(text);
	}

	public void setDateViewTextAppearance(int resId) {
		mDateView.setTextAppearance(getContext(), resId);
	}

	public void setDateViewTextColor(int color) {
		mDateView.setTextColor(color);
	}

	public void setDayViewTextAppearance(int resId) {
		mDayView.setTextAppearance(getContext(), resId);
	}

	public void setDayViewTextColor(int color) {
		mDayView.setTextColor(color);
	}

	@Override
	public void setNodeWidth(int itemWidth) {
		this.mNodeWidth = itemWidth;
	}

	public void setTripDay(TripDay day) {
		// The day number is substituted into the edit_trip_days format string.
		mDayView.setText(String.format(getContext()
				.getString(R.string.edit_trip_days), day.getDay()));
		// A null trip date leaves the date view's earlier text in place.
		if (day.getTripDate() != null) {
			mDateView.setText(DateUtils.longString2(getContext(), day.getTripDate()));
		}
	}
}
