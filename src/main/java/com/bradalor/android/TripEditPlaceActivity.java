/*
 * Lets the user pick a trip place from two tabbed lists, attractions and hotels, that are searched
 * near a location by the text typed into an action-bar SearchView, and returns the choice to the
 * caller as a result Intent. Each text change stores the text in mCustomNodeName and calls
 * executeQueryTask. That starts a local attraction query on a QueryTask, which hands its list to
 * mHandler, and a remote hotel search whose callback fills the hotel adapter. Tapping an item
 * saves it, may ask for a date, and then sendResult finishes; tapping the footer opens
 * TripCreateNodeActivity, whose result onActivityResult forwards. The location comes from non-zero
 * lat/lng extras or from LocationUtil, and the first search waits for it.
 */
package com.bradalor.android;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.adapter.PoiHotelAdapter;
import com.bradalor.android.adapter.PoisAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.dialogfrag.DialogDatePickerFragment;
import com.bradalor.android.frag.EditTripPlaceFragment;
import com.bradalor.android.model.Hotel;
import com.bradalor.android.model.Photo;
import com.bradalor.android.utils.ActivityUtils;
import com.bradalor.android.utils.LocationUtil;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.bradalor.sqlitedistance.model.Attraction;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.simonvt.datepicker.DatePicker;

import org.json.JSONArray;

