/*
 * Feeds a vertical navigation list for a trip. getItems flattens the trip into day headers and
 * places, an optional tips entry and a closing EndItem, and getView draws two row kinds with
 * holder-based recycling. Headers, tips and the closing item share one layout, and places use
 * another. A connector line under a row shows only when the next row is a place.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;

import java.util.ArrayList;

public class TripVerticalNavigationAdapter extends BaseAdapter {
	ArrayList<Object> mItems;
	LayoutInflater mInflater;
	Context mContext;
	Trip mTrip;
	int paddingV;
	
	public TripVerticalNavigationAdapter(Context context, Trip trip) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		paddingV = mContext.getResources().getDimensionPixelSize(
				R.dimen.default_padding_small);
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

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * ArrayList.indexOf matches by equals; the result is -1 when the object is absent or no items
	 * are set.
	 */
	public int getItemPosition(Object object) {
		if (mItems == null) { 
			return -1;
		} else {
			return mItems.indexOf(object); 
		} 
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Type 1 is for places and 0 for day headers, the tips entry and the EndItem; getView chooses
	 * the layout and holder by this value.
	 */
	@Override
	public int getItemViewType(int position) {
		if (mItems.get(position) instanceof Node) {
			return 1;
		} else {
			return 0;
		}
	}

	/**
	 * Mirrors the train's day and place slots but adds no notes. Example: two days of two nodes
	 * each, a tip and no next serial give Day1, node 1b, Day2, node 2b, Tip, EndItem(0, the end),
	 * which is six rows. A null trip gives an empty list with no EndItem.
	 */
	ArrayList<Object> getItems(Trip trip) {
		ArrayList<Object> result = new ArrayList<Object>();
		if (trip != null) {
			for (int x = 0; x < trip.getCurrentTripDayList().size(); x++) {
				TripDay tripDay = trip.getCurrentTripDayList().get(x);
				result.add(tripDay);
				for (int y = 0; y < tripDay.getCurrentNodeList().size(); y++) {
					Node node = tripDay.getCurrentNodeList().get(y);
					// 不显示第一个
					if (y != 0) {
						result.add(node);
					}
				}
			}
			if (trip.getCurrentTip() != null) {
				result.add(trip.getCurrentTip());
			}
			// A nonzero next serial id makes the closing entry a continuation that carries that
			// id; otherwise it carries 0.
			if (trip.getSerialNextId() != null
					&& trip.getSerialNextId() != 0) {
				result.add(new TripVerticalTrainFlowActivity.EndItem(trip.getSerialNextId(), R.string.read_trip_to_be_continue));
			} else {
				result.add(new TripVerticalTrainFlowActivity.EndItem( 0, R.string.read_trip_the_end));
			}
		}
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		int type = getItemViewType(position);
		ViewHolder holder = null;
		DayViewHolder dayHolder = null;
		// A holder is created along with its view. A recycled view always comes from the same
		// type, so its tag is the matching holder class.
		if (convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.act_destination_plan_navigation_day_item, null);
				dayHolder = new DayViewHolder();
				dayHolder.mText = (TextView) convertView
						.findViewById(R.id.text);
				dayHolder.lineBottom = convertView.findViewById(R.id.line_bottom);
				convertView.setTag(dayHolder);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.act_destination_plan_navigation_item, null);
				holder = new ViewHolder();
				holder.mText = (TextView) convertView.findViewById(R.id.text);
				holder.lineBottom = convertView.findViewById(R.id.line_bottom);
				convertView.setTag(holder);
			}
			
		} else {
			if (type == 0) {
				dayHolder = (DayViewHolder) convertView.getTag();
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		Object object = mItems.get(position);
		if (type == 0) {
			String text = null;
			if (object instanceof TripDay) {
				TripDay tripDay = (TripDay) object;
				text = String.format(
						mContext.getString(R.string.edit_trip_days),
						tripDay.getDay());
			} else if (object instanceof Tip) {
				text = mContext.getString(R.string.read_trip_tips);
			} else if (object instanceof TripVerticalTrainFlowActivity.EndItem) {
				text = mContext.getString(((TripVerticalTrainFlowActivity.EndItem) object).contentId);
			}
			// The bottom line links a header to a following place row and is hidden on the last
			// row.
			if (position < getCount() - 1
					&& getItem(position + 1) instanceof Node) {
				dayHolder.lineBottom.setVisibility(View.VISIBLE);
			} else {
				dayHolder.lineBottom.setVisibility(View.GONE);
			}
			dayHolder.mText.setText(text);
			// Headers get top padding, and the closing EndItem also gets bottom padding to end the
			// list.
			convertView.setPadding(0, paddingV, 0, object instanceof TripVerticalTrainFlowActivity.EndItem ? paddingV : 0);
		} else {
			String text = null;
			// getItemViewType gives type 1 only to Node items, so this cast matches.
			Node node = (Node) object;
			text = node.getEntryName();
			holder.mText.setText(text);
			if (position < getCount() - 1
					&& getItem(position + 1) instanceof Node) {
				holder.lineBottom.setVisibility(View.VISIBLE);
			} else {
				holder.lineBottom.setVisibility(View.GONE);
			}
		}

		result = convertView;

		return result;
	}

	/**
	 * Rebuilds the row list; no change notification is sent here.
	 */
	public void setTrip(Trip trip) {
		mTrip = trip;
		mItems = getItems(mTrip);
	}
	
	private static class ViewHolder {
		TextView mText;
		View lineBottom;
	}
	
	private static class DayViewHolder {

		View lineBottom;
		TextView mText;
		
	}
}
