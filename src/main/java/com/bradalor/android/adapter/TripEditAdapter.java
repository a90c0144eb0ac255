/*
 * Flattens a trip into one list for editing. Each day becomes a row that also shows the day's
 * first node, and each remaining node gets its own row after it. setTrip builds mItems in this
 * order. getView chooses a YouJiTripDayView or a YouJiNodeView from the item's class and gives
 * both the list view as their drag parent. Clicks and long clicks on node titles, and clicks on
 * note grid cells, go to the OperationListener along with the day, the node and whether the node
 * is the one shown inside the day view.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.customview.youji.YouJiDraggableListView;
import com.bradalor.android.customview.youji.YouJiNodeView;
import com.bradalor.android.customview.youji.YouJiTripDayView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.draggablegridview.customview.DraggableGridView;

import java.util.ArrayList;
import java.util.List;

public class TripEditAdapter extends BaseAdapter {
	
	/**
	 * isDefault is true when the node is the first one of its day, the one shown inside the day
	 * view.
	 */
	public interface OperationListener {
		public void onNodeTitleLongClick(View v, TripDay day, Node node, boolean isDefault);
		public void onNodeTitleClick(View v, TripDay day, Node node, boolean isDefault);
		public void onGridNoteItemClick(View v, int position, Note note);
	}
	
	Context mContext;
	BradaLorApplication mApplication;
	LayoutInflater mInflater;
	Trip mTrip;
	/**
	 * Holds TripDay and Node objects in display order.
	 */
	List<Object> mItems;
	
	OperationListener operationListener;
	
	YouJiDraggableListView mListView;
	
	/**
	 * View type values must lie between 0 and getViewTypeCount() minus 1, so they are 0 and 1
	 * here.
	 */
	private final static int VIEW_TYPE_NODE = 1;
	private final static int VIEW_TYPE_TIME = 0;
	
	public TripEditAdapter(Context context, BradaLorApplication application, Trip trip, YouJiDraggableListView listView) {
		mContext = context;
		mApplication = application;
		mItems = new ArrayList<Object>();
		mListView = listView;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setTrip(trip);
	}
	
	/**
	 * True when there is no item list or when position is at or past the last index; with 4 items,
	 * position 3 gives true and position 2 gives false.
	 */
	private boolean isLastTripItem(int position) {
		return mItems == null ? true : position < (mItems.size() - 1 ) ? false : true;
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
	
	@Override
	public int getItemViewType(int position) {
		// Days use the day view, and every other item uses the node view.
		return (getItem(position) instanceof TripDay) ? VIEW_TYPE_TIME : VIEW_TYPE_NODE;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Object item = getItem(position);
		
		switch (getItemViewType(position)) {
		case VIEW_TYPE_TIME:
			if (convertView == null) {
				convertView = new YouJiTripDayView(mContext);
			}
			
			final YouJiTripDayView timeView = (YouJiTripDayView) convertView;
			timeView.setApplication(mApplication);
			timeView.setDragParent(mListView);
			
			final TripDay curDay = (TripDay) item;
			// Stays null for a day with no nodes, and that null is then passed to the title click
			// callback.
			Node firstNode = null;
			if (curDay.getCurrentNodeList() != null && curDay.getCurrentNodeList().size() > 0) {
				firstNode = curDay.getCurrentNodeList().get(0);
			}
			
			if (item instanceof TripDay) {
				timeView.setTripDay(mTrip, curDay);
			}
			
			if (operationListener != null) {
				// Copied into a final local so the anonymous listener can capture it.
				final Node node = firstNode;
				timeView.getDefaultYoujiNodeView().getNodeTitleView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						operationListener.onNodeTitleClick(v, curDay, node, true);
					}
				});
				
				timeView.getDefaultYoujiNodeView().getNodeContentView().setOnItemClickListener(new DraggableGridView.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// The note is read at click time by grid position, so it reflects the
						// grid's current order after any dragging.
						Note note = timeView.getDefaultYoujiNodeView().getNodeContentView().getNote(position);
						operationListener.onGridNoteItemClick(view, position, note);
					}
				});
			}
			break;
		case VIEW_TYPE_NODE:
			if (convertView == null) {
				convertView = new YouJiNodeView(mContext);
			}
			
			if (item instanceof Node) {
				final Node node = (Node) item;
				// The owning day is found from the trip and used for the divider and the
				// callbacks.
				final TripDay day = TripHelper.getTripDayOfNode(mTrip, node);
				final YouJiNodeView nodeView = (YouJiNodeView) convertView;
				nodeView.setApplication(mApplication);
				nodeView.setIsDefaultNode(false);
				nodeView.setNode(mTrip, node);
				nodeView.setDragParent(mListView);
				// The divider is hidden for the last node of its day; with nodes [n1, n2, n3], n3
				// has index 2, which equals size minus 1, so it gets no divider.
				nodeView.setContentDividerVisibility(day.getCurrentNodeList().indexOf(node) != (day.getCurrentNodeList().size() - 1));
				
				if (operationListener != null) {
					nodeView.getNodeContentView().setOnItemClickListener(new DraggableGridView.OnItemClickListener() {
						@Override
						public void onItemClick(View view, int position) {
							Note note = nodeView.getNodeContentView().getNote(position);
							operationListener.onGridNoteItemClick(view, position, note);
						}
					});
					nodeView.getNodeTitleView().setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							operationListener.onNodeTitleLongClick(v, day, node, false);
							// Returning true consumes the long click, so the title's click
							// listener does not fire as well.
							return true;
						}
					});
					nodeView.getNodeTitleView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							operationListener.onNodeTitleClick(v, day, node, false);
						}
					});
					
				}
			}
			break;

		default:
			break;
		}
		return convertView;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the two view type constants so the list recycles day views and node views
		// separately.
		return 2;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	public void setOperationListener(OperationListener operationListener) {
		this.operationListener = operationListener;
	}
	
	/**
	 * Rebuilds the flat list without notifying the list view; redrawing needs
	 * notifyDataSetChanged.
	 */
	public void setTrip(Trip trip) {
		mTrip = trip;
		// Cleared first so items from the previous trip do not remain, and a null trip leaves the
		// list empty.
		mItems.clear();
		if (mTrip != null) {
			for (int i = 0; i < mTrip.getCurrentTripDayList().size(); i++) {
				TripDay day = mTrip.getCurrentTripDayList().get(i);
				mItems.add(day);
				// the first node of a day is shown inside the day view itself
				for (int j = 1; j < day.getCurrentNodeList().size(); j++) {
					Node node = day.getCurrentNodeList().get(j);
					mItems.add(node);
				}
			}
		}
	}

}
