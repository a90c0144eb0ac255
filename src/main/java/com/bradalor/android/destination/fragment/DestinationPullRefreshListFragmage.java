/*
 * Provides a reusable pull-to-refresh list. Its owner supplies the adapter, an optional header and
 * footer, item click and refresh listeners, and a load-more callback. onViewCreated attaches
 * these, then either shows the refresh indicator or turns pulling off when no refresh listener was
 * given. With paging on, scrolling to the end of a list longer than the screen raises pageIndex,
 * shows the footer spinner and calls onLoadMore. The owner then calls RefreshComplete once the
 * page is loaded, and setHasMore(false) when nothing more remains.
 */
package com.bradalor.android.destination.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.bradalor.android.R;
import com.handmark.pulltorefresh.extras.listfragment.PullToRefreshListFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

@SuppressLint("ValidFragment")
public class DestinationPullRefreshListFragmage extends PullToRefreshListFragment {

	View footerContentView;
	View footerView;
	int pageIndex = 1;
	boolean isLoading = false, hasDivider, isPaging = false;
	boolean hasMore;
	PullToRefreshListView listView;
	ListAdapter adapter;
	PullToRefreshBase.OnRefreshListener refreshListener;
	View headerView;
	AdapterView.OnItemClickListener itemClickListener;
	OnLoadMoreListener loadMoreListener;

	/**
	 * isPaging turns on scroll-driven paging, and onCreateView then replaces any footer passed
	 * here with the built-in loading footer; hasDivider picks a thin divider or none.
	 */
	public DestinationPullRefreshListFragmage(boolean isPaging, View headerView, View footerView,
			boolean hasDivider, AdapterView.OnItemClickListener itemClickListener,
			PullToRefreshBase.OnRefreshListener refreshListener) {
		this.isPaging = isPaging;
		this.headerView = headerView;
		this.hasDivider = hasDivider;
		this.footerView = footerView;
		this.itemClickListener = itemClickListener;
		this.refreshListener = refreshListener;
	}
	
	/**
	 * Android uses this constructor when it re-creates the fragment; all flags are then false and
	 * no views or listeners are set, so the list neither pages nor pulls.
	 */
	public DestinationPullRefreshListFragmage(){
		
	}

	/**
	 * Ends the pull indicator only when pageIndex is 1, so a refresh handler has to reset it
	 * through setPageIndex(1); it also clears isLoading and hides the paging spinner.
	 */
	public void RefreshComplete() {
		if (pageIndex == 1) {
			listView.onRefreshComplete();
		}
		isLoading = false;
		if (isPaging) {
			footerContentView.setVisibility(View.GONE);
		}
	}

	public int getPageIndex() {
		return pageIndex;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (isPaging) {
			footerView = inflater.inflate(R.layout.pull_to_refresh_footer, null);
			footerContentView = footerView.findViewById(R.id.pull_to_refresh_more_content);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	};
	
	@Override
	public void onDestroyView() {
		// Header removal is skipped when the list has no headers.
		if (listView.getRefreshableView().getHeaderViewsCount() > 0) {
			listView.getRefreshableView().removeHeaderView(headerView);
		}
		
		listView.getRefreshableView().removeFooterView(footerView);

		super.onDestroyView();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = getPullToRefreshListView();
		if (headerView != null) {
			listView.getRefreshableView().addHeaderView(headerView);
		}
		if (hasDivider) {
			// A fixed opaque colour, 2 px high.
			listView.getRefreshableView().setDivider(new ColorDrawable(0xFFDDDDDD));
			listView.getRefreshableView().setDividerHeight(2);
		} else {
			listView.getRefreshableView().setDivider(null);
		}

		if (isPaging) {
			hasMore = true;
			listView.getRefreshableView().addFooterView(footerView);
			footerContentView.setVisibility(View.GONE);
			listView.setOnScrollListener(scrollListener);
		} else {
			if (footerView != null) {
				listView.getRefreshableView().addFooterView(footerView);
			}
		}
		if (this.itemClickListener != null) {
			listView.setOnItemClickListener(this.itemClickListener);
		}
		if (this.refreshListener != null) {
			listView.setOnRefreshListener(this.refreshListener);
		}
		listView.getRefreshableView().setSelector(
				getResources().getDrawable(R.drawable.selector_transparent_btn_bg_with_focus));
		// setAdapter has to be called before this point for the list to get content; a later call
		// only updates the field.
		listView.setAdapter(adapter);
		// Without a refresh listener pulling is turned off; with one, the refresh indicator is
		// shown at once.
		if (this.refreshListener == null) {
			listView.setPullToRefreshEnabled(false);
		} else {
			setRefreshing();
		}
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// visibleItemCount < totalItemCount means a list that fits on screen never asks for
			// more.
			if (visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount == totalItemCount) {
				if (isLoading || !hasMore) {
					return;
				} else {
					footerContentView.setVisibility(View.VISIBLE);
					pageIndex++;

					// pageIndex advances even with no listener, but isLoading is set only when
					// there is one.
					if (loadMoreListener != null) {
						isLoading = true;
						loadMoreListener.onLoadMore();
					}
				}
			}
		}
	};

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setRefreshing() {
		listView.setRefreshing();
	}

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

}
