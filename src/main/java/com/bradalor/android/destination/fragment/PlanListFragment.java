/*
 * Loads the plans of one destination into a pull-to-refresh list: onViewCreated builds the adapter
 * and starts the first load, and each pull starts another unless one is already running. A
 * successful response replaces the whole list and ends the refresh spinner; a failure only ends
 * the spinner and shows a network error toast. The isloading flag is the only state shared between
 * the refresh listener and the request callbacks.
 */
package com.bradalor.android.destination.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.adapter.DestinationPlanListAdapter;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.offline.model.UrlKey;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

import org.json.JSONArray;

/**
 * The plans of the destination given by the "id" argument ("isRecommend": recommended plans), each
 * opening PlanActivity; pulling reloads the whole list.
 */
public class PlanListFragment extends PullToRefreshListFragment {

	DestinationPlanListAdapter adapter;
	/**
	 * Set before each request and cleared first thing in both callbacks, so pulls during a request
	 * are ignored and a failed or late response still lets the next pull load.
	 */
	boolean isloading = false;

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isloading) {
				loadData();
			}
		}
	};

	private void loadData() {
		isloading = true;
		String url = UrlKey.getDestinationPlanListUrlKey(getArguments().getLong("id"));
		BradaLorClient.getDestinationPlanList(new ResponseCallback<DestinationPlan>() {

			@Override
			public void onFailure(int statusCode, Throwable error) {
				isloading = false;
				// The response can arrive after the view is destroyed; without this check the list
				// and activity calls below would act on a view that is gone.
				if (getView() == null) {
					return;
				}
				getPullToRefreshListView().onRefreshComplete();
				setListShown(true);
				Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(JSONArray jsonArray, List<DestinationPlan> obj) {
				super.onSuccess(jsonArray, obj);
				isloading = false;
				if (getView() == null) {
					return;
				}
				// Clearing before adding makes each load a full replacement, so refreshing never
				// duplicates rows.
				adapter.clear();
				adapter.addAll(obj);
				getPullToRefreshListView().onRefreshComplete();
				setListShown(true);
			}
		}, url);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getListView().setDivider(null);
		getPullToRefreshListView().setOnRefreshListener(refreshListener);
		adapter = new DestinationPlanListAdapter(getActivity());
		adapter.setRecommend(getArguments().getBoolean("isRecommend"));
		getPullToRefreshListView().setAdapter(adapter);
		loadData();
	}
}
