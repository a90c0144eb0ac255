/*
 * Hosts a three-tab search screen for trips, attractions and users, each tab a pull-to-refresh
 * list inside a ViewPager whose pages mirror the action bar tabs. The query comes from the
 * "search_key" intent extra or from the SearchView placed in the action bar, and is kept in
 * searchKey, which each page's listener reads when it builds a paged request. Each inner listener
 * owns its page's adapter, page counter and request generation, and it sets the matching
 * activity-level inited flag once a response for its latest request has been handled. searchText
 * resets those flags and starts a fresh load on every page whose view exists. Swiping to a page
 * that is still not inited starts its load when scrolling stops.
 */
package com.bradalor.android;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.ActionBar.TabListener;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.bradalor.android.adapter.SearchAttractionsAdapter;
import com.bradalor.android.adapter.TripListAdapter;
import com.bradalor.android.adapter.UserListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.POIDetailActivity;
import com.bradalor.android.frag.FragmentListener;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.User;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.RequestHandle;

import java.util.List;

import org.json.JSONArray;

public class SearchActivity extends BaseBackActivity implements TabListener {

    /**
     * Created in onCreate; its getItem builds the three page fragments and their listeners.
     */
    SearchAdapter mSearchAdapter;
    ViewPager mViewPager;
    /**
     * Main-thread handler; the listeners use it to defer their first request until after
     * onViewCreated has returned.
     */
    Handler mHandler = new Handler();

    /**
     * Each of these three is set once, by SearchAdapter.getItem, to the listener of the first
     * fragment made for that position, and stays null until then; callers check for null before
     * use.
     */
    SearchTripsFragmentListener tripFrgListener;
    SearchDestinationsFragmentListener destinationFrgListener;
    SearchUserFragmentListener userFrgListener;

    /**
     * Current query. It may be null when the activity starts without the extra, and every caller
     * tests it with TextUtils.isEmpty, which treats null as empty.
     */
    String searchKey;
    SearchView searchView;

    /**
     * Set by a page's response handler after its latest request completes, whether it succeeded or
     * failed, and cleared by searchText, so a swipe-triggered load fires at most once per query
     * per page.
     */
    boolean tripsInited;
    boolean attractionsInited;
    boolean usersInited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        // Read before the pager is built, so pages whose views are created later already see the
        // initial query and load it on their own.
        searchKey = getIntent().getStringExtra("search_key");
        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        mViewPager = (ViewPager) findViewById(R.id.search_pager);
        // A limit of 6 exceeds the two neighbours a three-page adapter can have, so once all three
        // pages are created they stay alive when swiping, and searchText can refresh all of them.
        mViewPager.setOffscreenPageLimit(6);

