/*
 * Lists downloaded trips from the download agent, in a list with pull to refresh turned off. A tap
 * opens the trip in TripVerticalTrainFlowActivity. A long press stores the trip's remote id on the
 * agent and asks for confirmation in a dialog with request code 100. The list is loaded once in
 * onViewCreated and reloaded only on onDownloadDeleted, using the adapter, context and listener
 * registration set up there, so those callbacks depend on onViewCreated having run first.
 */
package com.bradalor.android.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.bradalor.android.R;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.adapter.OfflineTripListAdapter;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.model.IDownLoadEventListener;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.util.ArrayList;

public class MyOfflineTripsFragment extends PullToRefreshListFragment implements OnItemLongClickListener, IDownLoadEventListener {
	
	View footerView;
	OfflineTripListAdapter adapter;
	private Context mContext;
	
	private void getOfflineTripsDataFromDB(){
		// Skipped while the download service is not connected; the adapter then keeps what it had.
		if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
			ArrayList<Trip> list = CYJDownloadAgent.getInstance().getFileDownloadManager().geTripDownloadList();
			// setContents swaps in the whole fresh list.
			adapter.setContents(list);
			adapter.notifyDataSetChanged();
			getPullToRefreshListView().onRefreshComplete();
		}
	}
	
	@Override
    public boolean onContextItemSelected(MenuItem item) {
        super.onContextItemSelected(item);
        // Returns false, so no context item counts as handled here.
        return false;
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDownloadDeleted(long catalogId) {
		getOfflineTripsDataFromDB();
		
	}
	@Override
	public void onDownloadFailed(long catalogId) {
		
	}
	
	@Override
	public void onDownloadPaused(long catalogId) {
		
	}
	@Override
	public void onDownloadPending(long catalogId) {
		
	}
	@Override
	public void onDownloadProcessing(long catalogId, int v) {
		
	}
	@Override
	public void onDownloadStart(long catalogId) {
		
	}
	@Override
	public void onDownloadSuccess(long catalogId) {
		
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Turns a list position into an adapter index by removing the header rows. Example: with
		// one header, position 3 is item 2. A tap on the footer gives an index at or past getCount
		// and is ignored.
		position = position - getPullToRefreshListView().getRefreshableView().getHeaderViewsCount();
		if (position >= 0 && position < adapter.getCount()) {
			Trip trip = (Trip) adapter.getItem(position);
			
			// The id is stored on the agent before the dialog appears. This class does nothing
			// with the dialog's answer, and the list changes only when onDownloadDeleted fires.
			CYJDownloadAgent.getInstance().setDeleteID(trip.getRemoteId());
			SimpleDialogFragment.createBuilder(mContext, getFragmentManager())
					.setTitle(R.string.app_name)
					.setMessage(R.string.offline_trip_content)
					.setPositiveButtonText(R.string.delete)
					.setNegativeButtonText(R.string.cancel)
					.setRequestCode(100)
					.show();
			
		}
		// Returns true in every case, consuming the long press so the context menu registered on
		// the list does not open for it.
		return true;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Kept for the dialog builder in onItemLongClick.
		mContext = getActivity();
		footerView = new View(mContext);
		// A plain spacer whose height is the poi_name_padding dimension, giving the list bottom
		// padding.
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.poi_name_padding)));
		ListView lView = getListView();
		lView.setDivider(null);
		lView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
		getPullToRefreshListView().setPullToRefreshEnabled(false);
		// Added before setAdapter below, the order older ListView versions require for footers.
		getPullToRefreshListView().getRefreshableView().addFooterView(footerView);
		lView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
		registerForContextMenu(lView);
		getPullToRefreshListView().getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same header offset as in onItemLongClick.
				position = position - getPullToRefreshListView().getRefreshableView().getHeaderViewsCount();
				if (position >= 0 && position < adapter.getCount()) {
					Trip trip = (Trip) adapter.getItem(position);
					
					Intent intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
					String tripName = trip.getName();
					// Trips in a series get their 1-based place appended to the title. Example:
					// serial position 0 turns a trip named "Lake" into "Lake(1)". A null or
					// non-positive serial id leaves the name alone.
					if (trip.getSerialId() != null && trip.getSerialId() > 0L) {
						tripName = tripName + String.format("(%d)", trip.getSerialPosition() + 1);
					}
					intent.putExtra("trip_id", trip.getRemoteId());
					intent.putExtra("from_server", true);
					intent.putExtra("cover_uri", trip.getFrontCoverPhotoUrl());
					intent.putExtra("trip_name", tripName);
					startActivity(intent);
				
					
				}
				
				
			}
		});
		// Long presses go to onItemLongClick on this fragment.
		getPullToRefreshListView().getRefreshableView().setOnItemLongClickListener(MyOfflineTripsFragment.this);
		
		adapter = new OfflineTripListAdapter(getActivity(), true);
		lView.setAdapter(adapter);
		setListShown(true);
		// Registered after the adapter is built, so onDownloadDeleted can reload into it.
		CYJDownloadAgent.getInstance().addListener(this);
		getOfflineTripsDataFromDB();
	}
}
