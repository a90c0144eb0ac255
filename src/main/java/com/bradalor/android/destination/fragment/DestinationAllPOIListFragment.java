/*
 * Shows a paginated, pull-to-refresh list of destination points of interest loaded from the
 * server, and opens a detail screen when a row is tapped. The lifecycle drives it: onCreate reads
 * the type argument, onCreateView inflates the list, loading view and footer, onViewCreated starts
 * the first load, and onActivityCreated attaches the footer and listeners. loadData asks for page
 * pageIndex, and its callback fills or extends the adapter and updates isLoading and hasMore.
 * Pull-to-refresh resets to page 1, and scrolling to the bottom asks for the next page. Each
 * request handle is kept in requests so onDestroy can cancel any that are still running.
 */
package com.bradalor.android.destination.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.destination.adapter.DestinationPOIAdapter;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPOIItem.DestinationPOIType;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class DestinationAllPOIListFragment extends Fragment{
    
    PullToRefreshListView listView;
    DestinationPOIAdapter adapter;
    View loadingView;
    View listFooterView;
    View footerContent;
    String poiType;
    /**
     * Set from the "type" argument; 0, 1 and 2 choose the type extra sent to the detail screen,
     * and any other value sends no type extra.
     */
    int type;
	/**
	 * Page numbers start at 1; isLoading stops refresh and scroll from starting overlapping loads,
	 * and hasMore turns false once the server returns an empty page.
	 */
	int pageIndex=1;
	boolean isLoading=false;
	boolean hasMore=true;
	
	/**
	 * Keyed by the send time in milliseconds; each callback removes its own entry, so the map
	 * holds only requests still pending.
	 */
	protected Map<Long, RequestHandle> requests = new HashMap<Long, RequestHandle>();

    /**
     * Hides both the spinner and the list when the first page comes back empty.
     */
    private void showEmptyView() {
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
        if (listView.getVisibility() != View.GONE) {
        	listView.setVisibility(View.GONE);
        }
    }
    
    private void showListView(){
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
        }
    	if(listView.getVisibility() != View.VISIBLE){
    		listView.setVisibility(View.VISIBLE);
    	}
    }

    private void cancelLoadingView(){
    	if(listView!=null){
    		listView.onRefreshComplete();
    	}
    }
	
    private OnItemClickListener listener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
			// The pull-to-refresh list counts its own header rows in position, so they are
			// subtracted; with one header, position 1 maps to adapter item 0, and header or footer
			// taps fall outside the range and are ignored.
			int pos = position-listView.getRefreshableView().getHeaderViewsCount();
			if(pos<0 || pos>=adapter.getCount()){
				return;
			}
			DestinationPOIItem item = adapter.getItem(pos);
			Intent intent = new Intent(getActivity().getApplicationContext(), POIDetailActivity.class);
			intent.putExtra("id", item.getId());
			intent.putExtra("name", item.getName());
			switch (type) {
			case 0:
				intent.putExtra("type", DestinationPOIType.Attraction.toString());
				break;
			case 1:
				intent.putExtra("type", DestinationPOIType.Restaurant.toString());
				break;
			case 2:
				intent.putExtra("type", DestinationPOIType.Activity.toString());
				break;
			}
			startActivity(intent);
        }
    };
    
    /**
     * Returns a new list, so callers can change it without touching the adapter; this needs the
     * adapter to exist, which happens only after a successful load.
     */
    public ArrayList<DestinationPOIItem> getData(){
        ArrayList< DestinationPOIItem> data = new ArrayList<DestinationPOIItem>();
        data.addAll(adapter.getContents());
        return data;
    }

    private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase< ListView> refreshView) {
        	// A refresh during a load is dropped; otherwise paging starts again from page 1, which
        	// replaces the list contents.
        	if(!isLoading){
        		pageIndex=1;
        		hasMore = true;
        		loadData();
        	}
        }
    };
    
    private OnScrollListener scrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(!isLoading && hasMore){
				// Fires when the last row is visible, for example first 10 + visible 5 = total 15;
				// the total includes header and footer rows.
				if(firstVisibleItem+visibleItemCount==totalItemCount && totalItemCount>0){
					if(footerContent.getVisibility()!=View.VISIBLE){
						footerContent.setVisibility(View.VISIBLE);
					}
					pageIndex +=1;
					loadData();
				}
			}
		}
	};

    public void loadData(){
    	// Set before the request is sent, so the many onScroll calls that follow do not start the
    	// same page again.
    	isLoading = true;
    	final long id = getArguments().getLong("id");
    	// With no id in the arguments, no request is sent.
    	if(id!=0){
        	StringBuffer urlBuffer = new StringBuffer("destinations/");
        	urlBuffer.append("attractions");
        	urlBuffer.append("/"+id+".json");
            // For id 42 and page 2 this builds "destinations/attractions/42.json?page=2".
            urlBuffer.append("?page="+pageIndex);
        	final Long reqkey = System.currentTimeMillis();
        	RequestHandle handle = BradaLorClient.getDestinationAllPOI(new ResponseCallback<DestinationPOIItem>(getActivity().getApplicationContext()) {
					@Override
					public void onSuccess(JSONArray source,
							List<DestinationPOIItem> resultList) {
						super.onSuccess(source, resultList);
			            requests.remove(reqkey);
	    	    		// The view may have been destroyed while the request was running, so the
	    	    		// result is dropped.
	    	    		if(getView()==null || listView == null){
		    	    		return;
	    	    		}
	    	    		// The adapter is created on the first successful response, and again after
	    	    		// onDestroyView has cleared it.
	    	    		if(adapter==null){
	    	    	    	adapter =new DestinationPOIAdapter(getActivity(), null);
	    	    	    	adapter.setShowDisatcne(false);
	    	        		listView.setAdapter(adapter);
	    	    		}
	    	    		isLoading = false;
	    	    		if(footerContent.getVisibility()!=View.GONE){
	    	    			footerContent.setVisibility(View.GONE);
	    	    		}
	    	    		if(resultList!=null){
	    	        		// An empty first page means there is nothing to show, while an empty
	    	        		// later page only ends paging.
	    	        		if(pageIndex==1 && resultList.size()==0){
	    	        			showEmptyView();
	    	        			hasMore = false;
	    	        		}else if(pageIndex>1 && resultList.size()==0){
	    	        			hasMore = false;
	    	        			listView.onRefreshComplete();
	    	        		}else{
	    	    	    		// Page 1 replaces the contents, as after a refresh, and later
	    	    	    		// pages are appended.
	    	    	    		if(pageIndex==1){
	    	    	    			adapter.setContents(resultList);
	    	    	    		}else{
	    	    	    			adapter.addAll(resultList);
	    	    	    		}
			    	    		if(pageIndex==1){
									listView.onRefreshComplete();
			    	    		}
			    	    		showListView();
	    	        		}
	    	    		}
					}
					
					
					@Override
					public void onFailure(int statusCode, Throwable error) {
							requests.remove(reqkey);
					    	if(getView()!=null && listView!=null){
					    		if(pageIndex==1){
									listView.onRefreshComplete();
					    		}else{
					    			if(footerContent.getVisibility()!=View.GONE){
					    				footerContent.setVisibility(View.GONE);
					    			}
					    		}
					    		// Rolls back the page number so the next scroll to the bottom asks
					    		// for the same page again; a failed page 3 leaves pageIndex at 2.
					    		if(pageIndex>1){
					    			pageIndex -=1;
					    		}
						    	cancelLoadingView();
						    	Toast.makeText(getActivity().getApplicationContext(), R.string.network_error,Toast.LENGTH_LONG).show();
						    	isLoading = false;
				    		}
					}
				}, urlBuffer.toString(), null);
        	requests.put(reqkey, handle);
    	}
    	
    }
    
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		listView.setPadding(padding, 0, padding, 0);
		listView.setScrollBarStyle(PullToRefreshListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.divider));
        listView.getRefreshableView().setSelector(R.drawable.selector_bg_list_item_common);
		// The footer rows cannot be selected, and the footer content stays hidden until a scroll
		// starts loading a page.
		listView.getRefreshableView().addFooterView(listFooterView, null, false);
        footerContent.setVisibility(View.GONE);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(listener);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The first load starts once the views from onCreateView exist.
		loadData();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	type = getArguments().getInt("type");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listFooterView = inflater.inflate(R.layout.pull_to_refresh_footer, null);
		footerContent = listFooterView.findViewById(R.id.pull_to_refresh_more_content);
		View view = inflater.inflate(R.layout.act_destination_list_view, null);
		listView = (PullToRefreshListView) view.findViewById(R.id.list);
	    loadingView = view.findViewById(R.id.loading_layout);
	    
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// cancel(false) stops each unfinished request without interrupting a thread that is
		// already running.
		for (RequestHandle r : requests.values()) {
			if (r.isCancelled() == false && r.isFinished() == false) {
				r.cancel(false);
			}
		}
		requests.clear();
	}
	
	@Override
    public void onDestroyView() {
		// Removes the footer and resets paging, so a recreated view starts again at page 1 with a
		// new adapter.
		listView.getRefreshableView().removeFooterView(listFooterView);
		loadingView = null;
		listFooterView = null;
		adapter = null;
		pageIndex = 1;
		hasMore = true;
		super.onDestroyView();
    }
}
