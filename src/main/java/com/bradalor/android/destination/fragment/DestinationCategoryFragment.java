/*
 * Shows destinations grouped by category in a pull-to-refresh list, and keeps a copy of the last
 * server reply on disk. When the view is made, refreshData uses that copy if it parses and is
 * under a day old; otherwise it calls loadData. A pull always calls loadData. A successful reply
 * is first compared with the previous copy to flag destinations with new ids, then saved, then
 * shown; a failed request falls back to the saved copy. New flags live in SharedPreferences until
 * the destination is tapped, and updateAdapter reads them back each time data is shown.
 */
package com.bradalor.android.destination.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.DestinationCountryActivity;
import com.bradalor.android.destination.adapter.DestinationCategoryAdapter;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.DestinationCategory;
import com.bradalor.android.utils.DateUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class DestinationCategoryFragment extends PullToRefreshListFragment {

	/**
	 * Built in onCreate and kept across view rebuilds; it is set as the list adapter in
	 * onViewCreated.
	 */
	DestinationCategoryAdapter mDestinationAdadpter;
	/**
	 * The category list last saved to or read from the cache file. checkNewDestination compares a
	 * fresh reply against it, so it must still hold the old list when that method runs.
	 */
	List<DestinationCategory> cacheResponse;

	PullToRefreshListView mCategoryListview;
	View footerView;
	private static final String KEY_LAST_CACHE_TIME = "last_cache_time";
	private static final String NAME_CACHE_TIME = "cache_time";
	/**
	 * Opened in onCreate from the private "cache_time" file. It holds the last save time in
	 * seconds and one boolean per new destination id.
	 */
	SharedPreferences mPreferences;

	/**
	 * Writes the reply as JSON to the cache file and stamps the save time that refreshData uses
	 * for its one-day check. The field is set after the try, so it updates even when the write
	 * throws.
	 */
	private void cacheResponse(List<DestinationCategory> response) {
		try {
			CacheManager.getInstance(getActivity().getApplicationContext())
					.saveTextualCache(
							this.getString(R.string.cache_destination_categoty_filename),
							GsonHelper.getGsonInstance().toJson(response));
			mPreferences.edit()
					.putLong(KEY_LAST_CACHE_TIME, DateUtils.currentSeconds())
					.commit();
		} catch (Exception e) {

		}
		this.cacheResponse = response;
	}

	private void checkNewDestination(List<DestinationCategory> response) {
		// With no previous copy, as on the first load, nothing is compared and nothing is flagged
		// new.
		if (response == null || cacheResponse == null) {
			return;
		}

		ArrayList<Destination> cacheList = new ArrayList<Destination>();
		ArrayList<Destination> responseList = new ArrayList<Destination>();
		for (DestinationCategory jsonObject : cacheResponse) {
			cacheList.addAll(jsonObject.getDestinations());
		}

		for (DestinationCategory jsonObject : response) {
			responseList.addAll(jsonObject.getDestinations());
		}

		// The listener is told only when the total count grew. A reply with one destination
		// removed and one added gives equal counts and no call, though the loop below still flags
		// the added one.
		if (mListener != null) {
			if (responseList.size() > cacheList.size()) {
				mListener.onNewDestinatioin(true);
			}
		}
		int size = 0;
		SharedPreferences.Editor editor = mPreferences.edit();
		// Each reply destination is looked up by id in the old list with a linear scan. Example:
		// old ids 1, 2 and reply ids 1, 2, 3 give size 1, a stored flag under the key for id 3,
		// and a tip showing 1.
		for (Destination newDestination : responseList) {
			boolean old = false;
			for (Destination oldDestination : cacheList) {
				if (oldDestination.getId() == newDestination.getId()) {
					old = true;
					break;
				}
			}
			if (old) {
				newDestination.setNewDestination(false);
			} else {
				newDestination.setNewDestination(true);
				editor.putBoolean(this.getString(R.string.pref_bool_cache_destination_new)+newDestination.getId(), true);
				size++;
			}
		}
		editor.commit();
		
		if(size > 0){
			showNewDestinationTip(size);
		}
		cacheList.clear();
		responseList.clear();
	}

	/**
	 * Always goes to the network and ignores cache age. It is used for pulls and when the cache is
	 * missing, stale or unparsable.
	 */
	private void loadData() {
		BradaLorClient.getDestinations(new ResponseCallback<DestinationCategory>(){
			
			@Override
			public void onSuccess(JSONArray response,
					List<DestinationCategory> result) {
				super.onSuccess(response, result);
				// The reply can arrive after the view is destroyed; in that case nothing is
				// touched.
				if (getView() == null || mCategoryListview == null) {
					return;
				}
				// Must run before cacheResponse, which replaces the field that checkNewDestination
				// compares against.
				checkNewDestination(result);
				cacheResponse(result);
				updateAdapter(result);
				
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error) {
				if (getView() == null || mCategoryListview == null) {
					return;
				}
				// Ends the pull spinner here, since loadLocalData does not reach updateAdapter
				// when no cache exists.
				mCategoryListview.onRefreshComplete();
				loadLocalData();
				Toast.makeText(getActivity().getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
			}
			
		});
	}
	/**
	 * Shows whatever is cached, of any age. With no file or a null parse, the list stays as it
	 * was.
	 */
	private void loadLocalData(){
		String cacheResponseString = CacheManager
				.getInstance(
						getActivity().getApplicationContext())
				.getTextualCache(
						this.getString(R.string.cache_destination_categoty_filename));
		if(cacheResponseString != null){
			cacheResponse = GsonHelper.getGsonInstance().fromJson(
					cacheResponseString,
					new TypeToken<List<DestinationCategory>>() {
					}.getType());
			if (cacheResponse != null) {
				updateAdapter(cacheResponse);
			}
		}

	}
	private void refreshData() {
		if (getActivity() == null) {
			return;
		}
		String cacheResponseString = CacheManager
				.getInstance(getActivity().getApplicationContext())
				.getTextualCache(
						this.getString(R.string.cache_destination_categoty_filename));
		if (cacheResponseString == null) {
			loadData();
		} else {
			cacheResponse = GsonHelper.getGsonInstance().fromJson(
					cacheResponseString,
					new TypeToken<List<DestinationCategory>>() {
					}.getType());
			// -1 when no save was recorded; that is always older than the cutoff and so forces a
			// load.
			long cacheTime = mPreferences.getLong(KEY_LAST_CACHE_TIME, -1);
			long current = DateUtils.currentSeconds();
			// 3600 * 24 is one day in seconds, so a copy saved more than a day before now is
			// fetched again.
			if (cacheTime < current - 3600 * 24) {
				loadData();
			} else {
				if (cacheResponse == null) {
					// 缓存内容解析为空
					loadData();
				} else {
					updateAdapter(cacheResponse);
				}
			}

		}
	}

	private void showNewDestinationTip(int size){
		String format = getString(R.string.new_destination_tip);
		Toast.makeText(getActivity().getApplicationContext(), String.format(format, size), Toast.LENGTH_LONG).show();
	}
	/**
	 * Each destination's new flag is reset from SharedPreferences, so flags survive restarts and a
	 * stored flag stays until its destination is tapped. The adapter is given the list even when
	 * it is null.
	 */
	private void updateAdapter(List<DestinationCategory> response) {
		try {
			if(response != null ){
				for (DestinationCategory jsonObject : response) {
					for(Destination destination:jsonObject.getDestinations()){
						destination.setNewDestination(mPreferences.getBoolean(this.getString(R.string.pref_bool_cache_destination_new)+destination.getId(), false));
					}
				}
					
			}
		} catch (Exception e) {
		}
		mDestinationAdadpter.setData(response);
		if (mCategoryListview != null) {
			mCategoryListview.onRefreshComplete();
		}
	}

	private PullToRefreshBase.OnRefreshListener<ListView> listener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			loadData();
		}

	};

	/**
	 * Implemented by the host activity to learn that a reply holds more destinations than the
	 * previous copy.
	 */
	public static interface OnNewDestinationListener {
		public void onNewDestinatioin(boolean newDestination);
	}

	OnNewDestinationListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof OnNewDestinationListener) {
			mListener = (OnNewDestinationListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDestinationAdadpter = new DestinationCategoryAdapter(getActivity());
		mDestinationAdadpter
				.setOnDestinationClickListener(new DestinationCategoryAdapter.OnDestinationClickListener() {
					// Tapping a flagged destination removes its stored flag and redraws the list,
					// then opens its country screen with its id and name.
					public void onDestinationClick(Destination destination) {
						if (destination != null) {
							if(destination.isNewDestination()){
								if(mPreferences != null){
									mPreferences.edit().remove(DestinationCategoryFragment.this.getString(R.string.pref_bool_cache_destination_new)+destination.getId()).commit();
								}
								destination.setNewDestination(false);
								mDestinationAdadpter.notifyDataSetChanged();
							}

							Intent intent = new Intent(getActivity(),
									DestinationCountryActivity.class);
							intent.putExtra("destination_id",
									destination.getId());
							intent.putExtra("destination_name",
									destination.getNameZhCn());
							startActivity(intent);
						}
					}
				});
		// With this false, the framework does not call onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(false);
		mPreferences = getActivity().getSharedPreferences(NAME_CACHE_TIME, 0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.main_menu, menu);
		MenuItem mSearchViewItem = menu.findItem(R.id.menu_search);

		SearchView mSearchView = new SearchView(new ContextThemeWrapper(
				getActivity().getActionBar().getThemedContext(), 16973931));
		mSearchViewItem.setActionView(mSearchView);
		
		// The search plate and text field are platform internal views, found by name at run time
		// so their background and text colors can be restyled.
		int search_plate_id = mSearchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchplate = mSearchView.findViewById(search_plate_id);
		searchplate.setBackgroundResource(R.drawable.divider_header_search);
		
		int search_src_text_id = mSearchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView textView = (TextView) mSearchView.findViewById(search_src_text_id);
		textView.setHintTextColor(getResources().getColor(R.color.white));
		textView.setTextColor(getResources().getColor(R.color.white));
		
		mSearchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		mSearchView.setLayoutParams(new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.act_destination_list, null);
		// Inflated with each view and added to the list in onViewCreated. onDestroyView removes it
		// so the next view gets a fresh one.
		footerView = inflater.inflate(R.layout.act_destination_category_footer, null);
		return view;
	}

	@Override
	public void onDestroyView() {
		mCategoryListview.getRefreshableView().removeFooterView(footerView);
		footerView = null;
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mCategoryListview = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		mCategoryListview.setOnRefreshListener(listener);
		ListView listView = mCategoryListview.getRefreshableView();
		listView.setDivider(null);
		listView.setSelector(android.R.color.transparent);
		listView.setHeaderDividersEnabled(false);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		mCategoryListview.setAdapter(mDestinationAdadpter);
		mCategoryListview.getRefreshableView().addFooterView(footerView);
		// Runs after the adapter and footer are in place, since updateAdapter may fill the list
		// straight away.
		refreshData();
	}

}
