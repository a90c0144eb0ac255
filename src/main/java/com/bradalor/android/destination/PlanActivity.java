/*
 * Loads one destination plan by id and shows it in a pinned-header list. onCreate caches the views
 * in a ViewHolder, adds an info header and a trip footer to the list, and calls getPlanDetail;
 * that request's success callback hands the parsed plan to fillDataIntoViews. fillDataIntoViews
 * flattens the plan's days into typed rows (day header, memo, note, candidate, closing tips),
 * keeps them in mPlanItemList, and groups each day's rows into contenItemList for the detail
 * adapter. A sliding navigation panel shows the same rows with memos dropped; toggleNavigation
 * animates it in and out, and tapping one of its rows scrolls the main list to the matching row.
 * The options menu shares the plan or toggles it as a favorite, which updates the user's count,
 * the cached favorites list and a broadcast.
 */
package com.bradalor.android.destination;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BlurActionBarActivity;
import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.ShareActivity;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.adapter.DestinationPlanDetailAdatper;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.destination.adapter.PlanNavigationListAdapter;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.model.DestinationPlanDays;
import com.bradalor.android.model.DestinationPlanDetailCellObject;
import com.bradalor.android.model.DestinationPlanListItem;
import com.bradalor.android.model.DestinationPlanNote;
import com.bradalor.android.model.DestinationPlanNoteLocation;
import com.bradalor.android.model.DestinationTripTagTrip;
import com.bradalor.android.model.Favorite;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.ViewUtils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import za.co.immedia.pinnedheaderlistview.PinnedHeaderListView;

public class PlanActivity extends BlurActionBarActivity implements OnClickListener, OnItemClickListener, OnScrollListener {
    /**
     * Null until the detail request succeeds, so the menu, click and share handlers check it
     * before use.
     */
    DestinationPlan mPlan;

    View mMapBtn;

    /**
     * Flat row list from convertDestinationPlanListItem, in the same order as the main list's data
     * rows. toggleNavigation and onItemClick both map between list positions and these indices.
     */
    ArrayList<DestinationPlanListItem> mPlanItemList;

    DestinationPlanDetailAdatper adapter;

    /**
     * Plan id read from the intent extra "id" (0 when the extra is absent); getPlanDetail builds
     * the request path from it.
     */
    long id;

    PlanNavigationListAdapter navigationAdapter;

    /**
     * Passed to the authorization check in checkPlanFav so that the login request is tied to this
     * screen.
     */
    private static final int REQUEST_CODE_LOGIN = 106;

    private static final String ROUTE_FIELD = " / %s个旅行地";

    /**
     * True while a panel animation runs. toggleNavigation ignores calls while it is set, and each
     * animator set's onAnimationEnd clears it.
     */
    private boolean isAnimation = false;

    /**
     * Comes from the intent extra "isFromUser"; fillDataIntoViews shows and fills the trip footer
     * only when it is true.
     */
    boolean isFromUser;

    /**
     * Per-day groups of rows that the detail adapter receives. It is created once in onCreate, and
     * convertDestinationPlanListItem only ever appends to it.
     */
    ArrayList<DestinationPlanDetailCellObject> contenItemList;

    /**
     * Starts false, so the first setContentShown(true) call actually swaps the loading view for
     * the content.
     */
    boolean mContentShown = false;


    /**
     * The next three overrides give the base class the blurred cover, the header view and the list
     * view held in mHolder.
     */
    @Override
    protected View getBluredImageView() {
        return mHolder.mCoverBlured;
    }

    @Override
    protected View getHeaderView() {
        return mHolder.mHeaderView;
    }

    @Override
    protected ListView getListView() {
        return mHolder.mListView;
    }

    // 初始化显示内容
    private void iniHeaderView() {
        // Does nothing until a plan has arrived. The summary is built from the day count, then the
        // budget when it is above zero, then the count of places.
        if (mPlan != null) {
            loadHeaderImage(mPlan.getImage_url(), mHolder.mCoverBlured, mHolder.mCoverView, null);
            mHolder.mDesc.setText(mPlan.getDescription());

            List<DestinationPlanDays> dayList = mPlan.getPlanDays();
            // For example, a three-day plan with budget 2000 gives the formatted days text, then "
            // | " and the formatted budget, then the suffix from getTravelCountInfo. A budget of 0
            // leaves out the budget part.
            String infoText = String.format(getString(R.string.destination_plan_days), dayList.size());
            int budget = mPlan.getBudget();
            if (budget > 0) {
                infoText += " | " + String.format(getString(R.string.destination_plan_budget), budget);
            }
            mHolder.mName.setText(mPlan.getName());
            mHolder.mSummary.setText(infoText + getTravelCountInfo());
        }
    }

