/*
 * Shows the current user's liked pictures in a three-column pull-to-refresh grid, loaded page by
 * page from BradaLorClient. refreshMyLikes is the single loader: the first load, pull to refresh
 * and scrolling to the bottom all call it, and its callback either replaces or appends the adapter
 * contents depending on mLikesPage. mIsRefreshMyLikes and mLikesRequestId are the shared state
 * that keeps only one request's answer in effect at a time. A broadcast receiver, live from
 * onCreate to onDestroy, patches the adapter when a photo is liked or unliked elsewhere. A tapped
 * cell hands a copy of the list to GeneralMediaActivity through the application object.
 */
package com.bradalor.android.frag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.GeneralMediaActivity;
import com.bradalor.android.R;
import com.bradalor.android.adapter.UserLikedPicturesAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.LikedPicture;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyLikesFragment extends PullToRefreshGridFragment {

    UserLikedPicturesAdapter mLikesAdapter;

    Handler mHandler = new Handler();
    /**
     * True from the moment a request is sent until the current request's callback runs; while it
     * is set, further refreshMyLikes calls return without sending anything. Only onRefresh forces
     * it back to false early.
     */
    boolean mIsRefreshMyLikes = false;
    /**
     * Next page to fetch, starting at 1. It rises by one only after a successful answer from the
     * current request, so a failed page is asked for again on the next call. A value of 1 means
     * replace the adapter contents; anything higher means append.
     */
    int mLikesPage = 1;
    /**
     * Counter stamped onto each request; a callback whose captured id no longer equals it belongs
     * to a request that pull to refresh has superseded, and it is dropped. Example: a scroll load
     * sends id 3, a pull sends id 4, then the id-3 reply arrives and returns before touching the
     * flag or the grid.
     */
    int mLikesRequestId = 0;

    BradaLorApplication mApplication;

    LikeBroadcastReceiver mReceiver;

    /**
     * Loads page mLikesPage. A call made while another request is in flight returns at once; a
     * pull to refresh clears that state first, and the older request's answer is then ignored.
     * The callback gets the application context only when clearExists is true, and null otherwise.
     */
    private void refreshMyLikes(boolean showProgress, boolean clearExists) {
        if (mIsRefreshMyLikes)
            return;
        mIsRefreshMyLikes = true;

        // Timestamp used as the key under which the request handle is kept in requests; both
        // callbacks remove that same key.
        final Long reqkey = System.currentTimeMillis();
        final int requestId = ++mLikesRequestId;
        RequestHandle request = BradaLorClient.getUserLikes(BradaLorApplication.getCurrentUser().getId() + "", mLikesPage,
                new ResponseCallback<LikedPicture>(clearExists ? getActivity().getApplicationContext() : null) {

            @Override
            public void onFailure(int statusCode, Throwable error) {
                super.onFailure(statusCode, error);
                // Removed before the stale-request check, so even a superseded request leaves the
                // map.
                requests.remove(reqkey);
                if (requestId != mLikesRequestId)
                    return;
                // The page number is not advanced here, so the next call retries the same page.
                mIsRefreshMyLikes = false;
                // The view is gone, so return before touching the grid.
                if (getView() == null)
                    return;
                getPullToRefreshGridView().onRefreshComplete();
                setListShown(true);
            }

            @Override
            public void onSuccess(JSONArray response, List<LikedPicture> objects) {
                super.onSuccess(response, objects);
                requests.remove(reqkey);
                if (requestId != mLikesRequestId)
                    return;
                mIsRefreshMyLikes = false;
                if (getView() == null)
                    return;
                // Example: page 1 replaces whatever was shown, and page 2 appends to it.
                if (mLikesPage > 1) {
                    mLikesAdapter.addAll(objects);
                } else {
                    mLikesAdapter.setContents(objects);
                }
                // The footer stays on only when this page came back with at least 10 items and the
                // grid is not empty. Example: 10 items keeps it on; 7 items, or 0 items on page 1,
                // turns it off.
                if (objects.size() < 10 || mLikesAdapter.getCount() == 0) {
                    mLikesAdapter.setFootreViewEnable(false);
                } else {
                    mLikesAdapter.setFootreViewEnable(true);
                }
                mLikesAdapter.notifyDataSetChanged();
                getPullToRefreshGridView().onRefreshComplete();
                setListShown(true);
                // Advanced last, after the grid is updated, so the next scroll load asks for the
                // following page.
                mLikesPage++;
            }
        });
        // Stored after getUserLikes returns; the callbacks remove it by the same key.
        requests.put(reqkey, request);
    }

    /**
     * Keeps the grid in step with likes made elsewhere in the app without a reload: a like inserts
     * the photo at the top, and an unlike removes it through the adapter. "user_like" defaults to
     * false, so an intent without that extra counts as an unlike.
     */
    class LikeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bradalor.android.broadcast.likePhoto".equals(action)) {
                boolean isLike = intent.getBooleanExtra("user_like", false);
                LikedPicture photo = intent.getParcelableExtra("photo");
                if (mLikesAdapter != null) {
                    if (isLike)
                        mLikesAdapter.addItem(0, photo);
                    else
                        mLikesAdapter.removeItem(photo);
                    mLikesAdapter.notifyDataSetChanged();
                }
            }

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = (BradaLorApplication)getActivity().getApplication();
        // Created here rather than with the view, so it and its items outlive view recreation;
        // onViewCreated attaches it to each new grid.
        mLikesAdapter = new UserLikedPicturesAdapter(getActivity(), null, 3);
        mReceiver = new LikeBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bradalor.android.broadcast.likePhoto");
        // Paired with unregisterReceiver in onDestroy, so broadcasts update the adapter even while
        // the fragment has no view.
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the list copy that onItemClick left on the application object.
        mApplication.setGeneralMediaContent(null);
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GridView gView = getPullToRefreshGridView().getRefreshableView();
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_bucket_item_spacing);
        gView.setVerticalSpacing(spacing);
        gView.setHorizontalSpacing(spacing);
        gView.setNumColumns(3);
        gView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
        gView.setPadding(padding, padding, padding, padding);
        gView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);


        getPullToRefreshGridView().setOnRefreshListener(new OnRefreshListener<GridView>() {

            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                // Clearing the flag lets the load go ahead even while an earlier request is in
                // flight; the new request id then makes that earlier reply be ignored.
                mLikesPage = 1;
                mIsRefreshMyLikes = false;
                refreshMyLikes(false, true);
            }
        });

        getPullToRefreshGridView().getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the adapter's range are ignored.
                if (position >= 0 && position < mLikesAdapter.getCount()) {
                    ArrayList<LikedPicture> contents = new ArrayList<LikedPicture>();
                    // A new list is handed over, so later adapter changes do not alter the list
                    // the media screen was given; the elements themselves are shared.
                    contents.addAll(mLikesAdapter.getContents());
                    mApplication.setGeneralMediaContent(contents);

                    Intent i = new Intent(getActivity(), GeneralMediaActivity.class);
                    // Tells the media activity to read its list from the application object;
                    // "position" selects the starting item.
                    i.putExtra("use_application_data", true);
                    i.putExtra("position", position);
                    startActivity(i);
                    getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }

        });

        getPullToRefreshGridView().getRefreshableView().setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fires once scrolling stops with the last position visible; the request asks
                    // for mLikesPage, the page after the last one loaded.
                    if (view.getLastVisiblePosition() == view.getCount()-1) {
                        // reach bottom
                        refreshMyLikes(false, true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        getPullToRefreshGridView().setAdapter(mLikesAdapter);
        //request data
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Runs as a queued message after onViewCreated has returned. The page is reset to
                // 1 so setContents replaces the list, and clearExists is false so the callback is
                // built without a context.
                mLikesPage = 1;
                refreshMyLikes(false, false);
            }
        });
    }


}
