/*
 * Shows a trip's days and places as one flat drag-sort list. Each day is a header row followed by
 * rows for its nodes from the second one on; the first node of a day gets no row. getCount,
 * getItem, getItemViewType and isEnabled each walk the days with this same numbering, so they must
 * stay in step. drop moves a node within or between days and saves its new order and day through
 * the DAO session. It also deletes a source day left empty, renumbers the remaining days and
 * updates the trip's dates.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.model.DeleteInfo;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.RowOrderHelper;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.DateUtils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.Date;
import java.util.List;

public class TripSortPlaceAdapter extends BaseAdapter implements
		DragSortListView.DropListener {

	private static int TYPE_SECTION = 0;

	private static final int TYPE_DRAG_ITEM = 1;

	Context mContext;

	BradaLorApplication mApplication;

	Trip mTrip;

	int mContentPaddingHorizontal;
	
	int mItemPaddingVertical;

	private LayoutInflater mInflater;

	public TripSortPlaceAdapter(Context context,
			BradaLorApplication application, Trip trip) {
		mContext = context;
		mApplication = application;
		mTrip = trip;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentPaddingHorizontal = context.getResources().getDimensionPixelSize(R.dimen.edit_trip_content_paddingHorizontal);
		mItemPaddingVertical = context.getResources().getDimensionPixelSize(R.dimen.edit_trip_sort_item_paddingVertical);
	}

	// searches upwards, starting just above the given position
	private TripDay getTripDay(int index) {
		// Returns null when no header lies above, e.g. for index 0.
		TripDay day = null;
		int i = index - 1;
		while (i >= 0) {
			Object obj = getItem(i);
			if (obj instanceof TripDay) {
				day = (TripDay) obj;
				break;
			}
			i--;
		}
		return day;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public void drop(int from, int to) {
		if (from != to) {
			TripDay fromDay = getTripDay(from);
			TripDay toDay = getTripDay(to);
			int fromDayIndex = getIndex(fromDay);
			int toDayIndex = getIndex(toDay);

			// Drop positions describe the list after the move. When moving down, the rows between
			// from and to shift up by one, so the target day is the nearest header at or above row
			// to, which getTripDay(to + 1) finds.
			if (from < to && toDayIndex >= fromDayIndex) {
				toDay = getTripDay(to + 1);
				toDayIndex = getIndex(toDay);
			}
			// The row offset below the header equals the node index, since node j of a day sits j
			// rows below its header.
			int toPosition = to - toDayIndex;
			// A target day below the source day has its header one row higher once the moved row
			// is gone, so the offset is one short. Example: in rows A, a1, a2, B, b1, dropping a1
			// at 3 gives day B at 3, and 3 - 3 + 1 = 1, landing between b0 and b1.
			if (fromDayIndex < toDayIndex) {
				toPosition++;
			}

			Node node = (Node) getItem(from);
			// The node leaves its source list now and joins the target list only at the end, so
			// reOrder sees the target list without it, even for a move within one day. The value
			// reOrder returns becomes the node's row order.
			fromDay.getCurrentNodeList().remove(node);
			List<Node> orderList = toDay.getCurrentNodeList();
			int v = RowOrderHelper.reOrder(mApplication.getDaoSession(),
					orderList, toPosition);
			node.setRowOrder(v);
			node.setTripDayId(toDay.getId());
			node.setUpdatedAt(DateUtils.currentSeconds());
			mApplication.getDaoSession().update(node);
			// A source day with no nodes, or with one node holding no notes, is deleted together
			// with that node; such a day has no node rows left to show.
			if (fromDay.getCurrentNodeList().size() == 0
					|| (fromDay.getCurrentNodeList().size() == 1 && fromDay
							.getCurrentNodeList().get(0).getCurrentNoteList()
							.size() <= 0)) {
				if (fromDay.getCurrentNodeList().size() == 1) {
					Node nnn = fromDay.getCurrentNodeList().get(0);
					mApplication.getDaoSession().delete(nnn);
					fromDay.getCurrentNodeList().remove(nnn);
					// Only a deleted row with a nonzero remote id also gets a DeleteInfo record
					// for the trip.
					if (nnn.getRemoteId() != null && nnn.getRemoteId() != 0) {
						DeleteInfo info = new DeleteInfo();
						info.setDeletedId(nnn.getRemoteId());
						info.setType("Node");
						info.setTripId(mTrip.getId());
						mApplication.getDaoSession().insert(info);
					}
				}
				mApplication.getDaoSession().delete(fromDay);
				mTrip.getCurrentTripDayList().remove(fromDay);
				if (fromDay.getRemoteId() != null
						&& fromDay.getRemoteId() != 0) {
					DeleteInfo info = new DeleteInfo();
					info.setDeletedId(fromDay.getRemoteId());
					info.setType("TripDay");
					info.setTripId(mTrip.getId());
					mApplication.getDaoSession().insert(info);
				}
				List<TripDay> tList = mTrip.getCurrentTripDayList();

				// Undated days take the next counter value. A dated day gets the counter plus its
				// distance in days from the first dated day, and is saved only if that changed.
				// Example: two undated days, then days X and X+3, give 1, 2, 2, 5.
				int offset = 0;
				Date initilizeDate = null;
				for (int i = 0; i < tList.size(); i++) {
					TripDay d = tList.get(i);
					if (i == 0)
						mTrip.setStartDate(d.getTripDate());
					if (d.getTripDate() == null) {
						offset++;
						d.setDay(offset);
						mApplication.getDaoSession().update(d);
					} else {
						if (initilizeDate == null) {
							initilizeDate = d.getTripDate();
						}
						int cDay = d.getDay().intValue();
						int cDay2 = offset + DateUtils.daysBetween(initilizeDate, d.getTripDate());
						if (cDay != cDay2) {
							d.setDay(cDay2);
							mApplication.getDaoSession().update(d);
						}
					}
				}

				// The end date comes from the last day and may be null if that day is undated; an
				// empty trip clears it.
				if (mTrip.getCurrentTripDayList().size() > 0) {
					mTrip.setEndDate(mTrip.getCurrentTripDayList()
							.get(mTrip.getCurrentTripDayList().size() - 1)
							.getTripDate());
				} else {
					mTrip.setEndDate(null);
				}
			}
			mTrip.setUpdatedAt(DateUtils.currentSeconds());
			mApplication.getDaoSession().update(mTrip);
			toDay.getCurrentNodeList().add(toPosition, node);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			List<TripDay> list = mTrip.getCurrentTripDayList();
			count = list.size();
			for (int i = 0; i < list.size(); i++) {
				// Each day adds one header row plus one row per node after its first. Example:
				// days with 3 nodes and 1 node give 2 + 2 + 0 = 4 rows.
				count += Math.max(0, list.get(i).getCurrentNodeList().size() - 1);
			}
		}
		return count;
	}

	/**
	 * A linear search through getItem, which itself walks the days, so each call costs time
	 * quadratic in the row count. Returns -1 when the object is not found.
	 */
	public int getIndex(Object obj) {
		int index = -1;
		int i = 0;
		int count = getCount();
		while (i < count) {
			if (obj.equals(getItem(i))) {
				index = i;
				break;
			}
			i++;
		}
		return index;
	}

	@Override
	public Object getItem(int position) {
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			List<TripDay> list = mTrip.getCurrentTripDayList();
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				if (index == position) {
					return list.get(i);
				}
				index++;
				List<Node> list2 = list.get(i).getCurrentNodeList();
				if (list2 != null) {
					for (int j = 1; j < list2.size(); j++) {
						if (index == position) {
							return list2.get(j);
						}
						index++;
					}
				}
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 for a day header and 1 for a node row, with the same numbering as getItem;
		// positions past the end return 1.
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			List<TripDay> list = mTrip.getCurrentTripDayList();
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				if (index == position) {
					return 0;
				}
				List<Node> list2 = list.get(i).getCurrentNodeList();
				if (list2 != null) {
					for (int j = 1; j < list2.size(); j++) {
						index++;
						if (index == position) {
							return 1;
						}
					}
				}
				index++;
			}
		}
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object obj = getItem(position);
		View view = convertView;
		if (obj instanceof Node) {
			Node node = (Node) obj;
			// convertView is never reused; each row is inflated without a parent, so the layout
			// params are set explicitly below.
			view = mInflater.inflate(
					R.layout.sort_node_list_item_handle, null);
			ImageView iconImg = (ImageView) view
					.findViewById(R.id.edit_trip_item_location_icon);
			TextView nameText = (TextView) view
					.findViewById(R.id.edit_trip_item_location_text);
			nameText.setText(node.getEntryName());
			iconImg.setImageResource(TripHelper.getNodeTypeIconRes64(
					node.getEntryType(), node.getAttractionType(),
					node.getUserEntry() == null ? false : node.getUserEntry()));
		} else if (obj instanceof TripDay) {
			TripDay day = (TripDay) obj;
			view = mInflater.inflate(
					R.layout.edit_trip_item_time, null);
			TextView dayText = (TextView) view
					.findViewById(R.id.edit_trip_item_time_day);
			TextView dateText = (TextView) view
					.findViewById(R.id.edit_trip_item_time_date);
			dayText.setText(String.format(
					mContext.getString(R.string.edit_trip_days), day.getDay()));
			dateText.setText(DateUtils.shortString(mContext,
					day.getTripDate()));
		}
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutParams);

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only node rows are enabled; day headers and positions past the last row return false.
		// The loop stops once the counter passes position, since that position must then be a
		// header.
		if (mTrip != null && mTrip.getCurrentTripDayList() != null) {
			List<TripDay> list = mTrip.getCurrentTripDayList();
			int index = 0;
			for (int i = 0; i < list.size(); i++) {
				List<Node> list2 = list.get(i).getCurrentNodeList();
				if (list2 != null) {
					for (int j = 1; j < list2.size(); j++) {
						index++;
						if (index == position) {
							return true;
						} else if(index > position) {
							return false;
						}
					}
				}
				index++;
			}
		}
		return false;
	}

}