    /**
     * Counts every note on every day, candidates included, and formats the total into ROUTE_FIELD.
     * Days with 2 and 3 notes give 5. A missing plan or day list gives 0.
     */
    private String getTravelCountInfo() {
        int count = 0;
        if (mPlan != null) {
            List<DestinationPlanDays> dayList = mPlan.getPlanDays();
            if (dayList != null) {
                int daySize = dayList.size();
                for (int i = 0; i < daySize; i++) {
                    DestinationPlanDays oneDay = dayList.get(i);
                    List<DestinationPlanNote> noteList = oneDay.getPlanNodes();
                    count += noteList.size();
                }
            }
        }
        return String.format(ROUTE_FIELD, String.valueOf(count));

    }

    // 初始化数据
    public void fillDataIntoViews(DestinationPlan plan) {
        // A null plan is ignored, so the loading view stays on screen. Order matters here. mPlan
        // must be set before iniHeaderView reads it. The conversion must fill contenItemList
        // before the adapter receives it. The navigation list is built from the converted rows.
        if (plan != null) {
            mPlan = plan;
            iniHeaderView();

            if (isFromUser) {
                // The trip footer is filled only for plans opened from a user's trip; otherwise it
                // is hidden.
                fetchUserFooter(plan.getTrip());
                mHolder.mUserView.setVisibility(View.VISIBLE);
            } else {
                mHolder.mUserView.setVisibility(View.GONE);
            }

            mPlanItemList = convertDestinationPlanListItem(plan);

            adapter = new DestinationPlanDetailAdatper(this, plan, mHolder.mListView, contenItemList);
            mHolder.mListView.setAdapter(adapter);
            initNavigationView(mPlanItemList);

            setContentShown(true);
            // Rebuilds the options menu so the favorite icon matches the loaded plan's flag.
            invalidateOptionsMenu();
        }
    }

