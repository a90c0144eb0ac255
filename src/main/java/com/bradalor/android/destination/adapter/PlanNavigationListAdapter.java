/*
 * Builds a navigation list for a day-by-day plan, with day header rows, entry rows, and a closing
 * "end" row. The constructor copies the given items, keeping only those with a positive dayIndex,
 * and appends a synthetic end item, which it does only for a non-null list. Items with nodeType 0,
 * which includes the end item, use the day layout and all others use the entry layout. Bottom
 * divider lines are shown or hidden by looking at the next item.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.DestinationPlanListItem;

import java.util.ArrayList;
import java.util.List;

public class PlanNavigationListAdapter extends BaseAdapter {

	private Context context;
	ArrayList<DestinationPlanListItem> arrayList;
	
	public PlanNavigationListAdapter(Context context,
			List<DestinationPlanListItem> list) {
		this.context = context;
		this.arrayList = new ArrayList<DestinationPlanListItem>();
		// A null list leaves the adapter with no rows, not even the end row.
		if (list != null) {
			for (DestinationPlanListItem item : list) {
				if(item.dayIndex > 0){
					arrayList.add(item);
				}
			}
			DestinationPlanListItem end = new DestinationPlanListItem();
			// nodeType 0 makes the end row use the day-header layout, and getView tells it apart
			// from real day headers only by its last position.
			end.nodeType = 0;
			end.noteEntryName = context.getString(R.string.read_trip_the_end);
			arrayList.add(end);
		}
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they are not stable across changes to the list.
		return position;
	}

	public int getItemDayPosition(DestinationPlanListItem item,int position) {
		// Finds the item with equals and returns -1 when it is absent, and the position argument
		// has no effect on the result.
		return arrayList.indexOf(item);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Maps every nodeType other than 0 to type 1, so getViewTypeCount of 2 covers all rows.
		return arrayList.get(position).nodeType == 0 ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		DayViewHolder daViewHolder = null;
		if (convertView == null) {
			if (type == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_navigation_day_item,
						null);
				daViewHolder = new DayViewHolder();
				daViewHolder.mText = (TextView) convertView.findViewById(R.id.text);
				daViewHolder.lineBottom = convertView.findViewById(R.id.line_bottom);
				convertView.setTag(daViewHolder);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_plan_navigation_item,
						null);
				holder = new ViewHolder();
				holder.mText = (TextView) convertView.findViewById(R.id.text);
				holder.lineBottom = convertView.findViewById(R.id.line_bottom);
				convertView.setTag(holder);
			}
			
		} else {
			if (type == 0) {
				daViewHolder = (DayViewHolder) convertView.getTag();
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
		}
		
		DestinationPlanListItem item = arrayList.get(position);
		if (type == 0) {
			// The last row is the appended end item, so it shows its name and no divider.
			if (position == getCount() - 1) {
				daViewHolder.lineBottom.setVisibility(View.GONE);
				daViewHolder.mText.setText(item.noteEntryName);
			} else {
				daViewHolder.lineBottom.setVisibility(View.VISIBLE);
				// Example: dayIndex 2 with text "Kyoto" shows "DAY2  Kyoto", with two spaces.
				daViewHolder.mText.setText("DAY" + item.dayIndex + "  " + item.text);
			}
		} else {
			// Entries with nodeType 4 have their name placed into the candidate format string
			// instead of being shown as is.
			if (item.nodeType == 4) {
				String text = String.format(
						context.getString(R.string.destination_plan_candidate), item.noteEntryName);
				holder.mText.setText(text);
			} else {
				holder.mText.setText(item.noteEntryName);
			}
			if (position == getCount() - 1) {
				holder.lineBottom.setVisibility(View.GONE);
			} else if (position < getCount() - 1) {
				// The divider is drawn only between consecutive entries, and it is hidden before a
				// day header or the end row.
				if (arrayList.get(position + 1).nodeType != 0) {
					holder.lineBottom.setVisibility(View.VISIBLE);
				} else {
					holder.lineBottom.setVisibility(View.GONE);
				}
			}
		}
		
		return convertView;

	}

	private static class ViewHolder {
		TextView mText;
		View lineBottom;
	}
	
	private static class DayViewHolder {
		TextView mText;
		View lineBottom;
	}

}
