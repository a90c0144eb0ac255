/*
 * Shows a paged, pull-to-refresh list of destination articles and opens the tapped one in
 * ArticleActivity. Each load goes through requestData, which runs one request at a time behind the
 * refreshing flag and asks for currentPage. Its callback replaces the list for page 1, appends
 * later pages and then advances the page. A pull refresh resets to page 1, and reaching the last
 * row fetches the next page. When no destination is set, page 1 is cached as JSON. That cache is
 * the fallback when a request fails, and it also drives the one-time new-article report to the
 * host.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.ArticleListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.DestinationArticle;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;

public class ArticleListFragment extends PullToRefreshListFragment implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Read from the "destination_id" argument; 0 when absent. Any value <= 0 makes the first page
	 * cacheable and lets it fall back to the cache.
	 */
	long desinationId = 0l;
	PullToRefreshListView pullToRefreshListView;
	ArticleListAdapter mAdapter;
	/**
	 * One-based page sent to the server. It is reset to 1 on pull refresh and incremented only
	 * after a successful response.
	 */
	int currentPage = 1;
	/**
	 * True while a request is in flight. Every callback path sets it back to false, or no further
	 * page could ever load.
	 */
	boolean refreshing = false;
	OnNewArticleListener mListener;
	/**
	 * Cleared after the first successful non-empty response that reaches a listener, so the host
	 * hears about new articles at most once per fragment instance.
	 */
	boolean checkIfHasNewArticle = true;

	public interface OnNewArticleListener {
		void onNewArticle(boolean has);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stays null when the host does not implement the interface, which skips the new-article
		// check.
		if (activity instanceof OnNewArticleListener) {
			mListener = (OnNewArticleListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built in onCreate with no contents so it outlives view recreation; onViewCreated
		// reattaches it and loads only when it is empty.
		mAdapter = new ArticleListAdapter(getActivity()
				.getApplicationContext(), null);
		Bundle args = getArguments();
		if (args != null) {
			this.desinationId = args.getLong("destination_id", 0l);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pullToRefreshListView = getPullToRefreshListView();
		pullToRefreshListView.setOnItemClickListener(this);
		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.getRefreshableView().setAdapter(mAdapter);

		ListView listView = pullToRefreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(getResources().getDimensionPixelSize(
				R.dimen.default_list_spacing_small));

		listView.setSelector(android.R.color.transparent);
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setFooterDividersEnabled(false);

		pullToRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
						// The footer doubles as the "more pages" marker, so the next page is
						// fetched only while it is shown and no other request is running.
						if (isRefreshFooterShowing() && !refreshing) {
							requestData(true);
						}
					}
				});

		if (mAdapter == null || mAdapter.getCount() == 0) {
			// Posted rather than called directly, so the first load runs on a later pass of the
			// message loop, after view setup completes.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The flag is true only when a destination id is set; requestData then hands
					// the Application to the callback.
					requestData(desinationId != 0);
				}
			});
		}
	}

	/**
	 * Created when the fragment is constructed, so it posts to that thread's looper.
	 */
	Handler mHandler = new Handler();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int headerViews = getListView().getHeaderViewsCount();
		// Header rows shift adapter positions. With one header, position 3 maps to item 2; header
		// and footer positions fall outside the range and are ignored.
		if (position >= headerViews
				&& position < headerViews + mAdapter.getCount()) {
			DestinationArticle item = mAdapter
					.getItem(position - headerViews);
			Intent intent = new Intent(getActivity(), ArticleActivity.class);
			intent.putExtra("article_title",
					item.getName());
			intent.putExtra("article_id", item.getId());
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!refreshing) {
			// Only reset when idle, so a pull during a running load does not disturb its page
			// number.
			currentPage = 1;
			requestData(true);
		}
	}

	/**
	 * The parameter shadows the field of the same name and only decides whether the callback
	 * receives the Application (otherwise null). The field is the in-flight guard.
	 */
	private void requestData(boolean refreshing) {
		if (!this.refreshing) {
			this.refreshing = true;
			Application application = null;
			if (refreshing) {
				application = getActivity().getApplication();
			}
			// Timestamp used as the key for this request's handle in requests; both callbacks
			// remove that key.
			final Long reqkey = System.currentTimeMillis();
			RequestHandle handle = BradaLorClient.getDestinationArticles(
					desinationId, currentPage,
					new ResponseCallback<DestinationArticle>(application) {

						@Override
						public void onFailure(int statusCode, Throwable e) {
							super.onFailure(statusCode, e);
							requests.remove(reqkey);
							// The response can arrive after the view is destroyed; only the guard
							// is cleared then, so no views are touched.
							if (pullToRefreshListView == null || getView() == null) {
								ArticleListFragment.this.refreshing = false;
								return;
							}
							// On a failed first page of the general list, cached JSON is shown
							// when present; otherwise the adapter keeps what it had.
							if (currentPage <= 1 && desinationId <= 0) {
								String json = CacheManager.getInstance(
										getActivity().getApplicationContext())
										.getTextualCache(
												getString(R.string.cache_articles_list_filename));
								List<DestinationArticle> list = null;
								if (!TextUtils.isEmpty(json)) {
									list = GsonHelper.getGsonInstance().<List<DestinationArticle>>fromJson(
											json,
											new TypeToken<List<DestinationArticle>>() {
											}.getType());
								}
								if (list != null && list.size() > 0) {
									mAdapter.setContents(list);
									mAdapter.notifyDataSetChanged();
									// Footer shown only for more than five cached items: 6 shows
									// it, 5 hides it.
									showRefreshFooter(list.size() > 5 ? true
											: false);
								}
							}
							pullToRefreshListView.onRefreshComplete();
							setListShown(true);
							ArticleListFragment.this.refreshing = false;
						}

						@Override
						public void onSuccess(JSONArray jsonArray,
								List<DestinationArticle> newDestinationArticles) {
							super.onSuccess(jsonArray, newDestinationArticles);
							requests.remove(reqkey);
							if (pullToRefreshListView == null || getView() == null) {
								ArticleListFragment.this.refreshing = false;
								return;
							}
							if (checkIfHasNewArticle && mListener != null
									&& newDestinationArticles != null
									&& newDestinationArticles.size() > 0) {
								// The cache is read here before it is overwritten below, so the
								// comparison is against the previous response.
								String json = CacheManager.getInstance(
										getActivity().getApplicationContext())
										.getTextualCache(
												getString(R.string.cache_articles_list_filename));
								List<DestinationArticle> list = null;
								boolean hasNewArticle = true;
								if (!TextUtils.isEmpty(json)) {
									list = GsonHelper.getGsonInstance().<List<DestinationArticle>>fromJson(
											json,
											new TypeToken<List<DestinationArticle>>() {
											}.getType());
								}
								if (list != null && list.size() > 0) {
									DestinationArticle newArticle = newDestinationArticles
											.get(0);
									DestinationArticle cacheArticle = list.get(0);
									// Only the first items are compared, by updatedAt. An empty or
									// missing cache leaves hasNewArticle true.
									hasNewArticle = newArticle.getUpdatedAt() > cacheArticle
											.getUpdatedAt();
								}
								mListener.onNewArticle(hasNewArticle);
								checkIfHasNewArticle = false;
							}
							// Only the first page of the general list is cached. Save failures are
							// printed and do not stop the list update.
							if (currentPage <= 1 &&  desinationId <= 0) {
								try {
									CacheManager
											.getInstance(
													getActivity()
															.getApplicationContext())
											.saveTextualCache(
													getString(R.string.cache_articles_list_filename),
													GsonHelper.getGsonInstance()
															.toJson(newDestinationArticles));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							// Page 1 replaces the contents, whether from the initial load or a
							// pull refresh; later pages append.
							if (currentPage <= 1) {
								mAdapter.setContents(newDestinationArticles);
							} else {
								mAdapter.addAll(newDestinationArticles);
							}
							mAdapter.notifyDataSetChanged();
							// A page of fewer than five items is treated as the last. For example,
							// 4 items hide the footer and 5 keep it.
							if (newDestinationArticles.size() < 5
									|| mAdapter.getCount() == 0) {
								showRefreshFooter(false);
							} else {
								showRefreshFooter(true);
							}
							// Advanced after the page is applied, so the next scroll asks for the
							// following page.
							currentPage++;
							pullToRefreshListView.onRefreshComplete();
							setListShown(true);
							ArticleListFragment.this.refreshing = false;
						}

					});
			// The handle is stored after the call returns under the same key the callbacks remove.
			requests.put(reqkey, handle);
		}
	}

	boolean endFooterShowing = false;
	View endFooter;

}