    /**
     * Cross-fades the loading view and the content, but only when the requested state differs from
     * mContentShown; a repeated call with the same value does nothing. mContent is looked up on
     * the first call.
     */
    void setContentShown(boolean isShownContent) {
        if (mHolder.mContent == null) {
            mHolder.mContent = findViewById(R.id.content);
        }
        if (isShownContent != mContentShown) {
            mContentShown = isShownContent;
            if (isShownContent) {
                mHolder.mLoadingView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                        android.R.anim.fade_out));
                mHolder.mContent.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
                mHolder.mLoadingView.setVisibility(View.GONE);
                mHolder.mContent.setVisibility(View.VISIBLE);
            } else {
                mHolder.mLoadingView.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in));
                mHolder.mContent.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out));
                mHolder.mLoadingView.setVisibility(View.VISIBLE);
                mHolder.mContent.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_destination_plan_layout);
        contenItemList = new ArrayList<DestinationPlanDetailCellObject>();

        // The extras are read before the request starts, because getPlanDetail uses id.
        id = getIntent().getLongExtra("id", 0);
        isFromUser = getIntent().getBooleanExtra("isFromUser", false);

        mHolder = new ViewHolder();
        mHolder.mListView = (PinnedHeaderListView) findViewById(R.id.plan_listview);
        mHolder.mListView.setDivider(null);

        mHolder.mHeaderView = findViewById(R.id.plan_header);
        mHolder.mCoverView = (HeightFollowWidthImageViewNoProgress) findViewById(R.id.plan_cover);
        mHolder.mCoverBlured = (HeightFollowWidthImageViewNoProgress) findViewById(R.id.plan_cover_blured);
        mHolder.mHeaderMask = findViewById(R.id.trip_vertical_tf_header_mask);
        mHolder.mLoadingView = findViewById(R.id.plan_loading_layout);

        mHolder.mHeaderInfoContainer = findViewById(R.id.plan_header_info);

        // The info header is inflated without a parent and added to the list below. The
        // description view is found inside it, while the name and summary views come from the
        // activity layout.
        mHolder.mInfoHeaderView = getLayoutInflater().inflate(R.layout.destiantion_plan_header_info, null);

        mHolder.mName = (TextView) findViewById(R.id.plan_name);
        mHolder.mDesc = (TextView) mHolder.mInfoHeaderView.findViewById(R.id.plan_desc);
        mHolder.mSummary = (TextView) findViewById(R.id.plan_summary);
        mMapBtn = findViewById(R.id.plan_view_map);

        mHolder.mNavigationList = (ListView) findViewById(R.id.plan_navigation_list);
        mHolder.mNavigationBtn = findViewById(R.id.plan_navigation_btn);
        mHolder.mNavigationView = findViewById(R.id.plan_left_layout);

        mMapBtn.setOnClickListener(this);

        // Footer showing the trip the plan came from. Its 10dp side padding is converted to
        // pixels, so on a density of 2.0 the padding is 20px.
        View userfooter = getLayoutInflater().inflate(R.layout.act_destination_trip_footer, null);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
                .getDisplayMetrics());
        userfooter.setPadding(padding, 0, padding, 0);
        ((TextView) userfooter.findViewById(R.id.title)).setText(R.string.plan_from_trip);
        mHolder.mUserView = userfooter.findViewById(R.id.userfooter);
        mHolder.mFooterView = userfooter.findViewById(R.id.mfooter);
        mHolder.mTripName = (TextView) userfooter.findViewById(R.id.trip_item_name);
        mHolder.mTripSummary = (TextView) userfooter.findViewById(R.id.trip_item_summary);
        mHolder.mUserAvatar = (ImageView) userfooter.findViewById(R.id.trip_item_avatar);

        // Called only after mHolder already holds the views that the overridden getters above
        // return.
        setupViews();

        // The info header sits above the data rows. This is why list positions and mPlanItemList
        // indices differ.
        mHolder.mListView.addHeaderView(mHolder.mInfoHeaderView);

        mHolder.mNavigationBtn.setOnClickListener(this);

        // The footer tap reads the trip from mPlan when it happens and opens it with from_server
        // set to true.
        mHolder.mUserView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent goToTripIntent = new Intent(PlanActivity.this, TripVerticalTrainFlowActivity.class);
                goToTripIntent.putExtra("trip_id", mPlan.getTrip().getId());
                goToTripIntent.putExtra("trip_name", mPlan.getTrip().getName());
                goToTripIntent.putExtra("from_server", true);
                startActivity(goToTripIntent);
            }
        });

        setTitle("");

        mHolder.mListView.addFooterView(userfooter);

        // This activity receives the list's scroll callbacks, which drive the header fade in
        // onScroll.
        setOnListViewScrollListener(this);

        // The request starts last, once every view its callback fills has been set up.
        getPlanDetail();
    }

    /**
     * Fills the footer from the trip. The avatar goes through the image loader with a default
     * thumbnail, and the summary formats the start date, the day count and the photo count.
     */
    private void fetchUserFooter(DestinationTripTagTrip trip) {
        ImageLoaderUtils.displayPic(trip.getUser().getImage(), mHolder.mUserAvatar, true, true,
                R.drawable.thumbnail_a_default, null, false);
        mHolder.mTripName.setText(trip.getName());
        String format = getString(R.string.destination_trip_infos);
        String s = String.format(format, trip.getStartDate(), trip.getDays(), trip.getPhotosCount());
        mHolder.mTripSummary.setText(s);
    }

    /**
     * Turns raw tip text into styled text. It removes every \r, drops one trailing \n, bolds each
     * #...# span with its hashes kept, and turns the remaining newlines into <br/>. For example,
     * "See #Old Town#\n" becomes "See <b>#Old Town#</b>". A null input gives empty styled text.
     */
    private Spanned processTextStyle(String tips) {
        if (tips == null) {
            return Html.fromHtml("");
        }
        String result = tips.replaceAll("\r", "");
        if (result.endsWith("\n")) {
            result = result.substring(0, (result.length() - 1));
        }
        result = result.replaceAll("#[^#]+#", "<b>$0</b>");
        result = result.replaceAll("\n", "<br/>");
        return Html.fromHtml(result);
    }

    // 0: no candidate neighbour, 1: first of a group, 2: middle of a group, 3: last of a group
    private int calculateCANDIDATEPositionType(List<DestinationPlanNote> planNodeList, int position) {
        // Only the two direct neighbours in the same day are checked, and a neighbour counts only
        // if it is itself a candidate. The note at position is not checked; the caller only passes
        // candidates. For notes [A, C1, C2, C3], where A is not a candidate, C1 gets 1, C2 gets 2
        // and C3 gets 3. A candidate with no candidate neighbour gets 0.
        int positionType = 0;
        int firstPrefix = position - 1;
        int lastSuffix = position + 1;
        int itemCount = planNodeList.size();
        DestinationPlanNote firstPrefixModel = null;
        if ((firstPrefix < itemCount) && (firstPrefix >= 0)) {
            firstPrefixModel = planNodeList.get(firstPrefix);
            if (!firstPrefixModel.isCandidate()) {
                firstPrefixModel = null;
            }
        }

        DestinationPlanNote lastSuffixModel = null;
        if ((lastSuffix < itemCount) && (lastSuffix > 0)) {
            lastSuffixModel = planNodeList.get(lastSuffix);
            if (!lastSuffixModel.isCandidate()) {
                lastSuffixModel = null;
            }
        }

        if ((firstPrefixModel != null) || (lastSuffixModel != null)) {
            if ((firstPrefixModel == null) && (lastSuffixModel != null)) {
                positionType = 1;
            } else if ((firstPrefixModel != null) && (lastSuffixModel == null)) {
                positionType = 3;
            } else if ((firstPrefixModel != null) && (lastSuffixModel != null)) {
                positionType = 2;
            }
        }
        return positionType;
    }

    /**
     * Rows are emitted day by day in this order: a header (type 0) with a 1-based dayIndex, an
     * optional memo (type 2), then one row per note, either a candidate (type 4) or a regular note
     * (type 1). After the last day comes the plan tips row (type 3, dayIndex -1). Every row except
     * the header also goes into that day's group in contenItemList.
     */
    private ArrayList<DestinationPlanListItem> convertDestinationPlanListItem(DestinationPlan plan) {
        ArrayList<DestinationPlanListItem> dataList = new ArrayList<DestinationPlanListItem>();
        List<DestinationPlanDays> dayList = plan.getPlanDays();
        int daySize = dayList.size();
        for (int i = 0; i < daySize; i++) {
            ArrayList<DestinationPlanListItem> oneContentList = new ArrayList<DestinationPlanListItem>();
            DestinationPlanDays oneDay = dayList.get(i);
            // header layout
            DestinationPlanListItem header = new DestinationPlanListItem();
            // The header's text is filled in later from the notes' destinations. Each note that
            // has a destination overwrites it, so the last such note in the day wins.
            header.nodeType = 0;
            header.dayIndex = i + 1;
            dataList.add(header);

            // memo layout
            boolean memoExists = false;
            String dayMemo = oneDay.getMemo();
            if (dayMemo != null && dayMemo.length() > 0) {
                DestinationPlanListItem memo = new DestinationPlanListItem();
                memo.nodeType = 2;
                memo.text = processTextStyle(dayMemo);
                dataList.add(memo);
                memoExists = true;

                oneContentList.add(memo);
            }

            List<DestinationPlanNote> noteList = oneDay.getPlanNodes();
            int noteListSize = noteList.size();
            for (int j = 0; j < noteListSize; j++) {
                DestinationPlanNote oneNote = noteList.get(j);
                if (oneNote.isCandidate()) {
                    DestinationPlanListItem candi = new DestinationPlanListItem();
                    candi.nodeType = 4;
                    // Only the first row under a header loses its top margin. If a memo is
                    // present, the memo is that first row.
                    if (j == 0 && !memoExists) {
                        candi.showTopMargin = false;
                    } else {
                        candi.showTopMargin = true;
                    }

                    // Candidate rows carry their grouping position, an empty image URL and a
                    // distance of 0.
                    int positionType = calculateCANDIDATEPositionType(noteList, j);
                    candi.positionType = positionType;

                    candi.notePosition = oneNote.getPosition();
                    candi.dayIndex = i + 1;
                    candi.noteImageUrl = "";
                    candi.text = processTextStyle(oneNote.getTips());
                    candi.noteEntryId = oneNote.getEntryId();
                    candi.noteEntryType = DestinationPOIItem.DestinationPOIType.getEnumFromString(oneNote.getEntryType());
                    candi.attractionType = oneNote.getAttractionType();
                    candi.noteEntryName = oneNote.getEntryName();
                    candi.distance = 0;
                    candi.userEntry = oneNote.isUserEntry();
                    if (oneNote.getDestination() != null) {
                        header.text = processTextStyle(oneNote.getDestination().getNameZhCn());
                    }
                    dataList.add(candi);
                    // 带有候选地内容
                    oneContentList.add(candi);
                } else {
                    DestinationPlanListItem content = new DestinationPlanListItem();
                    if (j == 0 && !memoExists) {
                        content.showTopMargin = false;
                    } else {
                        content.showTopMargin = true;
                    }
                    content.nodeType = 1;
                    content.dayIndex = i + 1;
                    content.notePosition = oneNote.getPosition();
                    content.noteImageUrl = oneNote.getImageUrl();
                    content.text = processTextStyle(oneNote.getTips());
                    content.noteEntryId = oneNote.getEntryId();
                    content.noteEntryType = DestinationPOIItem.DestinationPOIType.getEnumFromString(oneNote.getEntryType());
                    content.attractionType = oneNote.getAttractionType();
                    content.noteEntryName = oneNote.getEntryName();
                    // Regular notes keep their image and distance. nextNodeType tells the adapter
                    // whether the next note in the day is a candidate (4) or not (-1).
                    content.distance = oneNote.getDistance();
                    content.userEntry = oneNote.isUserEntry();
                    content.nextNodeType = getNextDestinationPlanNoteType(noteList, j);
                    if (oneNote.getDestination() != null) {
                        header.text = processTextStyle(oneNote.getDestination().getNameZhCn());
                    }
                    dataList.add(content);

                    // 带有旅行地的内容
                    oneContentList.add(content);
                }
            }

            // This is the last row added for the day; for a day with no memo and no notes, it is
            // the header itself. Every day except the last marks that row as the day's end. The
            // last day gets the plan tips row appended instead.
            DestinationPlanListItem lastContent = dataList.get(dataList.size() - 1);

            boolean moreDays = (daySize != (i + 1));

            if (lastContent != null && moreDays) {
                lastContent.oneDayEnd = true;
            }

            if (!moreDays) {
                String plansTips = plan.getTips();
                // The tips row is added only when the plan's tips are non-empty.
                if (plansTips != null && !"".equals(plansTips)) {
                    if (plansTips != null && !"".equals(plansTips)) {
                        DestinationPlanListItem tips = new DestinationPlanListItem();
                        tips.nodeType = 3;
                        tips.dayIndex = -1;
                        tips.text = processTextStyle(plansTips);
                        dataList.add(tips);

                        oneContentList.add(tips);
                    }
                }
            }

            // Pairs the day's header with that day's rows, one group per day, in day order.
            contenItemList.add(new DestinationPlanDetailCellObject(header, oneContentList));
        }
        return dataList;
    }

    /**
     * Returns 4 when the next note in the same day exists and is a candidate. Otherwise it returns
     * -1; for example, the last note of a day always gets -1.
     */
    private int getNextDestinationPlanNoteType(List<DestinationPlanNote> noteList, int position) {
        int nextType = -1;
        int nextIndex = position + 1;
        if (nextIndex < noteList.size() && nextIndex > 0) {
            DestinationPlanNote note = noteList.get(nextIndex);
            if (note.isCandidate()) {
                nextType = 4;
            }
        }
        return nextType;
    }

    private void getPlanDetail() {
        // For id 42, the path is "plans/42.json". On success the views are filled. On failure only
        // a network-error toast is shown, and the loading view stays visible.
        String url = "plans/" + id + ".json";
        BradaLorClient.getDestinationPlanDetail(new ResponseCallback<DestinationPlan>() {

            @Override
            public void onSuccess(JSONObject response, DestinationPlan response1) {
                super.onSuccess(response, response1);
                fillDataIntoViews(response1);
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                super.onFailure(statusCode, e);
                Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }, url);
    }

    /**
     * Gives other classes the loaded plan; the result is null before the request succeeds.
     */
    public DestinationPlan getDestinationPlan() {
        return mPlan;
    }

    private void checkPlanFav() {
        // Proceeds only when a plan is loaded and checkAuthorization returns true. Each request is
        // stored in requests under the current time in milliseconds, and both callbacks remove it.
        if (mPlan != null && BradaLorApplication.checkAuthorization(this, -1, REQUEST_CODE_LOGIN)) {
            Long requestKey = System.currentTimeMillis();
            requests.put(requestKey, BradaLorClient.favorite(String.valueOf(mPlan.getId()), "Plan",
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                JSONObject errorResponse) {
                            requests.remove(requestKey);
                            ResponseCallback.checkFailureReason(getApplicationContext(), statusCode, throwable);
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            requests.remove(requestKey);
                            if (response != null) {
                                try {
                                    // The response's "result" boolean is taken as the plan's new
                                    // favorite state. Without that key, nothing changes.
                                    if (response.has("result")) {
                                        boolean isFav = response.getBoolean("result");
                                        mPlan.setCurrentUserFavorite(isFav);
                                        invalidateOptionsMenu();
                                        if (isFav) {
                                            MobclickAgent.onEvent(getApplicationContext(), "favorite_attraction");
                                        }

                                        if (BradaLorApplication.getCurrentUser() != null) {
                                            // The user's favorite count moves by one and is
                                            // clamped at 0. For example, unfavoriting with a count
                                            // of 0 leaves it at 0. The token update follows the
                                            // change.
                                            int favNumber = BradaLorApplication.getCurrentUser().getPoiFavoritesCount();
                                            BradaLorApplication.getCurrentUser().setPoiFavoritesCount(
                                                    Math.max(0, isFav ? favNumber + 1 : favNumber - 1));
                                            ((BradaLorApplication) getApplication()).updateToken();
                                        }

                                        Toast.makeText(PlanActivity.this, isFav ? R.string.read_plan_favorite_success
                                                : R.string.read_favorite_cancel, Toast.LENGTH_SHORT).show();

                                        // This entry describes the plan in the cached favorites
                                        // list. A new favorite goes to the front of the list. An
                                        // unfavorite goes through List.remove, which matches
                                        // entries with Favorite's equals.
                                        Favorite f = new Favorite();
                                        f.setFavorableId(mPlan.getId());
                                        f.setFavorableType("Plan");
                                        f.setImageUrl(mPlan.getImage_url());
                                        f.setName(mPlan.getName());

                                        List<Favorite> favorites = null;
                                        String favs = mCacheManager
                                                .getTextualCache(getString(R.string.cache_my_favorite_filename));
                                        // When the cache is empty or parses to null, a fresh list
                                        // is used.
                                        if (!TextUtils.isEmpty(favs)) {
                                            Type type = new TypeToken<List<Favorite>>() {
                                            }.getType();
                                            favorites = GsonHelper.getGsonInstance().fromJson(favs, type);
                                        }
                                        if (favorites == null) {
                                            favorites = new ArrayList<Favorite>();
                                        }

                                        if (isFav) {
                                            favorites.add(0, f);
                                        } else {
                                            favorites.remove(f);
                                        }

                                        // A failed cache write is only printed; the broadcast
                                        // below is still sent.
                                        try {
                                            mCacheManager.saveTextualCache(getString(R.string.cache_my_favorite_filename),
                                                    GsonHelper.getGsonInstance().toJson(favorites));
                                        } catch (IOException ignored) {
                                            ignored.printStackTrace();
                                        }

                                        // Tells other components the new state, passing the flag
                                        // and the Favorite entry.
                                        Intent local = new Intent();
                                        local.setAction("com.bradalor.android.broadcast.favoriteAttraction");
                                        local.putExtra("user_like", isFav);
                                        local.putExtra("favorite", f);
                                        sendBroadcast(local);
                                    }
                                } catch (JSONException ignored) {
                                }
                            }
                        }
                    }));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The icon is chosen from the plan's favorite flag; before the plan loads, it shows the
        // unchecked icon. Each invalidateOptionsMenu call runs this again.
        getMenuInflater().inflate(R.menu.menu_destination_plan_nav, menu);
        MenuItem favItem = menu.findItem(R.id.menu_destination_plan_favorite);
        if (mPlan != null && mPlan.getCurrentUserFavorite()) {
            favItem.setIcon(R.drawable.collection_checked_b);
        } else {
            favItem.setIcon(R.drawable.collection_b);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_destination_plan_share:
            // Both handlers return quietly without a loaded plan, and super is still called for
            // every item.
            sendShareRequest(mPlan);
            break;
        case R.id.menu_destination_plan_favorite:
            checkPlanFav();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendShareRequest(final DestinationPlan plan) {
        // Sharing happens only when a plan is loaded and its image URL passes isHttpPath;
        // otherwise the tap does nothing.
        if (plan != null) {
            String url = String.format(getString(R.string.plan_url), plan.getId());
            String imageUrl = plan.getImage_url();
            if (ImageLoaderUtils.isHttpPath(imageUrl)) {
                share(url, imageUrl, plan);
            }
        }
    }

    private void share(final String targetUrl, final String imageUrl, final DestinationPlan plan) {
        DialogShareFragment shareDialog = new DialogShareFragment();
        // Item types 0, 1, 6 and 7 set name and are handed to ShareActivity below. Types 2/3 share
        // through ShareManager's QQ call and types 4/5 through its WeChat call; in each pair, the
        // second type passes true as the last argument.
        shareDialog.setOnContentSetListener(new DialogShareFragment.OnContentSelectedListener() {

            @Override
            public void onItemSelected(DialogShareFragment.Item item) {
                String title = getString(R.string.share_title_plan);
                String description = plan.getName();
                int type = 0;
                String name = null;
                switch (item.type) {
                // shared through ShareActivity
                case 0:
                case 1:
                case 6:
                case 7:
                    type = item.type;
                    name = item.name;
                    break;
                // QQ
                case 2:
                case 3:
                    ShareManager.shareToQQ(PlanActivity.this, title, description, targetUrl, imageUrl,
                            item.type == 3);
                    break;
                // WeChat
                case 4:
                case 5:
                    // The WeChat path builds its title from the plan name and passes a single
                    // space as the description.
                    description = plan.getName() + getString(R.string.share_content_postfix);
                    title = PlanActivity.this.getString(R.string.share_title_plan_wechat, plan.getName());
                    ShareManager.shareToWechat(PlanActivity.this, title, " ", targetUrl, imageUrl,
                            item.type == 5);
                    break;
                default:
                    break;
                }

                // name stays null for the direct-share types, so ShareActivity opens only for 0,
                // 1, 6 and 7.
                if (name != null) {
                    Intent intent = new Intent(getApplicationContext(), ShareActivity.class);
                    String content = String.format(getString(R.string.share_content_plan_weibo), plan.getName());
                    intent.putExtra("content", content);
                    intent.putExtra("target_url", targetUrl);
                    intent.putExtra("image_url", imageUrl);
                    intent.putExtra("share_type", type);
                    intent.putExtra("share_name", name);
                    intent.putExtra("target_type", "Plan");
                    intent.putExtra("target_id", plan.getId());
                    intent.putExtra("topic_type", "destination");
                    startActivity(intent);
                }
            }
        });
        shareDialog.show(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.plan_view_map:
            // The map needs a loaded plan. The navigation button closes or opens the side panel.
            if (mPlan != null) {
                gotoPlanMap();
            }
            break;

        case R.id.plan_navigation_btn:
        case R.id.plan_title_layout:
            toggleNavigation();
            break;
        }
    }

    private void gotoPlanMap() {
        // Collects every note of every day, candidates included, with a 0-based dayIndex; list
        // rows use 1-based indices. toggleNavigation runs before the map opens and flips the
        // panel's current state.
        List<DestinationPlanDays> dayList = mPlan.getPlanDays();
        ArrayList<DestinationPlanNoteLocation> locations = new ArrayList<DestinationPlanNoteLocation>();
        for (int i = 0; i < dayList.size(); i++) {
            DestinationPlanDays oneDay = dayList.get(i);
            List<DestinationPlanNote> noteList = oneDay.getPlanNodes();
            for (int j = 0; j < noteList.size(); j++) {
                DestinationPlanNote note = noteList.get(j);
                DestinationPlanNoteLocation location = new DestinationPlanNoteLocation();
                location.lat = note.getLat();
                location.lng = note.getLng();
                location.name = note.getEntryName();
                location.dayIndex = i;
                location.id = note.getEntryId();
                location.candidate = note.isCandidate();
                location.type = DestinationPOIItem.DestinationPOIType.getEnumFromString(note.getEntryType());
                location.attractionType = note.getAttractionType();
                locations.add(location);
            }
        }
        toggleNavigation();
        Intent intent = new Intent(this, DestinationPlanMapActivity.class);
        intent.putParcelableArrayListExtra("data", locations);
        intent.putExtra("daysCount", dayList.size());
        startActivity(intent);
        MobclickAgent.onEvent(this, "view_plan_map");
    }

    private void initNavigationView(ArrayList<DestinationPlanListItem> dataList) {
        // Works on a copy so that mPlanItemList keeps its memo rows. The panel lists headers,
        // notes, candidates and tips.
        ArrayList<DestinationPlanListItem> originList = new ArrayList<DestinationPlanListItem>();
        originList.addAll(dataList);
        for (int i = 0; i < originList.size(); i++) {
            DestinationPlanListItem item = originList.get(i);
            // drop day memo items
            if (item.nodeType == 2) {
                originList.remove(i);
            }
        }
        navigationAdapter = new PlanNavigationListAdapter(this, originList);
        mHolder.mNavigationList.setAdapter(navigationAdapter);
        mHolder.mNavigationList.setOnItemClickListener(this);
    }

    private void toggleNavigation() {
        // Opening the panel positions its list at the day of the main list's first visible row.
        // That row index is the first visible position minus the header count, clamped at 0. If
        // the row is not a day header, the loop scans upward to the nearest header. For example,
        // first visible 5 with 1 header gives row 4, and the scan stops at that day's header row.
        if (!isAnimation) {
            isAnimation = true;
            int visible = mHolder.mNavigationView.getVisibility();
            if (visible != View.VISIBLE) {
                mHolder.mNavigationView.setVisibility(View.VISIBLE);
                if (navigationAdapter != null && adapter != null) {
                    int first = mListView.getFirstVisiblePosition();
                    first -= mListView.getHeaderViewsCount();
                    if (first < 0) {
                        first = 0;
                    }

                    try {
                        DestinationPlanListItem item = mPlanItemList.get(first);
                        DestinationPlanListItem dayItem = null;
                        if (item.nodeType == 0) {
                            dayItem = item;
                        } else {
                            // 向上查找该day
                            for (int i = first; i >= 0; i--) {
                                dayItem = mPlanItemList.get(i);
                                if (dayItem != null && dayItem.nodeType == 0) {
                                    break;
                                }
                            }
                        }

                        if (item != null) {

                            int positon = navigationAdapter.getItemDayPosition(dayItem, first);

                            if (positon >= 0) {
                                mHolder.mNavigationList.setSelection(positon);
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                // Over 300ms the panel slides in from its own width to the left while the
                // navigation button slides down by its height. The button is hidden when the
                // animation ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mHolder.mNavigationView, "translationX",
                        -mHolder.mNavigationView.getWidth(), 0);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(mHolder.mNavigationBtn, "translationY", 0,
                        mHolder.mNavigationBtn.getHeight());
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.play(animator).with(animator2);
                set.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        mHolder.mNavigationBtn.setVisibility(View.GONE);
                        isAnimation = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
                set.start();
                MobclickAgent.onEvent(getApplicationContext(), "view_trip_plan");

            } else {
                // Closing reverses this. The button is shown as the animation starts, and the
                // panel is hidden once it ends.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mHolder.mNavigationView, "translationX", 0,
                        -mHolder.mNavigationView.getWidth());
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(mHolder.mNavigationBtn, "translationY",
                        mHolder.mNavigationBtn.getHeight(), 0);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(300);
                set.play(animator).with(animator2);
                set.addListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator arg0) {
                        mHolder.mNavigationBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animator arg0) {
                        mHolder.mNavigationView.setVisibility(View.GONE);
                        isAnimation = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator arg0) {
                    }
                });
                set.start();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A fast repeated tap is ignored. A tap on the panel's last row is treated as a tap on the
        // row before it; with 10 rows, position 9 becomes 8.
        if (ViewUtils.isFastDoubleClick()) {
            return;
        }

        if (position == navigationAdapter.getCount() - 1) {
            position -= 1;
        }

        DestinationPlanListItem item = (DestinationPlanListItem) navigationAdapter.getItem(position);
        // The first main row with the same nodeType, dayIndex and notePosition is the target. Its
        // list position is its index plus 2, because mPlanItemList indices exclude the rows above
        // the data. The panel closes even when nothing matches.
        if (mPlanItemList != null) {
            for (int i = 0; i < mPlanItemList.size(); i++) {
                DestinationPlanListItem item2 = mPlanItemList.get(i);
                if (item.nodeType == item2.nodeType && item.dayIndex == item2.dayIndex
                        && item.notePosition == item2.notePosition) {
                    mHolder.mListView.setSelection(i + 2);
                    break;
                }
            }
            toggleNavigation();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fades the header info and mask as the header moves. The ratio of its translation to
        // mMinHeaderTranslation is clamped to 0..1 and interpolated, and alpha is 1 minus that
        // value, clamped again. An untranslated header gives ratio 0 and alpha 1.
        float ratio = clamp(mHeader.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
        float alpha = 1 - mSmoothInterpolator.getInterpolation(ratio);
        alpha = clamp(alpha, 0.0f, 1.0f);
        mHolder.mHeaderInfoContainer.setAlpha(alpha);
        mHolder.mHeaderMask.setAlpha(alpha);

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Holds the views found in onCreate. mContent is filled on the first setContentShown call.
     */
    static class ViewHolder {
        TextView mInfo;

        TextView mTripName;

        TextView mTripSummary;

        ImageView mUserAvatar;

        View mFooterView;

        View mUserView;

        PinnedHeaderListView mListView;

        View mContent;

        View mHeaderView;

        HeightFollowWidthImageViewNoProgress mCoverView;

        HeightFollowWidthImageViewNoProgress mCoverBlured;

        View mLoadingView;

        View mHeaderMask;

        View mHeaderInfoContainer;

        View mInfoHeaderView;

        TextView mName;

        TextView mDesc;

        TextView mSummary;

        ListView mNavigationList;

        View mNavigationBtn;

        View mNavigationView;
    }

    /**
     * Assigned in onCreate; the getters, the back handling and the touch handling below all read
     * it.
     */
    ViewHolder mHolder;

    @Override
    public void onBackPressed() {
        // Back closes an open panel first and leaves the screen only when the panel is hidden.
        if (mHolder.mNavigationView.getVisibility() == View.VISIBLE) {
            toggleNavigation();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the panel is open, an ACTION_DOWN to the right of its measured width closes it and
        // consumes the event. With a 300px panel, a touch at x=500 closes it, while a touch at
        // x=100 is passed on normally.
        if (mHolder.mNavigationView.getVisibility() == View.VISIBLE) {
            int action = ev.getAction();
            if (ev.getX() > mHolder.mNavigationView.getMeasuredWidth() && action == MotionEvent.ACTION_DOWN) {
                toggleNavigation();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
