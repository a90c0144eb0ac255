/*
 * Shows the destination list for the id in the arguments, fetched through BradaLorClient when the
 * view is created and again on each pull-to-refresh. onViewCreated wires the list, footer and
 * adapter, then loadData sends the request, and its callback replaces the adapter contents and
 * ends the refresh indicator. The isloading flag keeps a pull from starting a second request while
 * one is running. The first result is kept so callers can read it through getFirstOneItem.
 */
package com.bradalor.android.destination.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.DestinationListAdapter;
import com.bradalor.android.model.Destination;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.json.JSONArray;

public class DestinationListFragment extends PullToRefreshListFragment {

	View footerView;
	PullToRefreshListView listView;
	DestinationListAdapter adapter;
	/**
	 * Set by loadData and cleared by the callbacks; a pull while it is true is ignored.
	 */
	boolean isloading = false;
	/**
	 * First destination of the latest successful load; null until a load returns at least one
	 * entry.
	 */
	private Destination destinationItem;

	private void cancelLoadingView() {
		if (listView != null) {
			listView.onRefreshComplete();
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (isloading) {
				return;
			}
			loadData();
		}
	};

	private void loadData() {
		isloading = true;
		// For id 42 the request path is "destinations/42.json".
		long id = getArguments().getLong("id");
		String url = "destinations/" + id + ".json";
		BradaLorClient.getDestinationCountry(new ResponseCallback<Destination>() {

			@Override
			public void onFailure(int statusCode, Throwable error) {
				// The callback can arrive after the view is destroyed, so it stops before touching
				// any view.
				if (getView() == null) {
					return;
				}

				if (listView != null) {
					listView.onRefreshComplete();
				}

				cancelLoadingView();
				if (getActivity() != null) {
					Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG)
							.show();
					isloading = false;
				}
			}

			@Override
			public void onSuccess(JSONArray jsonArray, List<Destination> obj) {
				super.onSuccess(jsonArray, obj);
				if (getView() == null) {
					return;
				}

				// a single result is selected directly; several mean the first has child destinations
				if (obj.size() == 1) {
					adapter.setCurrentPosition(0);
				} else if (obj != null && obj.size() > 1) {
					obj.get(0).setHasChildDestination(true);
				}

				if (obj.size() > 0) {
					destinationItem = obj.get(0);
				}

				// Clearing before addAll makes each load replace the list rather than append to
				// it.
				adapter.clear();
				adapter.addAll(obj);
				
				try {
					// Ends the pull indicator and swaps the fragment's progress view for the list.
					listView.onRefreshComplete();
					setListShown(true);
				} catch (Exception e) {
				}
				
				isloading = false;
			}
		}, url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated here so onViewCreated can attach it; onDestroyView detaches it again.
		footerView = inflater.inflate(R.layout.act_list_footer_empty, null);
		return super.onCreateView(inflater, container, savedInstanceState);

	};

	@Override
	public void onDestroyView() {
		listView.getRefreshableView().removeFooterView(footerView);
		footerView = null;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = getPullToRefreshListView();
		listView.getRefreshableView().setDivider(null);
		listView.getRefreshableView().setDividerHeight(0);
		// The footer is added before setAdapter, which older ListView versions require.
		listView.getRefreshableView().addFooterView(footerView);
		listView.setOnRefreshListener(this.refreshListener);
		listView.getRefreshableView().setSelector(android.R.color.transparent);
		adapter = new DestinationListAdapter(getActivity(), listView.getRefreshableView());
		adapter.setDestinationListFragment(this);
		listView.setAdapter(adapter);
		// Shows the refresh indicator for the first load, which loadData then performs.
		listView.setRefreshing();
		loadData();

	}

	public Destination getFirstOneItem() {
		return destinationItem;
	}

	/**
	 * Returns -1 before the adapter exists, otherwise the adapter's locked destination id.
	 */
	public long getLockedDsetId() {
		if (adapter == null) {
			return -1L;
		} else {
			return adapter.getLockedDestId();
		}

	}

	public void invalidatedAdaper() {
		if (adapter != null) {
			adapter.unlockDestination();
		}
	}
}
