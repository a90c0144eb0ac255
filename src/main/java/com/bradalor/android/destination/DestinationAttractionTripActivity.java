/*
 * Shows the trips for one attraction, read from the intent's "id", "type" and "name" extras, in a
 * pull-to-refresh list with a header that holds a trip count and a sort selector. All loading goes
 * through loadData, which builds the page URL from currentPage and isShowLatest and fills the
 * shared adapter from the callbacks. The refresh, scroll-to-end and sort handlers each reset or
 * advance currentPage before calling it. The refreshing, hasMore and loadGeneration flags are
 * shared by every handler. The fragment listener must run before pull and scroll events can reach
 * those handlers.
 */
package com.bradalor.android.destination;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.ToggleBtn;
import com.bradalor.android.destination.adapter.DestinationAttractionTripAdapter;
import com.bradalor.android.frag.FragmentListener;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.DestinationAttractionTrip;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationTripContent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class DestinationAttractionTripActivity extends BaseBackActivity {
    TextView mHeaderInfo;
    DestinationAttractionTripAdapter adapter;
    PullToRefreshListFragment fragment;
    /**
     * Page numbers start at 1, and page 1 replaces the adapter's contents instead of appending to
     * them.
     */
    int currentPage = 1;
    boolean refreshing = false;
    boolean hasMore = true;
    /**
     * False asks for the server's default order; true adds order=date to the URL.
     */
    boolean isShowLatest = false;
    /**
     * Each load captures this counter, and its callbacks drop their result if the counter has
     * moved on since.
     */
    int loadGeneration = 0;


    private ToggleBtn.OnCheckedChangedListener listener = new ToggleBtn.OnCheckedChangedListener() {
        @Override
        public void onCheckChanged(View v, boolean isChecked) {
            // The toggle's checked state becomes the date-order flag directly.
            changeSortType(isChecked);
        }
    };

    /**
     * This resets to page 1 and hides the list behind its progress view. It leaves refreshing and
     * loadGeneration as they are, so while a load is in flight the loadData call returns without
     * sending a request.
     */
    public void changeSortType(boolean isShowLatest) {
        this.isShowLatest = isShowLatest;
        currentPage = 1;
        fragment.setListShown(false);
        loadData();
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull while a load is running is ignored, so only one page request is in flight at
            // a time.
            if (!refreshing) {
                currentPage = 1;
                // A manual refresh re-enables scroll paging even after an earlier response
                // reported no more trips.
                hasMore = true;
                loadData();
            }
        }
    };

    /**
     * Only the latest request's result is used. refreshing is set here and cleared in the
     * callbacks or by a sort change, and any other call made in between is dropped. With id 42,
     * page 3 and date order, the URL is
     * "<type>/42.json?attraction_trips=true&order=date&page=3".
     */
    private void loadData() {
        if(!refreshing){
            refreshing = true;
            // A missing id extra yields 0.
            long destinationId = getIntent().getLongExtra("id", 0);
            String type = DestinationPOIItem.DestinationPOIType.getUrlTypeString(DestinationPOIItem.DestinationPOIType.getEnumFromString(getIntent().getStringExtra("type")));
            String url = type + "/" + destinationId + ".json?attraction_trips=true";
            if (isShowLatest) {
                url += "&order=date";
            }
            url += "&page=" + currentPage;
            // The timestamp keys this request's handle in requests until either callback removes
            // it.
            final Long requestKey = System.currentTimeMillis();
            final int generation = loadGeneration;
            RequestHandle request = BradaLorClient.getDestinationTrips(new ResponseCallback<DestinationAttractionTrip>() {
                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    super.onFailure(statusCode, throwable);
                    // The handle is removed before the stale and detached checks, so the entry is
                    // dropped even when the result is ignored.
                    requests.remove(requestKey);
                    if (generation != loadGeneration) return;
                    // A callback arriving after the fragment's view is gone must not touch the
                    // list or its pull view.
                    if (fragment == null || fragment.getView() == null) return;
                    if (currentPage != 1) {
                        // This undoes the scroll handler's increment, so the next scroll retries
                        // the same page. For example, a failed page 3 sets currentPage back to 2,
                        // and the next scroll asks for 3 again.
                        currentPage--;
                    }
                    refreshing = false;
                    fragment.getPullToRefreshListView().onRefreshComplete();
                    fragment.setListShown(true);
                    Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onSuccess(JSONObject object, DestinationAttractionTrip data) {
                    super.onSuccess(object, data);
                    requests.remove(requestKey);
                    if (generation != loadGeneration) return;
                    if (fragment == null || fragment.getView() == null) return;
                    if (data != null) {
                        if (currentPage == 1) {
                            // Page 1 comes from a refresh or a sort change, so earlier rows are
                            // cleared before the new ones are added.
                            adapter.clear();
                        }
                        if(data.getTrips()!=null){
                            adapter.addAll(data.getTrips());
                        }else{
                            // Only a null trip list stops scroll paging. A short but non-null page
                            // leaves hasMore true.
                            hasMore = false;
                        }
                        // A full page of trips suggests there may be another page
                        if(data.getTrips()!=null&&data.getTrips().size()>= 5){
                            fragment.showRefreshFooter(true);
                        }else{
                            fragment.showRefreshFooter(false);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    refreshing = false;
                    // A null body still clears refreshing and shows the list, but keeps the old
                    // rows and header text.
                    if (data != null) {
                        mHeaderInfo.setText(String.format(getString(R.string.trip_poi_count), data.getTripsCount()));
                    }
                    fragment.setListShown(true);
                    fragment.getPullToRefreshListView().onRefreshComplete();
                }
            }, url);
            requests.put(requestKey, request);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_attraction_trip);
        // The header is inflated without a parent, so it can be handed to the list later in
        // onViewCreated.
        final View mHeader = getLayoutInflater().inflate(R.layout.fragment_list_header, null);
        mHeaderInfo = (TextView) mHeader.findViewById(R.id.frag_list_header_info);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        // The left inset uses the big padding, the top and right use the small one, and the bottom
        // has none.
        mHeader.setPadding(getResources().getDimensionPixelSize(R.dimen.default_padding_big), padding, padding, 0);
        TextView mSeasonView = (TextView) mHeader.findViewById(R.id.frag_list_header_seasons);
        final TextView mSortView = (TextView) mHeader.findViewById(R.id.frag_list_header_sort);
        // This screen has no season filter, so only the count and the sort label show.
        mSeasonView.setVisibility(View.GONE);
        final ListPopupWindow sortPopupWindow = new ListPopupWindow(this);
        sortPopupWindow.setAdapter(new ArrayAdapter(this,
                android.R.layout.simple_list_item_1, android.R.id.text1, getResources().getStringArray(R.array.filter_sorts)));
        sortPopupWindow.setAnchorView(mSortView);
        sortPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
        sortPopupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        sortPopupWindow.setModal(true);
        mSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopupWindow.show();
            }
        });
        sortPopupWindow.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSortView.setText(sortPopupWindow.getListView().getItemAtPosition(position).toString());
                sortPopupWindow.dismiss();
                // The second entry of filter_sorts picks date order, and any other entry picks the
                // default order.
                isShowLatest = (position == 1);
                currentPage = 1;
                hasMore = true;
                // Bumping the generation makes any in-flight response stale. Clearing refreshing
                // lets loadData start at once instead of waiting for that response.
                loadGeneration++;
                refreshing = false;
                fragment.setListShown(false);
                loadData();
            }
        });

        adapter = new DestinationAttractionTripAdapter(this);
        fragment = new PullToRefreshListFragment();
        fragment.setFragmentListener(new FragmentListener() {
            @Override
            public void onViewCreated(View view, Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);
                final ListView listView = fragment.getListView();
                // The header sits at list position 0, which shifts every adapter index by
                // getHeaderViewsCount.
                listView.addHeaderView(mHeader);
                listView.setDivider(null);
                listView.setDividerHeight(0);
                listView.setSelector(R.drawable.selector_transparent_btn_bg_with_focus);
                // The list starts hidden and is only shown by a load callback.
                fragment.setListShown(false);
                fragment.getPullToRefreshListView().setOnRefreshListener(refreshListener);
                fragment.getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                    @Override
                    public void onLastItemVisible() {
                        // Scrolling to the last row fetches the next page unless a load is running
                        // or a null trip list was seen.
                        if (!refreshing&&hasMore) {
                            currentPage += 1;
                            loadData();
                        }
                    }
                });
                listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clicks on the header or on rows past the adapter are ignored. With 1
                        // header and 10 trips, only positions 1 to 10 pass, mapping to indices 0
                        // to 9.
                        if(position< listView.getHeaderViewsCount()||position>=listView.getHeaderViewsCount()+adapter.getCount()){
                            return;
                        }
                        DestinationTripContent trip = adapter.getItem(position - listView.getHeaderViewsCount());
                        // The detail screen receives the trip's comment in its desc field.
                        trip.setDesc(trip.getComment());
                        Intent i = new Intent(DestinationAttractionTripActivity.this, DestinationDetailTripActivity.class);
                        i.putExtra("name", getIntent().getStringExtra("name"));
                        i.putExtra("data", trip);
                        startActivity(i);
                        MobclickAgent.onEvent(getApplicationContext(), "enter_poi_trip_item");
                    }
                });
            }
        });
        // The fragment's view is created after this transaction runs, and that is when the header
        // and the listeners are attached.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        fragment.setListAdapter(adapter);
        getActionBar().setTitle(getIntent().getStringExtra("name"));
        // This first load uses page 1 and the default order.
        loadData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home acts as back, and the item still goes on to the superclass handler.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
