/*
 * Shows one of four paged lists in a pull-to-refresh view: featured trips, trip topics, a
 * destination's trips with month and sort filters, or season trips, chosen by mType. Every load
 * goes through the private refreshContents, which starts a BradaLorClient request, keeps its
 * handle in the inherited requests map and, on reply, fills the trip adapter or the topic adapter,
 * advances mNextRequestPage and shows or hides the paging footer. Pulling down, picking a filter
 * or calling setFragmentType restarts at page 1 through setRefreshing(true), which makes the
 * library call onRefresh. Scrolling to the footer loads the next page. Featured mode also fetches
 * banners, caches them and splices them into the trip list, and falls back to a cached first page
 * when a request fails.
 */
package com.bradalor.android.frag;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.TripListInTopicActivity;
import com.bradalor.android.TripVerticalTrainFlowActivity;
import com.bradalor.android.adapter.TripListAdapter;
import com.bradalor.android.adapter.TripTopicListAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.destination.ArticleActivity;
import com.bradalor.android.destination.PlanActivity;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Banner;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.SystemNotification;
import com.bradalor.android.model.Trip;
import com.bradalor.android.utils.PackageUtils;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeaturedFragment extends PullToRefreshListFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	public static final int TYPE_FEATURED = 0;
	public static final int TYPE_TOPIC = 1;
	public static final int TYPE_DESTINATION = 2;
	public static final int TYPE_MONTH = 3;
	
	/**
	 * Set once the arguments have been read, so a repeated onCreate on this instance keeps a type
	 * or destination set since then by setFragmentType.
	 */
	boolean argsFetched = false;
	/**
	 * Picks the endpoint in refreshContents and the adapter results go to; callbacks compare it
	 * with the type captured at request time.
	 */
	int mType = TYPE_FEATURED;
	
	/**
	 * True from the start of a request until its callback ends; the last-item listener checks it
	 * so paging does not fire a second request for the same page.
	 */
	boolean refreshing = false;
	Handler mHandler;
	
	/**
	 * Whichever of mAdapter or mTopicAdapter is on the list; item clicks compare identity with
	 * mTopicAdapter to decide how to read the clicked row.
	 */
	ListAdapter mCurrentAdapter;
	TripListAdapter mAdapter;
	TripTopicListAdapter mTopicAdapter;
	/**
	 * Page to ask for next. Filters and setFragmentType reset it to 1, and successful callbacks
	 * set it to the loaded page plus one, so a value of 1 or less means the first page is being
	 * loaded.
	 */
	int mNextRequestPage = 1;
	
	Destination mDestination;
	PullToRefreshListView mPullToRefreshListView;
	
	View mHeader;
	TextView mInfo, mSeasonView, mSortView;
	/**
	 * Tracks whether mHeader is attached, so updateHeaderView never adds or removes it twice.
	 */
	boolean mHeaderShowing;
	
	public FeaturedFragment() {
		super();
		mHandler = new Handler();
	}
	
	/**
	 * Null sends no sort order; the second sort entry sets "date".
	 */
	String mOrder = null;
	/**
	 * Popup position of the chosen month entry, read from the arguments or set by the season
	 * popup; 0 is the entry that restores the generic seasons label.
	 */
	int mMonth;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(!argsFetched && getArguments() != null) {
			mType = getArguments().getInt("type", TYPE_FEATURED);
			mDestination = getArguments().getParcelable("destination");
			mMonth = getArguments().getInt("month");
			
			argsFetched = true;
		}
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mPullToRefreshListView = getPullToRefreshListView();
		mPullToRefreshListView.setOnRefreshListener(this);
		
		ListView listView = mPullToRefreshListView.getRefreshableView();
		listView.setDivider(null);
		listView.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small));
		listView.setSelector(android.R.color.transparent);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setFooterDividersEnabled(false);
		
		// Inflated without a parent and attached to the list only in destination mode, by
		// updateHeaderView.
		mHeader = getActivity().getLayoutInflater().inflate(R.layout.fragment_list_header, null);
		mInfo = (TextView) mHeader.findViewById(R.id.frag_list_header_info);
		mSeasonView = (TextView) mHeader.findViewById(R.id.frag_list_header_seasons);
		mSortView = (TextView) mHeader.findViewById(R.id.frag_list_header_sort);
		
		final ListPopupWindow seasonPopupWindow = new ListPopupWindow(getActivity());
		String[] seasons = getResources().getStringArray(R.array.filter_months);
		seasonPopupWindow.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, seasons));
		seasonPopupWindow.setAnchorView(mSeasonView);
		seasonPopupWindow.setWidth(ListPopupWindow.WRAP_CONTENT);
		seasonPopupWindow.setHeight(600);
		seasonPopupWindow.setModal(true);

		final ListPopupWindow sortPopupWindow = new ListPopupWindow(getActivity());
		String[] sorts = getResources().getStringArray(R.array.filter_sorts);
		sortPopupWindow.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, sorts));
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
		
		mSeasonView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				seasonPopupWindow.show();
			}
		});
		
		seasonPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Entry 0 puts back the generic label; other entries show their own text.
				if(position==0) {
					mSeasonView.setText(R.string.seasons);
				} else {
					mSeasonView.setText(seasonPopupWindow.getListView().getItemAtPosition(position).toString());
				}
				seasonPopupWindow.dismiss();
				
				mNextRequestPage = 1;
				// The list position is used directly as the month value sent with the request, so
				// the order of the filter_months array fixes what each entry means.
				mMonth = position;
				
				mPullToRefreshListView.getRefreshableView().setSelection(0);
				// Ending any running refresh first lets the following setRefreshing(true) start a
				// new one, since the library ignores it while already refreshing.
				mPullToRefreshListView.onRefreshComplete();
				mPullToRefreshListView.setRefreshing(true);
			}
		});
		
		sortPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSortView.setText(sortPopupWindow.getListView().getItemAtPosition(position).toString());
				sortPopupWindow.dismiss();
				
				mNextRequestPage = 1;
				// Only entry 1 maps to "date"; every other entry clears the order.
				mOrder = position==1?"date":null;
				mPullToRefreshListView.setRefreshing(true);
			}
		});

		listView.setHeaderDividersEnabled(false);
		
		mPullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Paging runs only while the footer shows, which callbacks allow only after a
				// full-looking page, and while no request is in flight.
				if(isRefreshFooterShowing() && refreshing == false) {
					refreshContents(mNextRequestPage, true, mMonth, mOrder);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Click positions count header views, so with the destination header a click on
				// row 1 becomes item 0, and the header itself becomes -1, which the range checks
				// below reject.
				position -= mPullToRefreshListView.getRefreshableView().getHeaderViewsCount();
				if(mCurrentAdapter == mTopicAdapter) {
					if(mTopicAdapter != null) {
						if(position>=0 && position < mTopicAdapter.getCount()) {
							SystemNotification notif = mTopicAdapter.getItem(position);
							Intent intent = new Intent(getActivity(), TripListInTopicActivity.class);
							intent.putExtra("album_id", notif.getNotificatioId());
							startActivity(intent);
						}
					}
				} else {
					if(mAdapter != null) {
						if(position>=0 && position < mAdapter.getCount()) {
							// The adapter can also hold banner groups (List items from
							// fillBanner); only Trip rows open a trip.
							boolean clickable = (mAdapter.getItem(position) instanceof Trip);
							if(clickable) {
								Trip trip = (Trip) mAdapter.getItem(position);
								Intent intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
								String tripName = trip.getName();
								// Trips in a series get their 1-based place appended, e.g. serial
								// position 2 gives "Name(3)".
								if(trip.getSerialId()!=null && trip.getSerialId()>0) {
									tripName+=String.format("(%d)", trip.getSerialPosition()+1);
								}
								intent.putExtra("trip_id", trip.getRemoteId());
								intent.putExtra("from_server", true);
								intent.putExtra("cover_uri", trip.getFrontCoverPhotoUrl());
								intent.putExtra("trip_name", tripName);
								startActivity(intent);
							}
						}
					}
				}
			}
		});
		
		updateHeaderView();
		
		// Loads only when nothing is shown yet; posting the work lets it run after view setup has
		// returned.
		if(mCurrentAdapter == null || mCurrentAdapter.getCount()==0) {
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					checkIfNeedToRefreshBanner();
					refreshContents();
				}
			});
		}
	}
	
	@Override
	public void showRefreshFooter(boolean showing) {
		// Acts only on a change of state, so the footer view is never added twice or removed when
		// absent; the flag and view are inherited fields.
		if(mRefreshFooterShowing != showing) {
			mRefreshFooterShowing = showing;
			if(mPullToRefreshListView != null) {
				if(showing) {
					if(mRefreshFooter == null) {
						// Inflated lazily on first show and reused afterwards.
						mRefreshFooter = getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, null);
					}
					mPullToRefreshListView.getRefreshableView().addFooterView(mRefreshFooter);
				} else {
					if(mRefreshFooter != null) {
						mPullToRefreshListView.getRefreshableView().removeFooterView(mRefreshFooter);
					}
				}
			}
		}
	}
	
	@Override
	public boolean isRefreshFooterShowing() {
		return mRefreshFooterShowing;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public void setType(int type) {
		mType = type;
	}
	
	/**
	 * Switches the list to another type or destination and restarts from page 1 with filters
	 * cleared. Replies still arriving for the old type are dropped by their mType == reqType
	 * checks. Needs the view to exist, since it uses mPullToRefreshListView.
	 */
	public void setFragmentType(int type, Destination destination) {
		mType = type;
		mDestination = destination;
		
		mNextRequestPage = 1;
		refreshing = false;
		mOrder = null;
		mMonth = 0;
		
		updateHeaderView();
		
		mPullToRefreshListView.getRefreshableView().setSelection(0);
		mPullToRefreshListView.onRefreshComplete();
		mPullToRefreshListView.setRefreshing(true);
	}
	
	public void updateHeaderView() {
		// The info line is filled from the destination's trip count whenever a destination is set,
		// even when the header is not attached.
		if(mDestination != null)
			mInfo.setText(String.format(getString(R.string.category_summery_info), mDestination.getDestinationTripsCount()));
		if(mType == TYPE_DESTINATION) {
			if(!mHeaderShowing) {
				mPullToRefreshListView.getRefreshableView().addHeaderView(mHeader);
			}
			mHeaderShowing = true;
		} else {
			if(mHeaderShowing) {
				mPullToRefreshListView.getRefreshableView().removeHeaderView(mHeader);
			}
			mHeaderShowing = false;
		}
	}
	
	/**
	 * Full reload: resets to page 1 and replaces the list contents (newlyAdd false) using the
	 * current month and order.
	 */
	protected void refreshContents() {
		mNextRequestPage = 1;
		refreshContents(mNextRequestPage, false, mMonth, mOrder);
	}
	
	/**
	 * Fetches banners only in featured mode with an attached activity, passing the UMENG_CHANNEL
	 * metadata value. The reply is cached whether or not an adapter exists yet, so updateAdapter
	 * can apply it later from the cache.
	 */
	private void checkIfNeedToRefreshBanner() {
		if(mType == TYPE_FEATURED && getActivity() != null) {
			// Current time in milliseconds is the key under which the handle is kept in requests;
			// the callback removes it when the reply arrives.
			final Long reqkey = System.currentTimeMillis();
			RequestHandle handle = BradaLorClient.getArticleBanner(PackageUtils.getMetadata(getActivity().getApplicationContext(), "UMENG_CHANNEL"), new ResponseCallback<Banner>() {
				
				@Override
				public void onSuccess(JSONArray response, List<Banner> models) {
					super.onSuccess(response, models);
					requests.remove(reqkey);
					if(models != null && getActivity() != null) {
						try {
							CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(getString(R.string.cache_article_banners_list_filename), response.toString());
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Banners are spliced in right away only when a trip list already exists;
						// otherwise only the cache is updated.
						if(mAdapter != null) {
							fillBanner(models);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			requests.put(reqkey, handle);
		}
	}
	
	/**
	 * Splits banners by position string: "1" and "2" form the top group, "3" and "4" a second
	 * group, and other positions are dropped. The top group goes at index 0; an index already
	 * holding a List is replaced, so repeated calls do not stack groups.
	 */
	private void fillBanner(List<Banner> models) {
		if(models != null && models.size()>0) {
			List<Banner> bannerOneList = null, bannerTwoList = null;
			for(int i=0;i<models.size();i++) {
				Banner banner = models.get(i);
				if("1".equalsIgnoreCase(banner.getPosition()) || "2".equalsIgnoreCase(banner.getPosition())) {
					if(bannerOneList == null)
						bannerOneList = new ArrayList<Banner>();
					bannerOneList.add(banner);
				} else if("3".equalsIgnoreCase(banner.getPosition()) || "4".equalsIgnoreCase(banner.getPosition())) {
					if(bannerTwoList == null)
						bannerTwoList = new ArrayList<Banner>();
					bannerTwoList.add(banner);
				}
			}
			// The second group sits after three trips: index 3, or 4 once the top group takes
			// index 0. E.g. [top, T1, T2, T3, T4] gets it at 4, after T3. It is skipped when the
			// list is shorter than that index.
			int bannerPosition = 3;
			if(bannerOneList != null) {
				if((mAdapter.getItem(0) instanceof List<?>)) {
					mAdapter.getContents().set(0, bannerOneList);
				} else {
					mAdapter.addItem(0, bannerOneList);
				}
				bannerPosition++;
			}
			if(bannerTwoList != null && bannerPosition <= mAdapter.getCount()) {
				if((mAdapter.getItem(bannerPosition) instanceof List<?>)) {
					mAdapter.getContents().set(bannerPosition, bannerTwoList);
				} else {
					mAdapter.addItem(bannerPosition, bannerTwoList);
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void refreshContents(final int loadPage, final boolean newlyAdd, final int month, final String order) {
		if(getActivity()!=null) {
			refreshing = true;
			final Long reqkey = System.currentTimeMillis();
			// Captured so a callback whose type no longer matches mType drops its results instead
			// of filling the wrong adapter.
			final int reqType = mType;
			RequestHandle handle = null;
			switch(mType) {
			case TYPE_FEATURED:
				handle = BradaLorClient.getFeaturedTrips(loadPage, new ResponseCallback<Trip>(getActivity().getApplicationContext()) {
					
					@Override
					public void onSuccess(JSONArray response, List<Trip> models) {
						super.onSuccess(response, models);
						requests.remove(reqkey);
						if(getView() != null && models != null && mType == reqType) {
							// Only a first-page reply is saved, as Gson JSON of the models, for
							// the failure fallback below.
							if(mNextRequestPage <= 1) {
								try {
									CacheManager.getInstance(getActivity().getApplicationContext()).saveTextualCache(getString(R.string.cache_featured_list_filename), GsonHelper.getGsonInstance().toJson(models));
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							setListShown(true);
							updateAdapter(models, newlyAdd);
							mPullToRefreshListView.onRefreshComplete();
							mNextRequestPage = loadPage + 1;
							// A page of at least 5 items is taken as a sign that more may follow;
							// e.g. 4 results hide the footer and stop paging.
							if(models.size() >= 5 && mAdapter.getCount()!=0) showRefreshFooter(true);
							else showRefreshFooter(false);
							refreshing = false;
						}
					}
					
					@Override
					public void onSuccess(JSONObject response, Trip model) {
						super.onSuccess(response, model);
						requests.remove(reqkey);
						if(getView() != null) {
							setListShown(true);
							mPullToRefreshListView.onRefreshComplete();
							refreshing = false;
						}
					}
					
					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						requests.remove(reqkey);
						if(getView() != null && mType == reqType) {
							// fall back to the cached first page
							if(mNextRequestPage <= 1) {
								String cache = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_featured_list_filename));
								List<Trip> models = null;
								if(!TextUtils.isEmpty(cache)) {
									Type type = new TypeToken<List<Trip>>(){}.getType();
									models = GsonHelper.getGsonInstance().fromJson(cache, type);
								}
								// A cached list replaces the contents and the counter moves on, so
								// paging continues from page 2. The footer needs more than 5
								// cached items here, so exactly 5 leaves it hidden.
								if(models != null && models.size()>0) {
									updateAdapter(models, false);
									mNextRequestPage++;
									showRefreshFooter(models.size()>5);
								}
							}
							setListShown(true);
							mPullToRefreshListView.onRefreshComplete();
							refreshing = false;
						}
					}
				});
				break;
			case TYPE_TOPIC:
				handle = BradaLorClient.getTripTopics(loadPage, new ResponseCallback<SystemNotification>(getActivity()) {
					
					@Override
					public void onSuccess(JSONArray response, List<SystemNotification> models) {
						super.onSuccess(response, models);
						requests.remove(reqkey);
						if(getView() != null && mType == reqType) {
							setListShown(true);
							updateTopicAdapter(models, newlyAdd);
							mPullToRefreshListView.onRefreshComplete();
							mNextRequestPage = loadPage + 1;
							if(models.size() >= 5 && mTopicAdapter.getCount()!=0) showRefreshFooter(true);
							else showRefreshFooter(false);
							refreshing = false;
						}
					}
					
					@Override
					public void onSuccess(JSONObject response, SystemNotification model) {
						super.onSuccess(response, model);
						requests.remove(reqkey);
						if(getView() != null) {
							setListShown(true);
							mPullToRefreshListView.onRefreshComplete();
							refreshing = false;
						}
					}
					
					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						requests.remove(reqkey);
						if(getView() != null) {
							setListShown(true);
							mPullToRefreshListView.onRefreshComplete();
							refreshing = false;
						}
					}
				});
				break;
			case TYPE_DESTINATION:
				// With no destination set, no request is made; handle stays null and nothing is
				// added to requests.
				if(mDestination != null) {
					handle = BradaLorClient.getDestinationTrips(String.valueOf(mDestination.getId()), loadPage, month, order, new ResponseCallback<Trip>(getActivity()) {
						
						@Override
						public void onSuccess(JSONArray response, List<Trip> models) {
							super.onSuccess(response, models);
							requests.remove(reqkey);
							if(getView() != null && mType == reqType) {
								setListShown(true);
								updateAdapter(models, newlyAdd);
								mPullToRefreshListView.onRefreshComplete();
								mNextRequestPage = loadPage + 1;
								if(models.size() >= 5 && mAdapter.getCount()!=0) showRefreshFooter(true);
								else showRefreshFooter(false);
								refreshing = false;
							}
						}
						
						@Override
						public void onSuccess(JSONObject response, Trip model) {
							super.onSuccess(response, model);
							requests.remove(reqkey);
							if(getView() != null) {
								setListShown(true);
								mPullToRefreshListView.onRefreshComplete();
								refreshing = false;
							}
						}
						
						@Override
						public void onFailure(int statusCode, Throwable error) {
							super.onFailure(statusCode, error);
							requests.remove(reqkey);
							if(getView() != null) {
								setListShown(true);
								mPullToRefreshListView.onRefreshComplete();
								refreshing = false;
							}
						}
					});
				}
				break;
			case TYPE_MONTH:
				// Uses the mMonth field, not the month parameter, and sends no sort order.
				handle = BradaLorClient.getSeasonTrips(mMonth, loadPage, new ResponseCallback<Trip>(getActivity()) {
					
					@Override
					public void onSuccess(JSONArray response, List<Trip> models) {
						super.onSuccess(response, models);
						requests.remove(reqkey);
						if(getView() != null && mType == reqType) {
							setListShown(true);
							updateAdapter(models, newlyAdd);
							mPullToRefreshListView.onRefreshComplete();
							mNextRequestPage = loadPage + 1;
							if(models.size() >= 5 && mAdapter.getCount()!=0) showRefreshFooter(true);
							else showRefreshFooter(false);
							refreshing = false;
						}
					}
					
					@Override
					public void onSuccess(JSONObject response, Trip model) {
						super.onSuccess(response, model);
						requests.remove(reqkey);
						if(getView() != null) {
							setListShown(true);
							mPullToRefreshListView.onRefreshComplete();
							refreshing = false;
						}
					}
					
					@Override
					public void onFailure(int statusCode, Throwable error) {
						super.onFailure(statusCode, error);
						requests.remove(reqkey);
						if(getView() != null) {
							setListShown(true);
							mPullToRefreshListView.onRefreshComplete();
							refreshing = false;
						}
					}
				});
				break;
			}
			// Only a started request is recorded, keyed by its timestamp, so its callback can
			// remove it.
			if(handle != null) {
				requests.put(reqkey, handle);
			}
		}
	}
	
	/**
	 * The first call builds the topic adapter from models; later calls append or replace them. The
	 * list adapter is swapped only when it changes, which avoids resetting the list on every page.
	 */
	public void updateTopicAdapter(List<SystemNotification> models, boolean newlyAdd) {
		if(mTopicAdapter == null) {
			mTopicAdapter = new TripTopicListAdapter(getActivity().getApplicationContext(), models);
		} else {
			if(newlyAdd) {
				mTopicAdapter.addAll(models);
			} else {
				mTopicAdapter.setContents(models);
			}
		}
		if(mTopicAdapter != mCurrentAdapter) {
			mCurrentAdapter = mTopicAdapter;
			mPullToRefreshListView.getRefreshableView().setAdapter(mTopicAdapter);
		}
		setListShown(true);
		mTopicAdapter.notifyDataSetChanged();
		// Same footer rule as the callbacks: at least 5 new topics and a non-empty adapter.
		if(models != null && models.size() >= 5 && mTopicAdapter.getCount()!=0) showRefreshFooter(true);
		else showRefreshFooter(false);
	}
	
	/**
	 * Same build, append or replace flow as updateTopicAdapter, for trips. The banner click
	 * listener is attached only when the adapter is first built while in featured mode.
	 */
	public void updateAdapter(List<Trip> models, boolean newlyAdd) {
		if(mAdapter == null) {
			mAdapter = new TripListAdapter(getActivity(), models);
			if(mType == TYPE_FEATURED) {
				mAdapter.setOnBannerItemClickListener(new TripListAdapter.OnBannerItemClickListener() {
					
					@Override
					public void onBannerItemClick(Banner banner) {
						if(banner != null) {
							Intent intent = null;
							try {
								// Article, Plan and Trip banners carry a numeric id in their
								// content, parsed with Long.valueOf; Url banners open their
								// content with ACTION_VIEW. Any other type leaves intent null and
								// does nothing.
								if("Article".equalsIgnoreCase(banner.getAdvertType())) {
									intent = new Intent(getActivity(), ArticleActivity.class);
									intent.putExtra("article_id", Long.valueOf(banner.getContent()));
								} else if("Url".equalsIgnoreCase(banner.getAdvertType())) {
									intent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getContent()));
								} else if("Plan".equalsIgnoreCase(banner.getAdvertType())) {
									intent = new Intent(getActivity(), PlanActivity.class);
									intent.putExtra("isFromUser", false);
									intent.putExtra("id", Long.valueOf(banner.getContent()));
								} else if("Trip".equalsIgnoreCase(banner.getAdvertType())) {
									intent = new Intent(getActivity(), TripVerticalTrainFlowActivity.class);
									intent.putExtra("trip_id", Long.valueOf(banner.getContent()));
									intent.putExtra("from_server", true);
								}
								if(intent != null) {
									startActivity(intent);
								}
							} catch(Exception e) {
								// malformed banner content or no activity to handle it: ignore the click
							}
						}
					}
				});
			}
		} else {
			if(newlyAdd) {
				mAdapter.addAll(models);
			} else {
				mAdapter.setContents(models);
			}
		}
		// After a replacing load of more than two featured trips, cached banners are spliced back
		// in, so a refreshed featured list keeps its banner groups without waiting for a new
		// banner request.
		if(mType == TYPE_FEATURED && !newlyAdd && models != null && models.size()>2) {
			String cache = CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_article_banners_list_filename));
			if(!TextUtils.isEmpty(cache)) {
				List<Banner> models_1 = GsonHelper.getGsonInstance().fromJson(cache, new TypeToken<List<Banner>>() {}.getType());
				fillBanner(models_1);
			}
		}
		if(mAdapter != mCurrentAdapter) {
			mCurrentAdapter = mAdapter;
			mPullToRefreshListView.getRefreshableView().setAdapter(mAdapter);
		}
		setListShown(true);
		mAdapter.notifyDataSetChanged();
		if(models != null && models.size() >= 5 && mAdapter.getCount()!=0) showRefreshFooter(true);
		else showRefreshFooter(false);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Banners are requested again on pull only while no cached banner list exists; once
		// cached, refreshes reuse it through updateAdapter.
		if(TextUtils.isEmpty(CacheManager.getInstance(getActivity().getApplicationContext()).getTextualCache(getString(R.string.cache_article_banners_list_filename)))) {
			checkIfNeedToRefreshBanner();
		}
		refreshContents();
	}
}
