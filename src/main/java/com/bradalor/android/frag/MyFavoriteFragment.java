/*
 * Shows the user's favorites (attractions, trips, plans and articles) in a pull-to-refresh list,
 * loaded page by page through BradaLorClient.getFavorites, with the first page also kept in a text
 * cache. onViewCreated posts an initial page-1 load. Pulling down reloads page 1, and reaching the
 * last item while the footer shows loads the next page. A long press keeps the item in mCurrentPoi
 * and opens a confirmation dialog; its positive button sends BradaLorClient.favorite and then
 * removes the item from the adapter and the cache. A receiver registered in onCreate and
 * unregistered in onDestroy adds or removes items when a favorite broadcast arrives.
 */
package com.bradalor.android.frag;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.ScrollView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.adapter.FavoriteAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.destination.PlanActivity;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Favorite;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 我喜欢的Fragment。
 * 
 */
public class MyFavoriteFragment extends PullToRefreshListFragment 
	implements OnItemLongClickListener, ISimpleDialogListener, ISimpleDialogCancelListener {
	
	/**
	 * Request code handed to the dialog through setTargetFragment, so onPositiveButtonClicked can
	 * recognise the delete confirmation.
	 */
	final int REQUEST_CODE_DELETE = 100;
	
	FavoriteAdapter mAdapter;
	
	/**
	 * The first page of results is saved under this file name, and it is read back when a
	 * first-page request fails.
	 */
	String mCacheFileName;
	FavoriteAttractionBroadcastReceiver mReceiver;
	
	BradaLorApplication mApplication;
	
	/**
	 * Item chosen by the last long press. The delete callbacks clear it only if it still refers to
	 * the same item, so a newer selection made while the request runs is kept.
	 */
	Favorite mCurrentPoi;
	
	boolean mIsRefreshMyFavorites = false;
	
	/**
	 * Next page to request, counted from 1. A successful load sets it to the loaded page plus one,
	 * so loading page 2 leaves it at 3.
	 */
	int mFavoritePage = 1;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) getActivity().getApplication();
		mCacheFileName = getString(R.string.cache_my_favorite_filename);
		// The receiver is registered on the host activity, which is why onDestroy unregisters it
		// from the same activity.
		mReceiver = new FavoriteAttractionBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bradalor.android.broadcast.favoriteAttraction");
		getActivity().registerReceiver(mReceiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mReceiver);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// List positions count header views, so subtracting them gives the adapter index: position
		// 1 with one header is item 0. Positions outside the adapter range are ignored.
		int location = position - getListView().getHeaderViewsCount();
		if (mAdapter != null && location >= 0 && location < mAdapter.getCount()) {
			Favorite poiItem = mAdapter.getItem(location);
			mCurrentPoi = poiItem;
			SimpleDialogFragment.createBuilder(getActivity(), getActivity().getSupportFragmentManager())
				.setTitle(R.string.app_name)
				.setMessage(R.string.user_home_delete_favorite_warning)
				.setPositiveButtonText(R.string.user_home_delete_favoriate)
				.setNegativeButtonText(R.string.cancel)
				.setTargetFragment(this, REQUEST_CODE_DELETE).show();
		}
		// Returning true consumes the long press even when no item matched.
		return true;
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		//nothing to do.
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		//delete.
		if (requestCode == REQUEST_CODE_DELETE && mCurrentPoi != null) {
			// Kept in a final local so the callbacks act on the item confirmed here, even if
			// mCurrentPoi changes before the response arrives.
			final Favorite poiItem = mCurrentPoi;
			// The current time is the key under which the request handle sits in requests until
			// one of the callbacks removes it.
			final Long reqkey = System.currentTimeMillis();
			RequestHandle request = BradaLorClient.favorite(String.valueOf(poiItem.getFavorableId()), poiItem.getFavorableType(), new JsonHttpResponseHandler(){
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					requests.remove(reqkey);
					if (poiItem == mCurrentPoi) {
						mCurrentPoi = null;
					}
					ResponseCallback.checkFailureReason(getActivity().getApplicationContext(), statusCode, throwable);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					requests.remove(reqkey);
					if (response != null) {
						try {
							// Only a response with a "result" field changes the list; other
							// responses, and JSON errors caught below, leave everything as it was.
							if (response.has("result")) {
								boolean result = response.getBoolean("result");
								if (result) {
									MobclickAgent.onEvent(getActivity().getApplicationContext(), "favorite_attraction");
								}
								
								// The item is removed whatever result says; result only decides
								// the analytics event and which way the count moves.
								mAdapter.removeItem(poiItem);
								mAdapter.notifyDataSetChanged();
								
								// The cache is brought into line by parsing the stored JSON, or
								// starting from an empty list when nothing is stored, removing the
								// item, and saving the list again.
								try {
									String cacheFileName = getString(R.string.cache_my_favorite_filename);
									String cachedJSON = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(cacheFileName);
									List<Favorite> favorites = null;
									if (!TextUtils.isEmpty(cachedJSON)) {
										favorites = GsonHelper.getGsonInstance().fromJson(cachedJSON, new TypeToken<List<Favorite>>(){}.getType());
									}
									
									if (favorites == null) {
										favorites = new ArrayList<Favorite>();
									}
									
									favorites.remove(poiItem);
									String jsonString = GsonHelper.getGsonInstance().toJson(favorites);
									CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(getString(R.string.cache_my_favorite_filename), jsonString);
								} catch (IOException e) {
									e.printStackTrace();
								}
								
								if (BradaLorApplication.getCurrentUser() != null) {
									int numberOfFavorites = BradaLorApplication.getCurrentUser().getPoiFavoritesCount();
									// A true result adds one and false subtracts one, and Math.max
									// stops the count going below zero: 0 with false stays 0.
									numberOfFavorites = result ? numberOfFavorites+1 : numberOfFavorites-1;
									BradaLorApplication.getCurrentUser().setPoiFavoritesCount(Math.max(0, numberOfFavorites));
									mApplication.updateToken();
								}
								
								if (poiItem == mCurrentPoi) {
									mCurrentPoi = null;
								}
							}
						} catch (JSONException e) {
						}
					}
				}
			});
			requests.put(reqkey, request);
		}
	}

	 @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView listView = getListView();
		// Only horizontal padding is set; top and bottom stay 0.
		int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		listView.setPadding(padding, 0, padding, 0);
		listView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDivider(getResources().getDrawable(R.drawable.divider));
		listView.setSelector(R.drawable.selector_bg_list_item_common);
		
		getPullToRefreshListView().setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down always restarts from page 1 and passes true, so failures can be
				// reported to the user.
				mFavoritePage = 1;
				refreshMyFavorite(true);
			}
		});
		
		getPullToRefreshListView().getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same header offset as the long press. The type comparison ignores case,
				// and a type other than the four below starts no activity.
				int location = position - getPullToRefreshListView().getRefreshableView().getHeaderViewsCount();
				if (location >= 0 && location < mAdapter.getCount()) {
					Intent intent = null;
					Favorite item = mAdapter.getItem(location);
					if ("Attraction".equalsIgnoreCase(item.getFavorableType())) {
						intent = new Intent(getActivity().getApplicationContext(), POIDetailActivity.class);
						intent.putExtra("id", item.getFavorableId());
						intent.putExtra("name", item.getName());
					} else if ("Trip".equalsIgnoreCase(item.getFavorableType())) {
						intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
						intent.putExtra("trip_id", item.getFavorableId());
						intent.putExtra("from_server", true);
						intent.putExtra("trip_name", item.getName());
					} else if ("Plan".equalsIgnoreCase(item.getFavorableType())) {
						intent = new Intent(getActivity().getApplicationContext(), PlanActivity.class);
						intent.putExtra("isFromUser", false);
						intent.putExtra("id", item.getFavorableId());
						intent.putExtra("name", item.getName());
					} else if ("Article".equalsIgnoreCase(item.getFavorableType())) {
						intent = new Intent(getActivity(), ArticleActivity.class);
						intent.putExtra("article_title", item.getName());
						intent.putExtra("article_id", item.getFavorableId());
					}
					
					if (intent != null) {
						startActivity(intent);
					}
				}
			}
			
		});
		
		getPullToRefreshListView().setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				if (isRefreshFooterShowing()) {
					// The footer shows only after a full page, so more data may follow.
					// Math.max(2, ...) keeps a scroll load from asking for page 1 again while the
					// counter is still 1.
					mFavoritePage = Math.max(2, mFavoritePage);
					refreshMyFavorite(true);
				}
			}
		});
		
		getPullToRefreshListView().getRefreshableView().setOnItemLongClickListener(this);
		
		// Posted so the first load runs after onViewCreated returns. It passes false because the
		// user did not ask for this load.
		mHandler.post(new Runnable() {
			public void run() {
				mFavoritePage = 1;
				refreshMyFavorite(false);
			}
		});
	}
	 
	 @Override
	public void onCancelled(int requestCode) {
	}
	 
	 /**
	  * Only used to post the initial load from onViewCreated.
	  */
	 Handler mHandler = new Handler();
	 
	 /**
	  * 刷新我喜欢的景点。
	  */
	private void refreshMyFavorite(boolean showToast) {
		// Only one favorites request runs at a time. Both callbacks clear the flag when they run.
		if (!mIsRefreshMyFavorites) {
			// Without a view there is no list to fill, so the call ends here and the flag stays
			// clear.
			if (getView() == null) {
				return;
			}
			mIsRefreshMyFavorites = true;
			
			final Long reqkey = System.currentTimeMillis();
			// The page is copied so the callbacks use the page this request asked for, even if
			// mFavoritePage changes meanwhile.
			final int page = mFavoritePage;
			RequestHandle request = BradaLorClient.getFavorites(
					mFavoritePage, new ResponseCallback<Favorite>(showToast? getActivity().getApplicationContext() : null) {
						@Override
						public void onFailure(int statusCode, Throwable throwable) {
							super.onFailure(statusCode, throwable);
							requests.remove(reqkey);
							mIsRefreshMyFavorites = false;
							// A response can arrive after the view is gone, so the UI is touched
							// only while getView() is non-null.
							if (getView() != null) {
								if (mAdapter == null) {
									mAdapter = new FavoriteAdapter(getActivity().getApplicationContext(), null);
									setListAdapter(mAdapter);
								}
								
								// When page 1 fails, the cached list is shown instead, with the
								// footer enabled if it holds at least 10 items. A failed later
								// page leaves the current contents and does not advance
								// mFavoritePage, so the same page is requested next time.
								boolean isFirstPage = page <= 1;
								if (isFirstPage) {
									String jsonString = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(mCacheFileName);
									if (!TextUtils.isEmpty(jsonString)) {
										List<Favorite> favorites = GsonHelper.getGsonInstance().fromJson(jsonString, new TypeToken<List<Favorite>>(){}.getType());
										mAdapter.setContents(favorites);
										showRefreshFooter(mAdapter.getCount() >= 10);
									}
								}
								mIsRefreshMyFavorites = false;
								getPullToRefreshListView().onRefreshComplete();
								setListShown(true);
							}
						}
						@Override
						public void onSuccess(JSONArray array, List<Favorite> datas) {
							super.onSuccess(array, datas);
							requests.remove(reqkey);
							mIsRefreshMyFavorites = false;
							if (getView() != null) {
								boolean isFirstPage = page <= 1;
								if (mAdapter == null) {
									mAdapter = new FavoriteAdapter(getActivity().getApplicationContext(), null);
									setListAdapter(mAdapter);
								}
								
								try {
									// Only page 1 is cached, so each successful first load
									// replaces the stored list.
									if (isFirstPage) {
										String jsonString = GsonHelper.getGsonInstance().toJson(datas);
										CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(mCacheFileName, jsonString);
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								// Page 1 replaces the contents, and later pages are appended.
								if (page <= 1) {
									mAdapter.setContents(datas);
								} else {
									mAdapter.addAll(datas);
								}
								// A page of 10 or more items may have more after it, so the footer
								// stays on for the next scroll load. A shorter page, or an empty
								// list, hides it.
								showRefreshFooter(datas.size() >= 10 && mAdapter.getCount() != 0);
								mAdapter.notifyDataSetChanged();
								getPullToRefreshListView().onRefreshComplete();
								setListShown(true);
								mFavoritePage = page + 1;
							}
						}
					});
			requests.put(reqkey, request);
		}
	}
	
	 
	/**
	 * Keeps the list in step with favorite changes broadcast elsewhere. When user_like is true the
	 * item is inserted at the top, otherwise it is removed, and a missing flag counts as false.
	 * The broadcast is ignored before the adapter exists or when it carries no favorite extra.
	 */
	class FavoriteAttractionBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.bradalor.android.broadcast.favoriteAttraction".equals(action)) {
				boolean userFavorite = intent.getBooleanExtra("user_like", false);
				if (mAdapter != null && intent.hasExtra("favorite")) {
					Favorite favorite = intent.getParcelableExtra("favorite");
					if (userFavorite) {
						mAdapter.addItem(0, favorite);
					} else {
						mAdapter.removeItem(favorite);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
