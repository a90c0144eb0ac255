/*
 * Shows a paged list of points of interest for the destination id in the arguments and opens
 * POIDetailActivity for a tapped item. loadData requests one page through BradaLorClient; page 1
 * replaces the adapter contents and ends the pull indicator, while later pages are appended.
 * Scrolling to the end raises pageIndex and loads the next page, and a pull goes back to page 1.
 * isLoading and hasMore gate both paths, so only one request runs at a time and paging stops after
 * an empty page. Each request handle is kept in requests under its start time until its callback
 * runs.
 */
package com.bradalor.android.destination.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.destination.adapter.DestinationPOIAdapter;
import com.bradalor.android.model.DestinationPOIItem;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DestinationPOIListFragment extends PullToRefreshListFragment {

	/**
	 * Read only by the click handler, which maps 0, 1 and 2 to attraction, restaurant and
	 * activity.
	 */
	int type;
	/**
	 * 1-based page to request next; changed by scrolling, refreshing and failures.
	 */
	int pageIndex = 1;
	DestinationPOIAdapter adapter;
	String poiType;

	/**
	 * listFooterView is the footer row; footerContent is its loading area, shown only while a
	 * later page loads.
	 */
	View footerContent;
	View listFooterView;
	boolean isLoading = false;
	boolean hasMore = true;

	/**
	 * In-flight requests keyed by start time in milliseconds; each callback removes its own key.
	 */
	protected Map<Long, RequestHandle> requests = new HashMap<Long, RequestHandle>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = this.getArguments().getInt("type");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listFooterView = inflater.inflate(R.layout.pull_to_refresh_footer, null);
		footerContent = listFooterView.findViewById(R.id.pull_to_refresh_more_content);
		return super.onCreateView(inflater, container, savedInstanceState);
	};

	private void cancelLoadingView() {
		if (getPullToRefreshListView() != null) {
			getPullToRefreshListView().onRefreshComplete();
		}
	}

	private void showListView() {
		this.setListShown(true);
	}

	public void loadData() {

		isLoading = true;
		long destinationId = this.getArguments().getLong("id");

		// Bundle.getLong gives 0 when the id is missing, and no request is sent in that case.
		if (destinationId == 0) {
			return;
		}

		// For id 42 and page 3 the path is "destinations/attractions/42.json?page=3"; type is not
		// part of it.
		StringBuffer builder = new StringBuffer("destinations/");
		builder.append("attractions");
		builder.append("/" + destinationId + ".json");
		builder.append("?page=" + pageIndex);
		final Long reqkey = System.currentTimeMillis();
		RequestHandle req = BradaLorClient.getDestinationAllPOI(new ResponseCallback<DestinationPOIItem>(getActivity()
				.getApplicationContext()) {

			@Override
			public void onFailure(int statusCode, Throwable error) {
				requests.remove(reqkey);
				if (getView() == null) {
					return;
				}

				if (getPullToRefreshListView() == null) {
					return;
				}

				// Page 1 comes from a pull or the first load, so its indicator ends; later pages
				// only hide the footer spinner.
				if (pageIndex == 1) {
					getPullToRefreshListView().onRefreshComplete();
				} else {
					if (footerContent.getVisibility() != View.GONE) {
						footerContent.setVisibility(View.GONE);
					}
				}
				// Undoes the scroll listener's increment so the same page is asked for again: a
				// failed page 3 leaves pageIndex at 2, and the next scroll to the end requests 3.
				if (pageIndex > 1) {
					pageIndex--;
				}

				cancelLoadingView();
				Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
				isLoading = false;
			}

			@Override
			public void onSuccess(JSONArray jsonArray, List<DestinationPOIItem> obj) {
				super.onSuccess(jsonArray, obj);
				requests.remove(reqkey);
				if (getView() == null) {
					return;
				}

				if (getPullToRefreshListView() == null) {
					return;
				}

				// The adapter is created on the first successful response and kept afterwards, so
				// onViewCreated can reattach it when the view is rebuilt.
				if (adapter == null) {
					adapter = new DestinationPOIAdapter(getActivity(), null);
					adapter.setShowDisatcne(false);
					getPullToRefreshListView().setAdapter(adapter);
				}
				isLoading = false;
				if (footerContent.getVisibility() != View.GONE) {
					footerContent.setVisibility(View.GONE);
				}

				if (obj == null) {
					return;
				}

				// An empty page 1 shows an empty list, and an empty later page keeps the current
				// items; either way hasMore goes false and scrolling stops requesting pages.
				if (pageIndex == 1 && obj.size() == 0) {
					adapter.setContents(obj);
					showListView();
					hasMore = false;
					getPullToRefreshListView().onRefreshComplete();
				} else if (pageIndex > 1 && obj.size() == 0) {
					hasMore = false;
					getPullToRefreshListView().onRefreshComplete();
				} else {
					if (pageIndex == 1) {
						adapter.setContents(obj);
					} else {
						adapter.addAll(obj);
					}
					if (pageIndex == 1) {
						getPullToRefreshListView().onRefreshComplete();
					}
					showListView();
				}
			}
		}, builder.toString(), null);
		requests.put(reqkey, req);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = getListView();
		int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		listView.setPadding(padding, 0, padding, 0);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		listView.setSelector(R.drawable.selector_bg_list_item_common);
		// Added as a non-selectable footer; it stays attached while its content is shown or
		// hidden.
		getPullToRefreshListView().getRefreshableView().addFooterView(listFooterView, null, false);
		footerContent.setVisibility(View.GONE);

		getPullToRefreshListView().setOnRefreshListener(refreshListener);
		this.getPullToRefreshListView().setOnScrollListener(scrollListener);
		this.getPullToRefreshListView().setOnItemClickListener(listener);
		// Reattaches the adapter kept from an earlier view of this fragment.
		if (adapter != null) {
			getPullToRefreshListView().setAdapter(adapter);
		}
		this.loadData();
	}

	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Ignored while a request runs; otherwise paging restarts from page 1 with hasMore
			// reset.
			if (isLoading) {
				return;
			} else {
				pageIndex = 1;
				hasMore = true;
			}
			loadData();
		}
	};

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			if (isLoading || !hasMore) {
				return;
			}
			// Fires once the last row, footer included, is on screen; totalItemCount > 0 keeps an
			// empty layout from paging.
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
				if (footerContent.getVisibility() != View.VISIBLE) {
					footerContent.setVisibility(View.VISIBLE);
				}
				pageIndex++;
				loadData();
			}
		}
	};

	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions count the ListView's header rows, so those are subtracted: with one
			// header, position 3 is adapter item 2. Results outside the adapter's range, such as
			// the footer, are ignored.
			int new_position = position - getPullToRefreshListView().getRefreshableView().getHeaderViewsCount();

			if (new_position >= 0 && new_position < adapter.getCount()) {
				DestinationPOIItem data = adapter.getItem(new_position);
				Intent intent = new Intent(getActivity().getApplicationContext(), POIDetailActivity.class);
				intent.putExtra("id", data.getId());
				intent.putExtra("name", data.getName());
				// Any other type value sends no "type" extra.
				switch (type) {
				case 0:
					intent.putExtra("type", DestinationPOIItem.DestinationPOIType.Attraction.toString());
					break;
				case 1:
					intent.putExtra("type", DestinationPOIItem.DestinationPOIType.Restaurant.toString());
					break;
				case 2:
					intent.putExtra("type", DestinationPOIItem.DestinationPOIType.Activity.toString());
					break;
				}
				startActivity(intent);
			}

		}
	};

}
