/*
 * Shows a pull-to-refresh list of the trips that belong to the topic given by the "album_id"
 * intent extra. onCreate sets up the fragment's list, installs an empty adapter, turns on the
 * refresh indicator and calls refreshContents, and pulling down calls it again. A successful list
 * response goes through updateAdapter, and every outcome ends the refresh indicator. Tapping a
 * trip opens TripVerticalTrainFlowActivity for that trip.
 */
package com.bradalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.adapter.TripListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Trip;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TripListInTopicActivity extends BaseBackActivity implements PullToRefreshBase.OnRefreshListener<ListView>{
	String albumId;
    PullToRefreshListFragment mPullToRefreshFragment;
    PullToRefreshListView mPullToRefreshListView;
    TripListAdapter mAdapter;
	/**
	 * addToExist picks between appending to and replacing the adapter contents; both callers in
	 * this class pass false, so each load replaces the list.
	 */
	private void refreshContents(final boolean addToExist) {
		// The page argument is always 1, so only the first page of the topic is ever requested.
		BradaLorClient.getTripsInTopic(1, albumId, new ResponseCallback<Trip>(
				getApplicationContext()) {
			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				super.onFailure(statusCode, throwable);
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshFragment.setListShown(true);
			}

			@Override
			public void onSuccess(JSONArray response, List<Trip> trips) {
				super.onSuccess(response, trips);
				updateAdapter(trips, addToExist);
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshFragment.setListShown(true);
			}

			// A single-object response only stops the refresh indicator; the adapter is left
			// unchanged.
			@Override
			public void onSuccess(JSONObject response, Trip model) {
				super.onSuccess(response, model);
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trip_list_in_topic);
        albumId = getIntent().getStringExtra("album_id");
        mPullToRefreshFragment = (PullToRefreshListFragment)getSupportFragmentManager().findFragmentById(R.id.trip_list_in_topic_frag);
        mPullToRefreshListView = mPullToRefreshFragment.getPullToRefreshListView();
        mPullToRefreshListView.setOnRefreshListener(this);
        ListView listView = mPullToRefreshListView.getRefreshableView();
        listView.setDivider(null);
    	listView.setDividerHeight(this.getResources()
				.getDimensionPixelSize(R.dimen.default_list_spacing_small));
		listView.setSelector(android.R.color.transparent);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while a refresh runs, because the adapter contents may be
				// replaced underneath the tap.
				if (mPullToRefreshListView.isRefreshing()) {
					return;
				}
				// Converts the list-view position to an adapter index; with one header view,
				// tapped row 1 becomes item 0.
				position -= mPullToRefreshListView.getRefreshableView()
						.getHeaderViewsCount();
				Trip trip = (Trip) mAdapter.getItem(position);
				Intent intent = new Intent(TripListInTopicActivity.this,TripVerticalTrainFlowActivity.class);
				String tripName = trip.getName();
				// Trips in a series get their 1-based series position appended, so serial position
				// 2 turns "Name" into "Name(3)".
				if (trip.getSerialId() != null && trip.getSerialId() > 0) {
					tripName += String.format("(%d)",
								trip.getSerialPosition() + 1);
				}
				intent.putExtra("trip_id", trip.getRemoteId());
				intent.putExtra("from_server", true);
				intent.putExtra("cover_uri", trip.getFrontCoverPhotoUrl());
				intent.putExtra("trip_name", tripName);
				startActivity(intent);
			}
		});
        // The adapter exists before the first response, so updateAdapter normally takes its else
        // branch.
        mAdapter = new TripListAdapter(this, true);
        mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
        mPullToRefreshListView.setRefreshing(true);
        refreshContents(false);
    }
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshContents(false);
	}
    @Override
    protected void onResume() {
    	super.onResume();
    }

	/**
	 * This creates an adapter only when none exists; otherwise it appends or replaces the rows and
	 * then notifies the list so it redraws.
	 */
	public void updateAdapter(List<Trip> trips, boolean addToExists) {
		if (mAdapter == null) {
			mAdapter = new TripListAdapter(this, trips);
			mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
		} else {
			if (addToExists) {
				mAdapter.addAll(trips);
			} else {
				mAdapter.setContents(trips);
			}
			mAdapter.notifyDataSetChanged();
		}
	}
}
