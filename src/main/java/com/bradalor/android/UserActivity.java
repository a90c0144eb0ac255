/*
 * Shows another user's profile: a header with avatar, name, gender icon, trip count and follow and
 * message buttons, above a two-tab pager holding a trips list and a liked-pictures grid. onCreate
 * reads the User from the intent and draws the header at once, then attaches SectionsPagerAdapter;
 * each tab fragment, once its view exists, wires its pull-to-refresh and paging listeners and
 * posts its first load. refreshTrips and refreshMyLikes page through server results using the page
 * counters mCurrentPage and mLikesPage and the in-flight flags isRefreshing and mIsRefreshMyLikes,
 * and the first trips page also refreshes the header fields. Each request handle is kept in the
 * requests map under its start time until a callback removes it.
 */
package com.bradalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.adapter.TripListAdapter;
import com.bradalor.android.adapter.UserLikedPicturesAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.indicator.TabPageIndicator;
import com.bradalor.android.customview.indicator.TabWithSummaryPageIndicator;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.frag.FragmentListener;
import com.bradalor.android.frag.PullToRefreshGridFragment;
import com.bradalor.android.frag.PullToRefreshListFragment;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.LikedPicture;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends BaseBackActivity implements OnClickListener {

	/**
	 * Request code handed to BradaLorApplication.checkAuthorization by both the follow and message
	 * buttons in onClick.
	 */
	private static final int REQUEST_CODE_LOGIN = 106;
	User user;
	ImageView avatar;
	TextView username;
	TextView tripInfo;
	View follow;
	View msg;
	View msgText;
	ImageView followIcon;
	TextView followText;
	ViewPager viewPager;
	TabPageIndicator indicator;
	/**
	 * -1 means unknown: no gender icon and a plain follow label; 0 picks the female icon and
	 * "her", above 0 the male icon and "him". Only the first trips page sets it.
	 */
	int gender = -1;
	/**
	 * Set from the first trips page; decides whether the follow button starts as "followed" or as
	 * "follow".
	 */
	boolean currentUserFriend = false;
	/**
	 * Both counts come from the first trips page and are shown as tab summaries through
	 * getSummary.
	 */
	int tripsCount;
	int likesCount;
	/**
	 * Next trips page to request; 1 means the adapter's contents are replaced rather than
	 * appended. A pull resets it to 1 and only a successful load increments it.
	 */
	int mCurrentPage = 1;
	/**
	 * Set while a trips request is in flight; refreshTrips does nothing while it is true.
	 */
	boolean isRefreshing;
	/**
	 * Makes loadAvatar display at most once, so after the first non-empty URL a later URL from the
	 * server does not reload the avatar.
	 */
	boolean imageLoaded = false;
	/**
	 * Used to post each tab's first load so it runs after the fragment's onViewCreated has
	 * returned.
	 */
	Handler mHandler = new Handler();
	BradaLorApplication mApplication;
	BitmapDisplayer mBitmapDisplayer;
	/**
	 * Likes counterpart of mCurrentPage, with mIsRefreshMyLikes as the counterpart of
	 * isRefreshing.
	 */
	int mLikesPage = 1;
	UserLikedPicturesAdapter mLikesAdapter;
	TripListAdapter mTripListAdapter;
	boolean mIsRefreshMyLikes = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user);
		mApplication = (BradaLorApplication) getApplication();
		// Round displayer sized to the normal avatar dimension, used for every avatar load on this
		// screen.
		mBitmapDisplayer = new AvatarRoundDisplayer(this, getResources().getDimensionPixelSize(R.dimen.default_avatar_size_normal));
		// The caller passes the user under "user"; the header is drawn from it now and redrawn
		// once the first trips page arrives.
		user = getIntent().getParcelableExtra("user");
		avatar = (ImageView) findViewById(R.id.user_avatar);
		username = (TextView) findViewById(R.id.user_name);
		tripInfo = (TextView) findViewById(R.id.user_trip_info);
		follow = findViewById(R.id.user_follow);
		msg = findViewById(R.id.user_msg);
		msgText = findViewById(R.id.user_msg_text);
		followIcon = (ImageView) findViewById(R.id.user_follow_icon);
		followText = (TextView) findViewById(R.id.user_follow_text);
		viewPager = (ViewPager) findViewById(R.id.user_home_pager);
		viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		// Keeps both tab fragments alive, so switching tabs never recreates a fragment and never
		// repeats the load posted from its onViewCreated.
		viewPager.setOffscreenPageLimit(2);
		indicator = (TabPageIndicator) findViewById(R.id.user_home_indicator);
		indicator.setViewPager(viewPager);
		follow.setOnClickListener(this);
		msg.setOnClickListener(this);
		applyUserInfo(user);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the liked-picture list that the grid's item click places on the application for
		// GeneralMediaActivity.
		mApplication.setGeneralMediaContent(null);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Names over 8 characters are cut to 8 plus "...", so "Alexandria" becomes "Alexandr..."; a
	 * null name becomes "User" plus the remote id, such as "User42". The title gets the same text
	 * without the icon span.
	 */
	private void applyUserInfo(User user) {
		if(user != null){
			String name = user.getName();
			if(name != null && name.length() > 8){
				name = name.substring(0, 8);
				name += "...";
			}
			if(name == null){
				name = "User" + user.getRemoteId();
			}
			SpannableStringBuilder sb = new SpannableStringBuilder(name);
			// Two spaces are appended but the span covers only the last, so the first acts as a
			// gap: "Bob" becomes "Bob  " (length 5) with the icon on [4,5).
			if(gender >= 0){
				// gender icon drawn over the trailing space
				sb.append("  ");
				sb.setSpan(new ImageSpan(this, gender > 0 ? R.drawable.male : R.drawable.female, DynamicDrawableSpan.ALIGN_BASELINE), sb.length()-1, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			username.setText(sb);
			setTitle(name);
			loadAvatar(user.getImage());
		}
	}
	
	/**
	 * The placeholder drawable shows until the picture loads; an empty URL leaves imageLoaded
	 * false so a later call can still load.
	 */
	private void loadAvatar(String url){
		if(!imageLoaded && !TextUtils.isEmpty(url))
		{
			ImageLoaderUtils.displayPic(url, avatar, true, true, R.drawable.thumbnail_a_default, mBitmapDisplayer, false);
			imageLoaded = true;
		}
	}

	/**
	 * Fetches likes page mLikesPage and either replaces (page 1) or appends to the grid. page
	 * snapshots the counter so the success callback can tell whether a pull reset it meanwhile.
	 * The refreshing argument is only passed on to the retry.
	 */
	private void refreshMyLikes(final boolean refreshing, final PullToRefreshGridFragment frag){
		if(!mIsRefreshMyLikes){
			mIsRefreshMyLikes = true;
			final Long reqkey = System.currentTimeMillis();
			final int page = mLikesPage;
			RequestHandle req = BradaLorClient.getUserLikes(user.getRemoteId() + "", mLikesPage, new ResponseCallback<LikedPicture>(getApplicationContext()) {
				@Override
				public void onFailure(int statusCode, Throwable throwable) {
					super.onFailure(statusCode, throwable);
					requests.remove(reqkey);
					// Once the fragment's view is destroyed the callback returns before touching
					// any view.
					if(frag == null || frag.getView() == null){
						return;
					}
					mIsRefreshMyLikes = false;
					frag.getPullToRefreshGridView().onRefreshComplete();
					frag.setListShown(true);
				}
				
				@Override
				public void onSuccess(final JSONArray response, final List<LikedPicture> contents) {
					super.onSuccess(response, contents);
					requests.remove(reqkey);
					if(frag == null || frag.getView() == null){
						return;
					}
					mIsRefreshMyLikes = false;
					if(page != mLikesPage){
						// a pull reset the page while this request ran; fetch page 1 instead
						refreshMyLikes(refreshing, frag);
						return;
					}
					if (mLikesAdapter == null) {
						// The grid adapter is created on the first successful response, so the
						// grid has no adapter until then.
						mLikesAdapter = new UserLikedPicturesAdapter(UserActivity.this, null, 3);
						frag.getPullToRefreshGridView().getRefreshableView().setAdapter(mLikesAdapter);
					}
					if (mLikesPage > 1) {
						mLikesAdapter.addAll(contents);
					} else {
						mLikesAdapter.setContents(contents);
					}
					// A page of 10 or more items is taken to mean more may follow, so the footer
					// is shown; for example 7 items hide it.
					if (contents.size() >= 10 && mLikesAdapter.getCount() !=0)
						mLikesAdapter.setFootreViewEnable(true);
					else
						mLikesAdapter.setFootreViewEnable(false);
					mLikesAdapter.notifyDataSetChanged();
					frag.getPullToRefreshGridView().onRefreshComplete();
					frag.setListShown(true);
					// Advanced only on success; a failed request leaves the counter so the next
					// scroll asks for the same page again.
					mLikesPage++;
				}
				
			});
			// Registered under reqkey; both callbacks remove it again when the request finishes.
			requests.put(reqkey, req);
		}
	}
	
	/**
	 * Loads trips page mCurrentPage for the user; the response for the first page also carries the
	 * profile header fields. Unlike the likes path, isRefreshing is cleared at the end of each
	 * path that reaches the view updates.
	 */
	private void refreshTrips(final PullToRefreshListFragment tripListFrag){
		if(!isRefreshing){
			isRefreshing = true;
			final Long reqkey = System.currentTimeMillis();
			final int page = mCurrentPage;
			RequestHandle requestHandle = BradaLorClient.getUser(String.valueOf(user.getRemoteId()), mCurrentPage, new JsonHttpResponseHandler(){
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					requests.remove(reqkey);
					if(tripListFrag == null || tripListFrag.getView() == null){
						return;
					}
					PullToRefreshListView pull = tripListFrag.getPullToRefreshListView();
					pull.onRefreshComplete();
					tripListFrag.setListShown(true);
					isRefreshing = false;
					// Hands the status code and exception to ResponseCallback.checkFailureReason,
					// the helper the likes requests' callback class also provides.
					ResponseCallback.checkFailureReason(getApplicationContext(), statusCode, throwable);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Routes a failure with a plain-text body into the JSON overload with a null
					// body, so both failure kinds share one cleanup.
					onFailure(statusCode, headers, throwable, (JSONObject) null);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					requests.remove(reqkey);
					if(tripListFrag == null || tripListFrag.getView() == null){
						return;
					}
					if(page != mCurrentPage){
						// a pull reset the page while this request ran; fetch page 1 instead
						isRefreshing = false;
						refreshTrips(tripListFrag);
						return;
					}
					try {
						// user header info is only refreshed with the first page
						if(mCurrentPage <= 1){
							currentUserFriend = response.getBoolean("current_user_friend");
							tripsCount = response.getInt("trips_count");
							likesCount = response.getInt("likes_count");
							user.setName(response.getString("name"));
							user.setImage(response.getString("image"));
							try {
								gender = response.getInt("gender");
							} catch (JSONException e1) {
							}
							applyUserInfo(user);
							// The header line is filled from the user_trips_info format with the
							// trip count.
							tripInfo.setText(String.format(getString(R.string.user_trips_info), tripsCount));
							if(currentUserFriend){
								followText.setText(R.string.followed);
								followIcon.setVisibility(View.GONE);
								follow.setSelected(true);
							} else{
								// Builds the label from "follow" plus "him" or "her" when gender
								// is known, or "follow" alone when it is -1.
								String str = getString(R.string.follow);
								if(gender> 0){
									str += getString(R.string.him);
								}else if(gender == 0){
									str += getString(R.string.her);
								}
								followText.setText(str);
								followIcon.setVisibility(View.VISIBLE);
								follow.setSelected(false);
							}
							msgText.setVisibility(View.VISIBLE);
						}
						JSONArray arrayObj = response.getJSONArray("trips");
						List<Trip> contents = new ArrayList<Trip>();
						int length = arrayObj.length();
						for (int i = 0; i < length; i++) {
							JSONObject item = arrayObj.getJSONObject(i);
							// Each trip is parsed by Gson from its own JSON text.
							Trip content = GsonHelper.getGsonInstance().fromJson(
									item.toString(), Trip.class);
							contents.add(content);
						}
						if (mTripListAdapter == null) {
							mTripListAdapter = new TripListAdapter(UserActivity.this, true);
							mTripListAdapter.setShowAvatar(false);
							tripListFrag.getListView().setAdapter(mTripListAdapter);
						}
						if (mCurrentPage > 1) {
							mTripListAdapter.addAll(contents);
						} else {
							mTripListAdapter.setContents(contents);
						}
						// Same 10-item rule as the likes grid; here the footer also gates
						// next-page loading in onLastItemVisible.
						if (contents.size() >= 10 && mTripListAdapter.getCount() !=0)
							tripListFrag.showRefreshFooter(true);
						else
							tripListFrag.showRefreshFooter(false);
						// Incremented only on a successfully parsed page; failures and parse
						// errors leave the counter unchanged.
						mCurrentPage++;
						mTripListAdapter.notifyDataSetChanged();
						// Redraws the tabs so their summaries pick up the new trip and like
						// counts.
						indicator.notifyDataSetChanged();
					} catch (JSONException e) {
					}
					tripListFrag.setListShown(true);
					PullToRefreshListView pull = tripListFrag.getPullToRefreshListView();
					pull.onRefreshComplete();
					isRefreshing = false;
				}
			});
			requests.put(reqkey, requestHandle);
		}
	}

	/**
	 * Supplies the two tabs: position 0 is the trips list, 1 the liked-pictures grid, each with a
	 * title and a count summary. FragmentPagerAdapter asks getItem only when a fragment for that
	 * position is not already in the FragmentManager.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter implements TabWithSummaryPageIndicator.SummaryPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * All setup waits for onViewCreated because the fragment's list or grid view does not
		 * exist before then. Positions other than 0 and 1 return null; getCount keeps them from
		 * being asked for.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch(position){
				case 0:
					final PullToRefreshListFragment tripsFragment = new PullToRefreshListFragment();
					tripsFragment.setFragmentListener(new FragmentListener() {
						
						@Override
						public void onViewCreated(View v, Bundle savedInstanceState) {
							tripsFragment.setListShown(false);
							ListView listView = tripsFragment.getListView();
							listView.setDivider(null);
							listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
							listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
							
							PullToRefreshListView pull = tripsFragment.getPullToRefreshListView();
							pull.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
								@Override
								public void onRefresh(
										PullToRefreshBase<ListView> refreshView) {
									// If a load is in flight, refreshTrips returns at once; that
									// response then sees the page changed to 1 and fetches page 1
									// itself.
									mCurrentPage = 1;
									refreshTrips(tripsFragment);
								}
							});
							pull.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
								@Override
								public void onLastItemVisible() {
									// Pages only while the footer shows, meaning the last page
									// held at least 10 trips.
									if(tripsFragment.isRefreshFooterShowing()){
										refreshTrips(tripsFragment);
									}
								}
							});
							pull.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// ListView positions count header views, so the header count
									// is subtracted to index the adapter.
									Trip content = (Trip) mTripListAdapter.getItem(position - tripsFragment.getPullToRefreshListView().getRefreshableView().getHeaderViewsCount());
									Intent intent = new Intent(UserActivity.this, TripVerticalTrainFlowActivity.class);
									String name = content.getName();
									// Trips in a series get their 1-based place appended: serial
									// position 2 gives "Name(3)".
									if (content.getSerialId() != null
											&& content.getSerialId() > 0) {
										name += String.format("(%d)", content.getSerialPosition() + 1);
									}
									intent.putExtra("trip_id", content.getRemoteId());
									intent.putExtra("from_server", true);
									intent.putExtra("cover_uri", content.getFrontCoverPhotoUrl());
									intent.putExtra("trip_name", name);
									startActivity(intent);
								}
								
							});
							// Posted so the first load starts after this listener, and so the view
							// setup, has finished.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									refreshTrips(tripsFragment);
								}
							});
						}
					});
					fragment = tripsFragment;
					break;
				case 1:
					final PullToRefreshGridFragment likesFrag = new PullToRefreshGridFragment();
					likesFrag.setFragmentListener(new FragmentListener() {
						
						@Override
						public void onViewCreated(View v, Bundle savedInstanceState) {
							GridView gridView = likesFrag.getPullToRefreshGridView().getRefreshableView();
							int spacing = getResources().getDimensionPixelSize(R.dimen.media_bucket_item_spacing);
							gridView.setVerticalSpacing(spacing);
							gridView.setHorizontalSpacing(spacing);
							gridView.setNumColumns(3);
							gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
							int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
							gridView.setPadding(padding, padding, padding, padding);
							gridView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
							likesFrag.getPullToRefreshGridView().setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
								
								@Override
								public void onRefresh(PullToRefreshBase<GridView> refreshView) {
									// Same reset-and-reload as the trips tab; an in-flight likes
									// request notices the change and refetches page 1.
									mLikesPage = 1;
									refreshMyLikes(false, likesFrag);
								}
							});
							
							likesFrag.getPullToRefreshGridView().getRefreshableView().setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
									// Ignores positions at or beyond the adapter's item count.
									if (position < mLikesAdapter.getCount()) {
										LikedPicture item = mLikesAdapter.getItem(position);
										ArrayList<LikedPicture> newList = new ArrayList<LikedPicture>();
										newList.addAll(mLikesAdapter.getContents());
										// A copy of the list is handed over through the
										// application, and the "use_application_data" extra tells
										// the target to read it there; onDestroy clears it.
										mApplication.setGeneralMediaContent(newList);
										Intent intent = new Intent(UserActivity.this, GeneralMediaActivity.class);
										intent.putExtra("use_application_data", true);
										intent.putExtra("position", position);
										startActivity(intent);
										overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
									}
								}

							});
							// Unlike the trips tab, the next likes page is requested whenever
							// scrolling stops on the last cell, whether or not the footer is
							// shown.
							likesFrag.getPullToRefreshGridView().getRefreshableView().setOnScrollListener(new OnScrollListener() {
								
								@Override
								public void onScrollStateChanged(AbsListView view, int scrollState) {
									// load the next page once scrolling stops at the last item
									if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
											&& view.getLastVisiblePosition() == view.getCount()-1)
										refreshMyLikes(false, likesFrag);
								}
								
								@Override
								public void onScroll(AbsListView view, int firstVisibleItem,
										int visibleItemCount, int totalItemCount) {
								}
							});
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									refreshMyLikes(false, likesFrag);
								}
							});
						}
					});
					fragment = likesFrag;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Must match the cases handled in getItem, getPageTitle and getSummary.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence title = null;
			switch (position) {
				case 0:
					title = getString(R.string.trips);
					break;
				case 1:
					title = getString(R.string.like);
					break;
			}
			return title;
		}

		@Override
		public String getSummary(int position) {
			String summary = null;
			switch (position) {
				case 0:
					summary = String.valueOf(tripsCount);
					break;
				case 1:
					summary = String.valueOf(likesCount);
					break;
			}
			// A summary is null only for positions other than 0 and 1, which then show "0".
			if(summary == null){
				summary = "0";
			}
			return summary;
		}
	}


	@Override
	public void onClick(View v) {
		// The follow button toggles following through the server; the message button opens a
		// conversation.
		switch (v.getId()) {
			case R.id.user_follow:
				 {
					// Proceeds only when checkAuthorization returns true.
					if(BradaLorApplication.checkAuthorization(this, -1, REQUEST_CODE_LOGIN)){
						// Disabled so repeated taps can't send overlapping follow requests; each
						// callback enables it again.
						follow.setEnabled(false);
						BradaLorClient.follow(user.getRemoteId()+"", new TextHttpResponseHandler() {
							
							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString,
									Throwable throwable) {
								follow.setEnabled(true);
								// A status code of 0 means no HTTP response arrived, shown as a
								// network error; other failures only re-enable the button.
								if(statusCode ==0 && UserActivity.this != null){
									Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
								}
							}
	
							@Override
							public void onSuccess(int statusCode, Header[] headers,
									String responseString) {
								// server answers "true" when now following, "false" when unfollowed
								if(responseString != null){
									// A reply other than "true" or "false" changes nothing on
									// screen, but the broadcast below still goes out with
									// isFollowed false.
									boolean isFollowed = false;
									if("true".equalsIgnoreCase(responseString.trim())){
										Toast.makeText(getApplicationContext(), R.string.follow_success, Toast.LENGTH_SHORT).show();
										followText.setText(R.string.followed);
										followIcon.setVisibility(View.GONE);
										isFollowed = true;
										follow.setSelected(isFollowed);
										CurrentUser currentUser = BradaLorApplication.getCurrentUser();
										// The local friend count changes with the toggle before
										// the token is updated; unfollowing clamps at 0, so 0
										// stays 0.
										currentUser.setFriendsCount(currentUser.getFriendsCount()+1);
										mApplication.updateToken();
										MobclickAgent.onEvent(getApplicationContext(), "follow");
									}else if("false".equalsIgnoreCase(responseString.trim())){
										Toast.makeText(getApplicationContext(), R.string.unfollow_success, Toast.LENGTH_SHORT).show();
										String str = getString(R.string.follow);
										if(gender> 0){
											str += getString(R.string.him);
										}else if(gender == 0){
											str += getString(R.string.her);
										}
										followText.setText(str);
										followIcon.setVisibility(View.VISIBLE);
										isFollowed = false;
										follow.setSelected(isFollowed);
										CurrentUser currentUser = BradaLorApplication.getCurrentUser();
										currentUser.setFriendsCount(Math.max(0, currentUser.getFriendsCount()-1));
										mApplication.updateToken();
									}
									Intent intent = new Intent();
									// Other screens listening for this action learn the new follow
									// state and which user it applies to.
									intent.setAction("com.bradalor.android.broadcast.follow");
									intent.putExtra("current_user_follow", isFollowed);
									intent.putExtra("user", user);
									sendBroadcast(intent);
								}
								follow.setEnabled(true);
							}
						});
					}
				}
				break;
			case R.id.user_msg:
				// Needs a login and a known remote id for the viewed user.
				if(BradaLorApplication.checkAuthorization(this, -1, REQUEST_CODE_LOGIN) && user != null && user.getRemoteId() != null){
					long uid = user.getRemoteId();
					long me = BradaLorApplication.getCurrentUser().getId();
					// thread id is both user ids, smaller one first
					String threadId = Math.min(uid, me) + "-" + Math.max(uid, me);
					Intent conintent = new Intent(UserActivity.this, ConversationActivity.class);
					conintent.putExtra("thread_id", threadId);
					conintent.putExtra("username", user.getName());
					conintent.putExtra("uid",uid );
					startActivity(conintent);
				}
				break;
		}
	}
}