public class TripEditPlaceActivity extends BaseBackActivity implements
		ActionBar.TabListener, LocationUtil.LocationReceiver,
		DialogDatePickerFragment.OnDateSetListener {

	/**
	 * onActivityResult acts only on results that come back with this request code, which both the
	 * list and footer listeners use to open TripCreateNodeActivity.
	 */
	private final static int REQUEST_CODE_CREATE_NODE = 100;
	/**
	 * These keys are shared by sendResult and onActivityResult, so the caller reads the same
	 * extras whether the place was picked from a list or created by hand.
	 */
	public final static String RESULT_TYPE = "RESULT_TYPE";
	public final static String RESULT_ID = "RESULT_ID";
	public final static String RESULT_NAME = "RESULT_NAME";
	public final static String RESULT_LAT = "RESULT_LAT";
	public final static String RESULT_LNG = "RESULT_LNG";
	public final static String RESULT_YEAR = "RESULT_YEAR";
	public final static String RESULT_MONTH = "RESULT_MONTH";
	public final static String RESULT_DAY = "RESULT_DAY";
	public final static String RESULT_ATTRACTION_TYPE = "RESULT_ATTRACTION_TYPE";
	public final static String RESULT_USER_ENTRY = "RESULT_USER_ENTRY";
	BradaLorApplication mApplication;

	SectionsPagerAdapter mSectionsPagerAdapter;

	ViewPager mViewPager;
	// 景点部分
	PoisAdapter<Attraction> mAttractionAdapter;
	EditTripPlaceFragment mAttractionFrag;
	QueryTask backgroundTask;

	// 酒店部分
	PoiHotelAdapter mHotelAdapter;
	EditTripPlaceFragment mHotelFrag;

	ActionBar mActionBar;

	// 公共
	public String getCurrentSearchText() {
		return mCustomNodeName;
	}

	/**
	 * Holds the current search text. It starts empty, is restored from saved state in onCreate, is
	 * replaced on every query change, and is passed on as the node name when a place is created by
	 * hand.
	 */
	String mCustomNodeName = "";
	/**
	 * Holds the text of the last search started. executeQueryTask skips a repeat of the same text,
	 * and onReceive resets this to null so the same text runs again with the new location.
	 */
	String mLastQueryName = null;
	PoiManager mPoiManager;
	RequestHandle mLastQuery;

	String mCurrentType;
	/**
	 * The date fields start from the launching Intent or from today. The month comes from
	 * Calendar.MONTH or from the picker's monthOfYear, so it is zero-based.
	 */
	int mYear;
	boolean mPickDate;
	ArrayList<Photo> mPhotoList;
	int mMonth;
	int mDay;
	private static final int QUERY_COUNT_PER_PAGE = 20;
	private static final int TYPE_UPDATE_ADAPTER = 1;
	View mFakeView;

	/**
	 * Applies query results on the looper of the thread that built the activity. arg1 0 fills the
	 * attraction adapter and arg1 1 fills the hotel adapter. If the fragment's view does not exist
	 * yet, showing the list is recorded as pending instead.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == TYPE_UPDATE_ADAPTER) {
				EditTripPlaceFragment frag = null;
				if (msg.arg1 == 0) {//景点
					try {
						mAttractionAdapter.setPois((List<Attraction>) msg.obj);
						mAttractionAdapter.notifyDataSetChanged();
						frag = mAttractionFrag;
					} catch (Exception e) {
					}
				}else if (msg.arg1 == 1) {//酒店
					try {
						mHotelAdapter.setPois((List<Hotel>) msg.obj);
						mHotelAdapter.notifyDataSetChanged();
						frag = mHotelFrag;
					} catch (Exception e) {
					}
				}
				if (frag != null) {
					if (frag.getView() != null) {
						frag.setListShown(true);
					} else {
						frag.setPendingListShown(true);
					}
				}
			}
		}
	};
	

	/**
	 * Starts both searches for mCustomNodeName unless the text is null or equals mLastQueryName.
	 * For example, the first call runs with "" because mLastQueryName starts as null, and a second
	 * call with the same text returns at once. Without a location, the searches use 0, 0 as the
	 * coordinates.
	 */
	private void executeQueryTask(final int positionIndex,boolean isVisibleToUser) {
		if (mCustomNodeName == null || mCustomNodeName.equals(mLastQueryName))
			return;
		mLastQueryName = mCustomNodeName;
		double lat = 0;
		double lng = 0;
		if (mLocation != null) {
			lat = mLocation.getLatitude();
			lng = mLocation.getLongitude();
		}

		final double fi_lat = lat;
		final double fi_lng = lng;

		// The earlier attraction task is cancelled before a new one is started with the current
		// key.
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
		}
		// The adapter gets the same key as the task it is about to show results from.
		mAttractionAdapter.setSearchKey(mCustomNodeName);
		backgroundTask = new QueryTask(mCustomNodeName);
		backgroundTask.execute(fi_lat, fi_lng);
		// Every call shown passes true, so the hotel search runs each time the attraction search
		// does.
		if (isVisibleToUser) {
			// Cancels a hotel request that is still in flight, so a slower reply to older text
			// cannot replace the list for the newer text.
			if (mLastQuery != null && !mLastQuery.isCancelled()
					&& !mLastQuery.isFinished()) {
				mLastQuery.cancel(true);
			}
			mLastQuery = BradaLorClient.searchHotel(mCustomNodeName, fi_lat,
					fi_lng, new ResponseCallback<Hotel>(
							this.getApplicationContext()) {
						@Override
						public void onFailure(int statusCode, Throwable error) {
							super.onFailure(statusCode, error);
							// On failure the hotel list is cleared and still shown, so the
							// fragment stops waiting for results.
							mHotelAdapter.setPois(null);
							mHotelAdapter.notifyDataSetChanged();
							mHotelFrag.setListShown(true);
						};

						@Override
						public void onSuccess(JSONArray jsonObject,
								List<Hotel> hotels) {
							super.onSuccess(jsonObject, hotels);
							mHotelAdapter.setPois(hotels);
							mHotelAdapter.notifyDataSetChanged();
							mHotelFrag.setListShown(true);
						};
					});
		}
	}

	Location mLocation;

	double mLat;
	double mLng;

	/**
	 * Runs the local attraction lookup off the main thread for at most QUERY_COUNT_PER_PAGE (20)
	 * rows near the given point. It delivers the list through mHandler with arg1 0 rather than
	 * through onPostExecute, which receives null.
	 */
	class QueryTask extends AsyncTask<Object, Integer, Object[]> {
		public QueryTask(String key) {
			searchKey = key;
		}

		String searchKey;

		@Override
		protected Object[] doInBackground(Object... params) {
			// The two params must be the latitude and the longitude as Doubles, in that order;
			// executeQueryTask passes its doubles, which are autoboxed.
			double lat = (Double) params[0];
			double lng = (Double) params[1];
			Message msg = mHandler.obtainMessage();
			msg.what = TYPE_UPDATE_ADAPTER;
			msg.obj = mPoiManager.getAttractions(lat, lng, searchKey,
					QUERY_COUNT_PER_PAGE);
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
			return null;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Forwards a place created in TripCreateNodeActivity. The type follows the current tab, so
	 * page 1 gives "Hotel" and any other page gives "Attraction". The id is -1 and the user-entry
	 * flag is set. A date missing from the result falls back to this activity's date.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_CREATE_NODE
				&& resultCode == RESULT_OK) {
			String nodeName = data.getStringExtra("node_name");
			double lat = data.getDoubleExtra("lat", 0);
			double lng = data.getDoubleExtra("lng", 0);
			int year = data.getIntExtra("year", mYear);
			int month = data.getIntExtra("month", mMonth);
			int day = data.getIntExtra("day", mDay);
			String type = "Attraction";
			if (mViewPager.getCurrentItem() == 1) {
				type = "Hotel";
			}
			Intent intent = new Intent();
			intent.putExtra(RESULT_ID, -1L);
			intent.putExtra(RESULT_NAME, nodeName);
			intent.putExtra(RESULT_LAT, lat);
			intent.putExtra(RESULT_LNG, lng);
			intent.putExtra(RESULT_TYPE, type);
			intent.putExtra(RESULT_USER_ENTRY, true);

			intent.putExtra(RESULT_YEAR, year);
			intent.putExtra(RESULT_MONTH, month);
			intent.putExtra(RESULT_DAY, day);
			// A created place always gets the attraction type "activity", even on the hotel tab.
			intent.putExtra(RESULT_ATTRACTION_TYPE, "activity");
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trip_place_edit);
		mApplication = (BradaLorApplication) getApplication();
		Calendar cal = Calendar.getInstance();
		// Each date part not supplied by the caller defaults to today.
		mYear = getIntent().getIntExtra("year", cal.get(Calendar.YEAR));
		mMonth = getIntent().getIntExtra("month", cal.get(Calendar.MONTH));
		mDay = getIntent().getIntExtra("day", cal.get(Calendar.DAY_OF_MONTH));
		mLat = getIntent().getDoubleExtra("lat", 0);
		mLng = getIntent().getDoubleExtra("lng", 0);
		// Unless the caller passes false, tapping an item opens the date picker before the result
		// is sent.
		mPickDate = getIntent().getBooleanExtra("pick_date", true);
		if (getIntent().hasExtra("photo_list")) {
			mPhotoList = (ArrayList<Photo>) getIntent().getSerializableExtra(
					"photo_list");
		}
		mActionBar = getActionBar();

		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mActionBar.setDisplayHomeAsUpEnabled(true);
		// Create the adapter that will return a fragment for each of the two
		// sections of the screen.
		mSectionsPagerAdapter = new SectionsPagerAdapter(
				getSupportFragmentManager());
		mFakeView = findViewById(R.id.trip_place_edit_fakeview);
		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// A limit of 2 keeps both pages alive, so the fragment on the hidden tab keeps its view
		// while results arrive.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// 当页面滑动的时候
						mActionBar.setSelectedNavigationItem(position);
						// 应用字段到UI
						if (position == 0) {
							mAttractionFrag.applyFooter();
						} else {
							mHotelFrag.applyFooter();
						}
					}
				});

		// For each of the sections in the app, add a tab to the action bar.
		for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
			// Create a tab with text corresponding to the page title defined by
			// the adapter. Also specify this Activity object, which implements
			// the TabListener interface, as the callback (listener) for when
			// this tab is selected.
			mActionBar.addTab(mActionBar.newTab()
					.setText(mSectionsPagerAdapter.getPageTitle(i))
					.setTabListener(this));
		}
		// The restored search text is set before the first search is posted, so that search runs
		// with the text the user had typed before the recreate.
		if (savedInstanceState != null) {
			mCustomNodeName = savedInstanceState.getString("search_key");
		}
		mPoiManager = PoiManager.getInstance(this);
		initFragments(savedInstanceState);

		final LocationUtil locationUtils = new LocationUtil(this, this);
		// Both coordinates must be non-zero. A point with either coordinate at exactly 0 falls
		// back to the last known device location.
		if (mLat != 0 && mLng != 0) {
			mLocation = new Location("gps");
			mLocation.setLatitude(mLat);
			mLocation.setLongitude(mLng);
		} else {
			mLocation = locationUtils.getLastKnownLocation();
		}
		// The first search is deferred to a later turn of the message loop. If no location is
		// known yet, LocationUtil is asked for one and onReceive starts the search.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mLocation != null) {// 可以定位，直接搜索
					executeQueryTask(mViewPager.getCurrentItem(),true);
				} else {
					// 不可定位，设定监听
					locationUtils.getLocation();
				}
			}
		});
	}

	/**
	 * Reuses the fragments that the FragmentManager restored from saved state and creates them
	 * only when absent. Adapters and listeners are always attached anew, because only the
	 * fragments are saved.
	 */
	void initFragments(Bundle savedInstanceState) {

		// 景点相关
		mAttractionAdapter = new PoisAdapter<Attraction>(this, null,
				"Attraction");

		// 酒店相关
		mHotelAdapter = new PoiHotelAdapter(this, null);
		if (savedInstanceState != null) {
			mAttractionFrag = (EditTripPlaceFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, "poi_attraction");
			mHotelFrag = (EditTripPlaceFragment) getSupportFragmentManager()
					.getFragment(savedInstanceState, "poi_hotel");
		}
		// 景点相关
		if (mAttractionFrag == null) {
			mAttractionFrag = new EditTripPlaceFragment();
		}
		mAttractionFrag.setListAdapter(mAttractionAdapter);
		mAttractionFrag
				.setOnListItemClickListener(new OnFragmentListItemClickListener(
						mAttractionAdapter));
		mAttractionFrag
				.setOnFooterClickerLister(new OnFragmentFooterItemClickListener(
						"Attraction"));
		// 酒店相关
		if (mHotelFrag == null) {
			mHotelFrag = new EditTripPlaceFragment();
		}
		mHotelFrag.setListAdapter(mHotelAdapter);
		mHotelFrag
				.setOnListItemClickListener(new OnFragmentListItemClickListener(
						mHotelAdapter));
		mHotelFrag
				.setOnFooterClickerLister(new OnFragmentFooterItemClickListener(
						"Hotel"));
	}

	/**
	 * Stores the picked date over the current one and sends the item chosen before the picker
	 * opened.
	 */
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		mYear = year;
		mMonth = monthOfYear;
		mDay = dayOfMonth;
		sendResult();
	}

	/**
	 * The item last tapped in either list. sendResult does nothing while this is null.
	 */
	Object mPoiItem;

	public class OnFragmentListItemClickListener implements
			AdapterView.OnItemClickListener {

		ListAdapter mAdapter;

		public OnFragmentListItemClickListener(ListAdapter adapter) {
			super();
			mAdapter = adapter;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Positions at or past the adapter's count are not items. With 20 rows loaded,
			// position 20 opens the create-node screen instead of selecting a place.
			if (position >= mAdapter.getCount()) {
				Intent intent = new Intent(TripEditPlaceActivity.this,
						TripCreateNodeActivity.class);
				intent.putExtra("node_name", mCustomNodeName);
				intent.putExtra("year", mYear);
				intent.putExtra("month", mMonth);
				intent.putExtra("day", mDay);
				intent.putExtra("pick_date", mPickDate);
				if (mPhotoList != null) {
					intent.putExtra("photo_list", mPhotoList);
				}
				startActivityForResult(intent, REQUEST_CODE_CREATE_NODE);
				return;
			}
			mPoiItem = mAdapter.getItem(position);
			// The listener finds its tab by comparing its adapter with the two adapter fields by
			// identity.
			if (mAdapter == mAttractionAdapter) {
				mCurrentType = "Attraction";
			} else if (mAdapter == mHotelAdapter) {
				mCurrentType = "Hotel";
			}
			if (mPickDate) {
				DialogDatePickerFragment fragment = new DialogDatePickerFragment();
				Bundle bundle = new Bundle();
				bundle.putString("title",
						getString(R.string.edit_trip_date_picker_title));
				fragment.setArguments(bundle);
				fragment.setOnDateSetListener(TripEditPlaceActivity.this);
				fragment.update(mYear, mMonth, mDay);
				fragment.show(getSupportFragmentManager());
			} else {
				sendResult();
			}
		}
	}

	/**
	 * Builds the result from mPoiItem and mCurrentType. An Attraction with an empty type is
	 * reported as "sight", while a Hotel sends no attraction-type extra. The current date is
	 * always added, and then the activity finishes.
	 */
	private void sendResult() {
		if (mPoiItem == null)
			return;
		Intent intent = new Intent();
		intent.putExtra(RESULT_TYPE, mCurrentType);
		if (mPoiItem instanceof Attraction) {
			Attraction attraction = (Attraction) mPoiItem;
			String attractionType = ((Attraction) mPoiItem).getAttractionType();
			if (TextUtils.isEmpty(attractionType)) {
				attractionType = "sight";
			}
			intent.putExtra(RESULT_ATTRACTION_TYPE, attractionType);
			intent.putExtra(RESULT_ID, attraction.getId());
			intent.putExtra(RESULT_NAME, attraction.getNameZhCn());
			intent.putExtra(RESULT_LAT, attraction.getLat());
			intent.putExtra(RESULT_LNG, attraction.getLng());
		} else if (mPoiItem instanceof Hotel) {
			Hotel hotel = (Hotel) mPoiItem;
			intent.putExtra(RESULT_ID, hotel.getId());
			intent.putExtra(RESULT_NAME, hotel.getNameZhCn());
			intent.putExtra(RESULT_LAT, hotel.getLat());
			intent.putExtra(RESULT_LNG, hotel.getLng());
		}

		intent.putExtra(RESULT_YEAR, mYear);
		intent.putExtra(RESULT_MONTH, mMonth);
		intent.putExtra(RESULT_DAY, mDay);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * The footer of either list opens the create-node screen with the current search text, date,
	 * date-picking choice and photo list.
	 */
	public class OnFragmentFooterItemClickListener implements
			View.OnClickListener {

		String mType;

		public OnFragmentFooterItemClickListener(String type) {
			mType = type;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TripEditPlaceActivity.this,
					TripCreateNodeActivity.class);
			intent.putExtra("node_name", mCustomNodeName);
			intent.putExtra("year", mYear);
			intent.putExtra("month", mMonth);
			intent.putExtra("day", mDay);
			intent.putExtra("pick_date", mPickDate);
			if (mPhotoList != null) {
				intent.putExtra("photo_list", mPhotoList);
			}
			startActivityForResult(intent, REQUEST_CODE_CREATE_NODE);
		}
	}

	/**
	 * Puts a SearchView, which cannot be closed, into the action bar as its custom view. It
	 * restyles the view's internal plate and text views, which it finds by their platform id
	 * names, and refills the view with the saved search text.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Context context = getActionBar().getThemedContext();
		final SearchView searchView = new SearchView(
				new ContextThemeWrapper(context,
						16973931));
		searchView.setIconified(false);
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose() {
				// 屏蔽关闭按钮
				return true;
			}
		});
		int id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_plate", null, null);
		View searchPlate = searchView.findViewById(id);
		searchPlate
				.setBackgroundResource(R.drawable.divider_header_search);
		id = searchView.getContext().getResources()
				.getIdentifier("android:id/search_src_text", null, null);
		TextView searchText = (TextView) searchView.findViewById(id);
		searchText.setHintTextColor(getResources().getColor(R.color.white));
		searchText.setTextColor(getResources().getColor(R.color.white));
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Submitting only hides the keyboard and moves focus to mFakeView, because the
				// search has already run on each text change.
				searchView.clearFocus();
				ActivityUtils.hideInputMethod(TripEditPlaceActivity.this,
						searchView);
				mFakeView.requestFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each keystroke starts a search; executeQueryTask skips text that has not
				// changed.
				mCustomNodeName = newText;
				executeQueryTask(mViewPager.getCurrentItem(),true);
				// 应用字段到UI
				if (mViewPager.getCurrentItem() == 0) {
					mAttractionFrag.applyFooter();
				} else {
					mHotelFrag.applyFooter();
				}
				return true;
			}
		});
		searchView.setSearchableInfo(((SearchManager) getSystemService(Context.SEARCH_SERVICE))
				.getSearchableInfo(getComponentName()));
		searchView.setQuery(mCustomNodeName, false);
		getActionBar().setDisplayShowCustomEnabled(true);

		getActionBar().setDisplayShowTitleEnabled(false);

		// 添加搜索view
		getActionBar().setCustomView(searchView,
				new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		return true;
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
		// The tabs and the pager are linked both ways: choosing a tab moves the pager, and a page
		// swipe selects the tab through onPageSelected.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab,
			FragmentTransaction fragmentTransaction) {
	}

	/**
	 * A {@link FragmentPagerAdapter} that returns a fragment corresponding to
	 * one of the sections/tabs/pages.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Returns the fragments set up in initFragments; any position other than 0 or 1 gives
		 * null.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				fragment = mAttractionFrag;
			} else if (position == 1) {
				fragment = mHotelFrag;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 0:
				return getString(R.string.travel_place);
			case 1:
				return getString(R.string.hotel);
			}
			return null;
		}
	}

	/**
	 * With location services disabled, the lists that already have views are shown, so they stop
	 * showing the loading state even though no search has run.
	 */
	@Override
	public void onLocationServiceDisable() {
		Toast.makeText(TripEditPlaceActivity.this, "GPS 尚未开启",
				Toast.LENGTH_SHORT).show();
		if (mAttractionFrag != null && mAttractionFrag.getView() != null)
			mAttractionFrag.setListShown(true);
		if (mHotelFrag != null && mHotelFrag.getView() != null)
			mHotelFrag.setListShown(true);
	}

	/**
	 * A new location forces a new search with the current text, because mLastQueryName is cleared
	 * first.
	 */
	@Override
	public void onReceive(Location loc) {
		mLocation = loc;
		mLastQueryName = null;
		executeQueryTask(mViewPager.getCurrentItem(),true);
	}

	/**
	 * Saves the search text and the two fragments under the keys that onCreate and initFragments
	 * read. An IllegalStateException from putFragment, which it throws for a fragment not held by
	 * the manager, is swallowed so that the state saved before it is kept.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		try {
			outState.putString("search_key", mCustomNodeName);
			if (mAttractionFrag != null) {
				getSupportFragmentManager().putFragment(outState,
						"poi_attraction", mAttractionFrag);
			}
			if (mHotelFrag != null) {
				getSupportFragmentManager().putFragment(outState, "poi_hotel",
						mHotelFrag);
			}
		} catch (IllegalStateException e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