        mSearchAdapter = new SearchAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSearchAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the tab bar in step with swipes; onTabSelected does the reverse, and the
                // pair settles because selecting the page that is already current changes nothing.
                getActionBar().setSelectedNavigationItem(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                // Waits for SCROLL_STATE_IDLE so the load for the page the user landed on starts
                // only after the swipe settles. Case order matches getItem and getPageTitle: 0
                // trips, 1 attractions, 2 users.
                if ( ViewPager.SCROLL_STATE_IDLE == arg0 ) {
                    switch(mViewPager.getCurrentItem()) {
                    case 0:
                        if ( !tripsInited && !TextUtils.isEmpty(searchKey) ) {
                            if ( tripFrgListener != null && tripFrgListener.fragment.getView() != null ) {
                                // setRefreshing makes the pull-to-refresh view show its spinner
                                // and fire its OnRefreshListener, which is what actually calls
                                // refreshTrips with reset set to true.
                                tripFrgListener.fragment.getPullToRefreshListView().setRefreshing();
                            }
                        }
                        break;
                    case 1:
                        if ( !attractionsInited && !TextUtils.isEmpty(searchKey) ) {
                            if ( destinationFrgListener != null && destinationFrgListener.fragment.getView() != null ) {
                                destinationFrgListener.fragment.getPullToRefreshListView().setRefreshing();
                            }
                        }
                        break;
                    case 2:
                        if ( !usersInited && !TextUtils.isEmpty(searchKey) ) {
                            if ( userFrgListener != null && userFrgListener.fragment.getView() != null ) {
                                userFrgListener.fragment.getPullToRefreshListView().setRefreshing();
                            }
                        }
                    }
                }
            }
        });


        // One tab per adapter page, titled by getPageTitle, with this activity as listener so tab
        // taps move the pager.
        for (int i = 0; i < mSearchAdapter.getCount(); i++) {
            getActionBar().addTab(getActionBar().newTab().setText(mSearchAdapter.getPageTitle(i)).setTabListener(this));
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The SearchView is built in code and becomes the action bar's custom view below,
        // replacing the title, which is why the title display is switched off.
        searchView = new SearchView(new ContextThemeWrapper(getActionBar().getThemedContext(), 16973931));
        searchView.setIconified(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning true consumes the close event, so the default close handling does not
                // run and the field stays expanded.
                return true;
            }
        });
        // The plate and text views are SearchView internals with no public accessor, so their
        // platform ids are looked up by name at runtime to restyle the background and the hint and
        // text colours.
        int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        searchView.findViewById(searchPlateId).setBackgroundResource(R.drawable.divider_header_search);

        int textViewID = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        TextView searchTextView = (TextView) searchView.findViewById(textViewID);
        searchTextView.setHintTextColor(getResources().getColor(R.color.light_white));
        searchTextView.setTextColor(getResources().getColor(R.color.white));

        searchView.setQueryHint(Html.fromHtml("<small>" + getString(R.string.search_hint) + "</small>"));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.clearFocus();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String arg0) {
                // Typing alone starts no search; only onQueryTextSubmit triggers one.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String arg0) {
                // Focus is cleared before searching so the soft keyboard is dismissed and the
                // result lists are visible.
                searchView.clearFocus();
                searchText(arg0);
                return true;
            }
        });
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo info = searchManager.getSearchableInfo(getComponentName());
        searchView.setSearchableInfo(info);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setCustomView(searchView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Prefills the field with the starting query; passing false leaves it unsubmitted, because
        // the pages load that query on their own when their views are created.
        searchView.setQuery(searchKey, false);
        return true;
    }

    @Override
    public void onTabReselected(Tab arg0, FragmentTransaction arg1) {
    }

    @Override
    public void onTabSelected(Tab arg0, FragmentTransaction arg1) {
        // Tab positions match pager positions because the tabs were added in adapter order in
        // onCreate.
        mViewPager.setCurrentItem(arg0.getPosition());
    }

    @Override
    public void onTabUnselected(Tab arg0, FragmentTransaction arg1) {
    }

    public void clear() {
    }

    /**
     * Empty or null input is ignored, so submitting a blank query leaves the current results and
     * flags unchanged.
     */
    public void searchText(String sk) {
        if ( !TextUtils.isEmpty(sk) ) {
            this.searchKey = sk;
            // Flags go false before the refreshes start, so any page not refreshed here, because
            // its view is missing, is loaded later by the idle-scroll check in onCreate once the
            // user swipes to it.
            tripsInited = false;
            attractionsInited = false;
            usersInited = false;
            clear();

            // A page whose view does not exist yet needs nothing here; its onViewCreated will read
            // the new searchKey and load it.
            if ( tripFrgListener != null && tripFrgListener.fragment.getView() != null ) {
                tripFrgListener.fragment.getPullToRefreshListView().setRefreshing();
            }
            if ( destinationFrgListener != null && destinationFrgListener.fragment.getView() != null ) {
                destinationFrgListener.fragment.getPullToRefreshListView().setRefreshing();
            }
            if ( userFrgListener != null && userFrgListener.fragment.getView() != null ) {
                userFrgListener.fragment.getPullToRefreshListView().setRefreshing();
            }
        }
    }


    /**
     * Fixed three-page adapter; positions 0, 1 and 2 line up with the switch cases in onCreate and
     * with the three listener fields.
     */
    class SearchAdapter extends FragmentPagerAdapter {

        public SearchAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Fragment getItem(int pos) {
            // Stays null for any position outside 0 to 2, which getCount never asks for.
            Fragment frg = null;
            switch (pos) {
            case 0:
                frg = new PullToRefreshListFragment();
                // Only the first fragment created for a position is wired to a listener and stored
                // in the field; any later fragment for that position is returned without one.
                if (tripFrgListener == null) {
                    tripFrgListener = new SearchTripsFragmentListener((PullToRefreshListFragment)frg);
                    ((PullToRefreshListFragment) frg).setFragmentListener(tripFrgListener);
                }
                break;
            case 1:
                frg = new PullToRefreshListFragment();
                if(destinationFrgListener == null){
                    destinationFrgListener = new SearchDestinationsFragmentListener((PullToRefreshListFragment)frg);
                    ((PullToRefreshListFragment)frg).setFragmentListener(destinationFrgListener);
                }
                break;
            case 2:
                frg = new PullToRefreshListFragment();
                if(userFrgListener == null){
                    userFrgListener = new SearchUserFragmentListener((PullToRefreshListFragment)frg);
                    ((PullToRefreshListFragment)frg).setFragmentListener(userFrgListener);
                }
                break;
            }
            return frg;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
            case 0:
                title = getString(R.string.trips);
                break;
            case 1:
                title = getString(R.string.travel_place);
                break;
            case 2:
                title = getString(R.string.users);
            }
            return title;
        }

    }

    /**
     * Drives the trips page: sets up its list view, loads result pages from
     * BradaLorClient.searchTrips, and opens a trip when its row is tapped.
     */
    class SearchTripsFragmentListener extends FragmentListener {

        PullToRefreshListFragment fragment;
        TripListAdapter tripsAdapter;

        /**
         * Next server page to request. It starts at 1, returns to 1 on reset, and goes up by one
         * after each applied success.
         */
        int currentPage = 1;
        /**
         * True while a request is pending, so the last-item listener cannot queue a second page
         * load on top of one already running.
         */
        boolean isRefreshing;
        /**
         * Counts requests started by refreshTrips. Only the response to the latest one is applied.
         */
        int requestGeneration;

        SearchTripsFragmentListener(PullToRefreshListFragment fragment) {
            this.fragment = fragment;
        }

        /**
         * Returns paging to its starting state and empties the adapter, if one exists, without
         * starting a request.
         */
        public void clear() {
            currentPage = 1;
            isRefreshing = false;
            if (tripsAdapter != null) {
                tripsAdapter.setContents(null);
                tripsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            ListView listView = fragment.getListView();
            listView.setDivider(null);
            // Rows are separated only by the spacing height, with no divider drawable, and the
            // selector is transparent so taps show no highlight.
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
            listView.setSelector(android.R.color.transparent);
            listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

            fragment.getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Pull-to-refresh always reloads from page 1 with the activity's current
                    // query. It does not check isRefreshing; an older pending response is dropped
                    // by the generation check in refreshTrips instead.
                    refreshTrips(searchKey, true);
                }
            });

            fragment.getPullToRefreshListView().getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if ( searchView != null ) {
                        searchView.clearFocus();
                    }
                    // ListView positions count header rows, so the header count is subtracted to
                    // get the adapter index; with one header, tapping position 1 opens adapter
                    // item 0.
                    Trip trip = (Trip) tripsAdapter.getItem(i - fragment.getPullToRefreshListView().getRefreshableView().getHeaderViewsCount());
                    Intent intent = new Intent(SearchActivity.this, TripVerticalTrainFlowActivity.class);
                    String name = trip.getName();
                    // Trips that belong to a series get a one-based position appended, so
                    // serialPosition 0 gives "Name(1)".
                    if (trip.getSerialId() != null && trip.getSerialId() > 0) {
                        name += String.format("(%d)", trip.getSerialPosition().intValue() + 1);
                    }
                    intent.putExtra("trip_id", trip.getRemoteId());
                    intent.putExtra("from_server", true);
                    intent.putExtra("cover_uri", trip.getFrontCoverPhotoUrl());
                    intent.putExtra("trip_name", name);
                    startActivity(intent);
                }
            });

            fragment.getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // The footer is shown only after a full page, so reaching the last row loads
                    // the next page only when more results may exist and nothing is in flight.
                    if ( fragment.isRefreshFooterShowing() && !isRefreshing ) {
                        refreshTrips(searchKey, false);
                    }
                }
            });
            // Posting through the handler defers the first load until after view setup returns.
            // With no query, the list is just shown empty instead of leaving the loading state up.
            if ( !TextUtils.isEmpty(searchKey) ) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshTrips(searchKey, true);
                    }
                });
            } else {
                fragment.setListShown(true);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
        }

        /**
         * The searchKey parameter shadows the activity field; callers pass the field's value at
         * call time, and the request uses this value even if the field changes later.
         */
        public void refreshTrips(String searchKey, boolean reset) {
            if (reset) {
                currentPage = 1;
            }
            isRefreshing = true;
            // Each call takes a new generation number; a callback whose captured number no longer
            // matches was overtaken by a newer call. For example, page 2 is pending as generation
            // 3, the user submits a new search as generation 4, then the page-2 response arrives
            // and is dropped without touching the list.
            final int generation = ++requestGeneration;
            // The timestamp keys this request's handle in requests; both callbacks remove it
            // before the generation check, so stale responses are still removed from the map.
            final Long reqkey = System.currentTimeMillis();
            final RequestHandle rh = BradaLorClient.searchTrips(searchKey, currentPage, new ResponseCallback<Trip>(getApplicationContext()) {
                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    super.onFailure(statusCode, throwable);
                    requests.remove(reqkey);
                    if (generation != requestGeneration) {
                        return;
                    }
                    // Responses that arrive after the fragment's view is gone are ignored, so no
                    // destroyed list view is touched.
                    if (fragment != null && fragment.getView() != null) {
                        isRefreshing = false;
                        fragment.getPullToRefreshListView().onRefreshComplete();
                        fragment.setListShown(true);
                        // A failure still counts as done for the inited flag, so swiping back to
                        // this page does not retry automatically; pull-to-refresh or a new search
                        // retries.
                        tripsInited = true;
                    }
                }

                @Override
                public void onSuccess(JSONArray jsonObject, List<Trip> objects) {
                    super.onSuccess(jsonObject, objects);
                    requests.remove(reqkey);
                    if (generation != requestGeneration) {
                        return;
                    }
                    if (fragment != null && fragment.getView() != null) {

                        if (tripsAdapter == null) {
                            // The first successful response creates the adapter with its list
                            // directly, so the setContents versus addAll choice applies only to
                            // later responses.
                            tripsAdapter = new TripListAdapter(SearchActivity.this, objects);
                            fragment.getPullToRefreshListView().setAdapter(tripsAdapter);
                        } else {
                            // currentPage is still the page this response answers, as it is
                            // incremented only below, so page 1 replaces the list and later pages
                            // append to it.
                            if (currentPage <= 1) {
                                tripsAdapter.setContents(objects);
                            } else {
                                tripsAdapter.addAll(objects);
                            }
                            tripsAdapter.notifyDataSetChanged();
                        }
                        // A page of 10 or more items suggests more may follow. For example, 10
                        // trips on page 1 show the footer and set currentPage to 2; if page 2 then
                        // returns 4 trips, they are appended, the footer hides and infinite scroll
                        // stops.
                        if ( null != objects && objects.size() >= 10 && tripsAdapter.getCount() != 0) {
                            fragment.showRefreshFooter(true);
                        } else {
                            fragment.showRefreshFooter(false);
                        }
                        currentPage += 1;
                        fragment.getPullToRefreshListView().onRefreshComplete();
                        fragment.setListShown(true);

                        isRefreshing = false;
                        tripsInited = true;
                    }
                }
            });
            requests.put(reqkey, rh);
        }
    }

    /**
     * Drives the attractions page the same way as the trips listener, but item clicks come through
     * the adapter's own click callback rather than the list view, and a tap opens the attraction's
     * detail screen.
     */
    class SearchDestinationsFragmentListener extends FragmentListener {

        PullToRefreshListFragment fragment;
        SearchAttractionsAdapter attractionsAdapter;
        /**
         * Follows the trips page rules: currentPage starts at 1, resets to 1, and increases only
         * after an applied success; isRefreshing blocks overlapping scroll loads;
         * requestGeneration drops responses from superseded calls.
         */
        int currentPage = 1;
        boolean isRefreshing;
        int requestGeneration;

        SearchDestinationsFragmentListener(PullToRefreshListFragment fragment) {
            this.fragment = fragment;
        }

        public void clear() {
            currentPage = 1;
            isRefreshing = false;
            if (attractionsAdapter != null) {
                attractionsAdapter.setContents(null);
                attractionsAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            ListView listView = fragment.getListView();
            listView.setDivider(null);
            listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
            listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);

            fragment.getPullToRefreshListView()
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                        @Override
                        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                            // Full reload from page 1 without checking isRefreshing; superseded
                            // responses are discarded by the generation check.
                            refreshAttractions(searchKey, true);
                        }
                    });

            fragment.getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Loads the next page only while the footer shows, which means the last page
                    // was full, and no request is pending.
                    if (fragment.isRefreshFooterShowing() && !isRefreshing) {
                        refreshAttractions(searchKey, false);
                    }
                }
            });
            // Defers the first load through the handler when a query exists; otherwise it only
            // shows the empty list.
            if ( !TextUtils.isEmpty(searchKey) ) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAttractions(searchKey, true);
                    }
                });
            } else {
                fragment.setListShown(true);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
        }

        /**
         * Mirrors refreshTrips with BradaLorClient.searchAttractions. Only the callback of the
         * latest call updates the list and sets attractionsInited.
         */
        public void refreshAttractions(String searchKey, boolean reset) {

            if (reset) {
                currentPage = 1;
            }

            isRefreshing = true;
            final int generation = ++requestGeneration;

            final Long reqkey = System.currentTimeMillis();
            final RequestHandle rh = BradaLorClient.searchAttractions(searchKey, currentPage, new ResponseCallback<DestinationPOIItem>(getApplicationContext()) {
                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    super.onFailure(statusCode, throwable);
                    requests.remove(reqkey);
                    if (generation != requestGeneration) {
                        return;
                    }
                    // Failures end the spinner and mark the page inited, but only if this is still
                    // the latest call and the view still exists.
                    if (fragment != null && fragment.getView() != null) {
                        isRefreshing = false;
                        fragment.getPullToRefreshListView().onRefreshComplete();
                        fragment.setListShown(true);
                        attractionsInited = true;
                    }
                }

                @Override
                public void onSuccess(JSONArray jsonObject, List<DestinationPOIItem> objects) {
                    super.onSuccess(jsonObject, objects);
                    requests.remove(reqkey);
                    if (generation != requestGeneration) {
                        return;
                    }
                    if ( fragment != null && fragment.getView() != null) {

                        if (attractionsAdapter == null) {
                            // The click listener is given once, when the adapter is created, and
                            // it is kept for every later page and new search, since the adapter
                            // object is reused.
                            attractionsAdapter = new SearchAttractionsAdapter(SearchActivity.this, objects, new SearchAttractionsAdapter.OnDestinationItemClickListener() {
                                @Override
                                public void onDestinationItemClick(DestinationPOIItem destinationPOIItem, int position) {
                                    if ( searchView != null ) {
                                        searchView.clearFocus();
                                    }

                                    Intent intent = new Intent(SearchActivity.this, POIDetailActivity.class);
                                    intent.putExtra("id", destinationPOIItem.getId());
                                    intent.putExtra("name", destinationPOIItem.getName());
                                    intent.putExtra("type", "attractions");
                                    intent.putExtra("attraction_type", destinationPOIItem.getAttractionType());
                                    startActivity(intent);
                                }
                            });

                            fragment.getPullToRefreshListView().setAdapter(attractionsAdapter);
                            // The selector is set only here, when the adapter is first attached,
                            // because this listener's onViewCreated leaves the list's selector
                            // unchanged.
                            fragment.getPullToRefreshListView().getRefreshableView().setSelector(R.drawable.selector_list_selector_transparent);
                        } else {
                            // Page 1 replaces the rows and later pages append, based on the page
                            // this response answers, because currentPage is incremented only
                            // afterwards.
                            if (currentPage <= 1) {
                                attractionsAdapter.setContents(objects);
                            } else {
                                attractionsAdapter.addAll(objects);
                            }
                            attractionsAdapter.notifyDataSetChanged();
                        }

                        // The same full-page rule as trips: 10 or more items and a non-empty
                        // adapter keep the footer and infinite scroll active.
                        if ( null != objects && objects.size() >= 10 && attractionsAdapter.getCount() != 0) {
                            fragment.showRefreshFooter(true);
                        } else {
                            fragment.showRefreshFooter(false);
                        }
                        currentPage += 1;
                        fragment.getPullToRefreshListView().onRefreshComplete();
                        fragment.setListShown(true);
                        isRefreshing = false;
                        attractionsInited = true;
                    }
                }
            });
            requests.put(reqkey, rh);
        }
    }

    /**
     * Drives the users page: padded rows with a drawable divider, paged loads from
     * BradaLorClient.searchUsers, and a tap opens the tapped user's screen.
     */
    class SearchUserFragmentListener extends FragmentListener {

        PullToRefreshListFragment fragment;
        UserListAdapter userAdapter;

        /**
         * Paging, in-flight and generation rules are the same as in the other two listeners.
         */
        int currentPage = 1;
        boolean isRefreshing;
        int requestGeneration;

        SearchUserFragmentListener(PullToRefreshListFragment fragment) {
            this.fragment = fragment;
        }

        public void clear() {
            currentPage = 1;
            isRefreshing = false;
            if (userAdapter != null) {
                userAdapter.setContents(null);
                userAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            ListView listView = fragment.getListView();
            // Horizontal padding only, from the small padding dimension, together with the
            // outside-overlay scrollbar style so the scrollbar sits in that padding instead of
            // shrinking the rows.
            int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
            listView.setPadding(padding, 0, padding, 0);
            listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
            listView.setDivider(getResources().getDrawable(R.drawable.divider));
            listView.setSelector(R.drawable.selector_bg_list_item_common);

            fragment.getPullToRefreshListView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Always reloads from page 1; the generation counter in refreshUser drops any
                    // response from an older call.
                    refreshUser(searchKey, true);
                }
            });

            fragment.getPullToRefreshListView().getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if ( searchView != null ) {
                        searchView.clearFocus();
                    }
                    Intent intent = new Intent(SearchActivity.this, UserActivity.class);
                    // Header rows are subtracted as on the trips page. The user item itself is put
                    // into the intent, so it must be a type putExtra accepts.
                    intent.putExtra("user", userAdapter.getItem(i - fragment.getPullToRefreshListView().getRefreshableView().getHeaderViewsCount()));
                    startActivity(intent);
                }
            });

            fragment.getPullToRefreshListView().setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {
                    // Gated by the footer and isRefreshing, so at most one next-page load runs at
                    // a time.
                    if ( fragment.isRefreshFooterShowing() && !isRefreshing ) {
                        refreshUser(searchKey, false);
                    }
                }
            });
            // A non-empty starting or current query is loaded after setup via the handler;
            // otherwise the list is shown empty.
            if ( !TextUtils.isEmpty(searchKey) ) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshUser(searchKey, true);
                    }
                });

            } else {
                fragment.setListShown(true);
            }
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
        }

        /**
         * Mirrors refreshTrips for users; the searchKey parameter shadows the activity field, and
         * only the latest call's callback updates the list and sets usersInited.
         */
        public void refreshUser(String searchKey, boolean reset) {
            if (reset) {
                currentPage = 1;
            }
            isRefreshing = true;
            final int generation = ++requestGeneration;
            final Long reqkey = System.currentTimeMillis();
            final RequestHandle rh = BradaLorClient.searchUsers(searchKey, currentPage, new ResponseCallback<User>(getApplicationContext()) {
                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    super.onFailure(statusCode, throwable);
                    requests.remove(reqkey);
                    if (generation != requestGeneration) {
                        return;
                    }
                    // A failure for the latest call stops the spinner and marks the page inited,
                    // so a later swipe does not repeat the request.
                    if (fragment != null && fragment.getView() != null) {
                        isRefreshing = false;
                        fragment.getPullToRefreshListView().onRefreshComplete();
                        fragment.setListShown(true);
                        usersInited = true;
                    }
                }

                @Override
                public void onSuccess(JSONArray jsonObject, List<User> objects) {
                    super.onSuccess(jsonObject, objects);
                    requests.remove(reqkey);
                    if (generation != requestGeneration) {
                        return;
                    }
                    if (fragment != null && fragment.getView() != null) {

                        // Created on the first applied success; later successes reuse it,
                        // replacing rows for page 1 and appending for higher pages.
                        if (userAdapter == null) {
                            userAdapter = new UserListAdapter(SearchActivity.this, objects);
                            fragment.getPullToRefreshListView().setAdapter(userAdapter);
                        } else {
                            if (currentPage <= 1) {
                                userAdapter.setContents(objects);
                            } else {
                                userAdapter.addAll(objects);
                            }
                            userAdapter.notifyDataSetChanged();
                        }
                        // Fewer than 10 users, or an empty list, hides the footer and ends
                        // infinite scroll for this query.
                        if ( null != objects && objects.size() >= 10 && userAdapter.getCount() != 0 ) {
                            fragment.showRefreshFooter(true);
                        } else {
                            fragment.showRefreshFooter(false);
                        }
                        // Incremented only after an applied success, so a failed page load asks
                        // for the same page number next time.
                        currentPage += 1;
                        fragment.getPullToRefreshListView().onRefreshComplete();
                        fragment.setListShown(true);
                        isRefreshing = false;
                        usersInited = true;
                    }
                }
            });
            // The handle is stored after the request call returns; both callbacks remove it by the
            // same key once they run.
            requests.put(reqkey, rh);
        }
    }
}
