/*
 * Shows a trip plan's stops as markers joined by a route line, with a horizontal numbered list of
 * the stops and, under it, a strip of distances between neighbouring stops. onCreate reads the
 * stops and the day count from the intent. With several days it opens on an all-days overview, and
 * the prev/next buttons move dayIndex through the days; each move within range filters the stops
 * by day, redraws the map and refills the list and the strip. addMarkers is the shared drawing
 * path: it fills nodeToMarkers, which list taps use to find a stop's marker, and fits the camera
 * to the drawn stops. A web map draws once its page loads; a native map draws on each resume.
 */
package com.bradalor.android.destination;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.BaseBackActivity;
import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.map.model.PolylineWrap;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPlanNoteLocation;
import com.bradalor.android.utils.LatLngUtils;
import com.bradalor.android.utils.MapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DestinationPlanMapActivity extends BaseBackActivity implements View.OnClickListener {

	/**
	 * Number of days in the plan, read from the intent; a value of 1 skips the overview.
	 */
	int daysCount;
	/**
	 * -1 means the all-days overview; otherwise it is the shown day and also indexes number_array
	 * in setTitle.
	 */
	int dayIndex = -1;

	TextView prevDayBtn;
	TextView nextDayBtn;
	MapFragment mapFragment;

	HListView mListView;
	PlanNodeAdapter mAdapter;
	/**
	 * Every stop of every day; each day's view is filtered from this list.
	 */
	ArrayList<DestinationPlanNoteLocation> locations;
	ArrayList<MarkerWrap> markers;
	PolylineWrap polyLineWrap;

	HorizontalScrollView mScrollView;
	LinearLayout mDistanceContainer;

	/**
	 * Action bar height in pixels, left at 0 if the theme has no actionBarSize; the web-map zoom
	 * takes it off the screen height twice.
	 */
	int actionBarHeight = 0;

	/**
	 * Lets a list tap find the marker of a stop; stops without coordinates never get an entry, so
	 * tapping them shows a toast.
	 */
	HashMap<DestinationPlanNoteLocation, MarkerWrap> nodeToMarkers = new HashMap<DestinationPlanNoteLocation, MarkerWrap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}

		setContentView(R.layout.act_destination_plan_map_layout);
		prevDayBtn = (TextView) findViewById(R.id.prev_day_btn);
		// Hidden at start because the screen opens either on the overview or on the first day.
		prevDayBtn.setVisibility(View.GONE);
		prevDayBtn.setOnClickListener(this);
		nextDayBtn = (TextView) findViewById(R.id.next_day_btn);
		nextDayBtn.setOnClickListener(this);
		mListView = (HListView) findViewById(R.id.plan_map_node_list);

		mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		mDistanceContainer = (LinearLayout) findViewById(R.id.plan_map_distance_list_container);
		mScrollView = (HorizontalScrollView) findViewById(R.id.plan_map_distance_scroller);
		mScrollView.setOnTouchListener(new View.OnTouchListener() {

			// the distance strip only follows the node list, it can't be scrolled by hand
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		mapFragment.getMap().setZoomControlsEnabled(false);
		mapFragment.getMap().setUseDefaultLocationFirst(false);
		// A wrapped marker click opens its info window; onMarkerClick returns false, so it does
		// not consume the raw marker click.
		mapFragment.getMap().setOnMarkerClickListener(new OnMarkerWrapClickListener() {

			@Override
			public void onMarkerWrapClick(MarkerWrap wrap) {

				mapFragment.getMap().showInfoWindow(wrap);

			}

			@Override
			public boolean onMarkerClick(Marker marker) {

				return false;
			}
		});

		mapFragment.getMap().setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {

			@Override
			public void onWebInfoWindowClicked(MarkerWrap wrap) {
				// addMarkers makes Hotel markers non-clickable, so only other stops open the
				// detail screen.
				if (wrap == null || !wrap.isInfoWindowClickable()) {
					return;
				}
				if (wrap.getTag() instanceof DestinationPlanNoteLocation) {
					DestinationPlanNoteLocation location = (DestinationPlanNoteLocation) wrap.getTag();
					toPOIDetail(location.id, location.name, location.type, location.attractionType);
				}
			}

			@Override
			public void onInfoWindowClick(Marker marker) {

				// Native info-window clicks are mapped back to their wrap and share the web path
				// above.
				onWebInfoWindowClicked(mapFragment.getMap().getMarkerWrap(marker));

			}
		});
		locations = getIntent().getParcelableArrayListExtra("data");
		daysCount = getIntent().getIntExtra("daysCount", 0);
		// With one day the overview is skipped: dayIndex becomes 0 and the title names that day;
		// otherwise dayIndex stays -1 and the next button reads as "first day".
		if (daysCount == 1) {
			nextDayBtn.setVisibility(View.GONE);
			dayIndex = 0;
			setTitle();
		} else {
			nextDayBtn.setVisibility(View.VISIBLE);
			nextDayBtn.setText(R.string.destination_plan_first_day);
			getActionBar().setTitle(R.string.plan_map_overview);

		}

		// The list starts with all days' stops, in the order the intent gave them.
		mAdapter = new PlanNodeAdapter(this, locations);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
				if (mListView.getAdapter() != null && position >= 0 && position < mListView.getAdapter().getCount()) {
					DestinationPlanNoteLocation location = (DestinationPlanNoteLocation) mListView.getAdapter().getItem(position);
					if (nodeToMarkers.get(location) != null) {
						MarkerWrap marker = nodeToMarkers.get(location);
						mapFragment.getMap().moveCameraPosition(marker.getPosition());
						mapFragment.getMap().showInfoWindow(marker);
					} else {
						Toast.makeText(DestinationPlanMapActivity.this, R.string.plan_map_node_no_latlng, Toast.LENGTH_SHORT).show();
					}
				}

			}
		});
		// A web map gets its overview markers once its page has loaded; a native map is drawn in
		// onResume instead.
		if (!mapFragment.getMap().isMapNative()) {
			mapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					showAllDaysData();

				}
			});
		}
		mListView.setOnScrollListener(new it.sephiroth.android.library.widget.AbsHListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(it.sephiroth.android.library.widget.AbsHListView view, int scrollState) {
			}

			@Override
			public void onScroll(it.sephiroth.android.library.widget.AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// Keeps the distance strip lined up with the node list, since the strip ignores
				// touches.
				int scrollX = getScrollX();
				mScrollView.setScrollX(scrollX);

			}
		});

		applyDistance();
	}

	/**
	 * Adds one item per pair of neighbouring stops, so n stops give n-1 items and zero or one stop
	 * gives none. Text is set only when both stops have non-zero lat and lng and the gap is at
	 * least 0.1 km; 2350 m shows 2.35 km through around_poi_distance, while 80 m (0.08 km) leaves
	 * the item blank but keeps its width.
	 */
	private void applyDistance() {
		mDistanceContainer.removeAllViews();
		List<DestinationPlanNoteLocation> datas = mAdapter.getContents();
		for (int i = 0; i < datas.size() - 1; i++) {
			DestinationPlanNoteLocation loc1 = datas.get(i);
			DestinationPlanNoteLocation loc2 = datas.get(i + 1);
			View view = getLayoutInflater().inflate(R.layout.plan_map_distance_item, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.plan_map_distance_item_size), LinearLayout.LayoutParams.WRAP_CONTENT));
			if (loc1.lat != 0 && loc1.lng != 0 && loc2.lat != 0 && loc2.lng != 0) {
				double m = LatLngUtils.gps2m(loc1.lat, loc1.lng, loc2.lat, loc2.lng);
				double km = m / 1000;
				if (km >= 0.1) {
					TextView textView = (TextView) view.findViewById(R.id.plan_map_distance_item_text);
					textView.setText(getString(R.string.around_poi_distance, km));
				}
			}

			mDistanceContainer.addView(view);
		}
	}

	/**
	 * Estimates how far the list has scrolled, taking each item to be as wide as the first visible
	 * child: pos*(width+divider) - left. With pos 3, width 120, divider 10 and left -40 that is
	 * 360+30+40 = 430.
	 */
	public int getScrollX() {
		int scrollX = 0;
		View view = mListView.getChildAt(0);
		if (view != null) {
			int pos = mListView.getFirstVisiblePosition();
			int left = view.getLeft();
			int border = mListView.getDividerWidth();
			scrollX = pos * view.getWidth() + pos * border - left;
		}
		return scrollX;
	}

	private void showAllDaysData() {
		addMarkers(locations);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void clearMap() {
		mapFragment.getMap().clear();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * type must not be null, as its toString() goes into the extras.
	 */
	private void toPOIDetail(long id, String name, DestinationPOIItem.DestinationPOIType type, String attractionType) {
		Intent i = new Intent(this, POIDetailActivity.class);
		i.putExtra("id", id);
		i.putExtra("name", name);
		i.putExtra("type", type.toString());
		i.putExtra("attraction_type", attractionType);
		startActivity(i);
	}

	public static class PlanNodeAdapter extends AbstractListAdapter<DestinationPlanNoteLocation> {

		public PlanNodeAdapter(Context context, List<DestinationPlanNoteLocation> contents) {
			super(context, contents);
		}

		DecimalFormat format = new DecimalFormat("00");
		/**
		 * Field initializers run after the super constructor returns, so this reads mContext as
		 * that constructor left it; each cell is size by size.
		 */
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.plan_map_item_size);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plan_map_node_item, null);
				holder = new Holder();
				holder.position = (TextView) convertView.findViewById(R.id.pan_map_item_position);
				holder.name = (TextView) convertView.findViewById(R.id.pan_map_item_name);
				convertView.setLayoutParams(new AbsHListView.LayoutParams(size, size));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			DestinationPlanNoteLocation item = getItem(position);
			// Shows the 1-based list position.
			holder.position.setText(String.valueOf(position + 1));
			holder.name.setText(item.name);
			return convertView;
		}

		static class Holder {
			TextView position;
			TextView name;
		}
	}

	/**
	 * From the overview (-1) the first press goes to day 0. Past the last day the index is clamped
	 * back and nothing is redrawn.
	 */
	private void showNextDayPlan() {
		dayIndex++;
		if (dayIndex >= daysCount) {
			dayIndex = daysCount - 1;
		} else {
			dayChanged(dayIndex);
			clearMap();
			addCurrentDayPlan(dayIndex);
		}
	}

	/**
	 * At day 0 the index drops to -1 and is clamped back to 0 with no redraw, so this button never
	 * returns to the overview.
	 */
	private void showPrevPlan() {

		dayIndex--;
		if (dayIndex < 0) {
			dayIndex = 0;
		} else {
			dayChanged(dayIndex);
			clearMap();
			addCurrentDayPlan(dayIndex);
		}
	}

	/**
	 * The first check uses day and the second uses dayIndex; both callers pass dayIndex, so they
	 * agree. On day 0 the next button's text changes from "first day" to "next day".
	 */
	private void dayChanged(int day) {
		setTitle();
		if (day == 0) {
			prevDayBtn.setVisibility(View.GONE);
			nextDayBtn.setVisibility(View.VISIBLE);
			nextDayBtn.setText(R.string.next_day);
		} else if (dayIndex == daysCount - 1) {
			prevDayBtn.setVisibility(View.VISIBLE);
			nextDayBtn.setVisibility(View.GONE);
		} else {
			prevDayBtn.setVisibility(View.VISIBLE);
			nextDayBtn.setVisibility(View.VISIBLE);
		}
	}

	private void setTitle() {
		String titleString = getResources().getString(R.string.plan_map_title);
		String[] day = getResources().getStringArray(R.array.number_array);
		// Needs dayIndex >= 0 and a number_array with at least daysCount entries.
		getActionBar().setTitle(String.format(titleString, day[dayIndex]));
	}

	/**
	 * Keeps the stops whose dayIndex equals day, in their original order, draws them, swaps them
	 * into the list, rebuilds the distance strip and scrolls the list and the strip back to the
	 * start.
	 */
	private void addCurrentDayPlan(int day) {
		ArrayList<DestinationPlanNoteLocation> temp = new ArrayList<DestinationPlanNoteLocation>();
		for (DestinationPlanNoteLocation location : locations) {
			if (day == location.dayIndex) {
				temp.add(location);
			}
		}
		addMarkers(temp);

		mAdapter.setContents(temp);
		mAdapter.notifyDataSetChanged();
		applyDistance();
		mListView.setSelection(0);
		mScrollView.setScrollX(0);

	}

	/**
	 * Stops whose lat and lng are both 0 are skipped. Other non-candidates get a number counting
	 * only drawn non-candidates and join the route line in list order; candidates get a type icon
	 * and stay off the line. For A (candidate), B, C (no coordinates), D: B is 1, D is 2, and the
	 * line runs B to D.
	 */
	private void addMarkers(ArrayList<DestinationPlanNoteLocation> temp) {

		if (markers == null) {
			markers = new ArrayList<MarkerWrap>();
		}

		PolylineOptions optioins = new PolylineOptions();
		optioins.color(0xFFF1685E);
		// The line is 2 dp wide on a native map and 2 px on a web map.
		optioins.width(TypedValue.applyDimension(mapFragment.getMap().isMapNative() ? TypedValue.COMPLEX_UNIT_DIP : TypedValue.COMPLEX_UNIT_PX, 2, getResources()
				.getDisplayMetrics()));
		LatLngBounds.Builder bounds = LatLngBounds.builder();
		MarkerOptionsWrap wrap = null;
		MarkerOptions option = null;
		MarkerWrap marker = null;
		int index = 0;
		for (int i = 0; i < temp.size(); i++) {
			DestinationPlanNoteLocation planNoteLocation = temp.get(i);

			if (planNoteLocation.lat == 0 && planNoteLocation.lng == 0) {

				// do nothing

			} else {
				LatLng latLng = new LatLng(planNoteLocation.lat, planNoteLocation.lng);
				bounds.include(latLng);
				// candidates don't draw into polyline

				if (!planNoteLocation.candidate) {
					optioins.add(latLng);
				}

				wrap = new MarkerOptionsWrap();
				option = new MarkerOptions();
				if (mapFragment.getMap().isMapNative()) {
					if (planNoteLocation.candidate) {
						option.icon(BitmapDescriptorFactory.fromResource(MapUtils.getMapMarkerIconRes(planNoteLocation.type.toString(), planNoteLocation.attractionType, false)));
					} else {
						index++;
						option.icon(BitmapDescriptorFactory.fromBitmap(MapUtils.getBitMapMarker(getResources(), R.drawable.icon_map_red_digit, Integer.toString(index))));
					}
				} else {
					if (planNoteLocation.candidate) {
						wrap.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(planNoteLocation.type.toString(), planNoteLocation.attractionType, false));
					} else {
						index++;
						wrap.setWebIconPath(MapUtils.getWebMarker(String.valueOf(index)));
					}
				}
				option.position(latLng).title(planNoteLocation.name);
				wrap.setOptions(option);

				marker = mapFragment.getMap().addMarker(wrap);
				if (planNoteLocation.type != DestinationPOIItem.DestinationPOIType.Hotel) {
					marker.setInfoWindowClickable(true);
				} else {
					marker.setInfoWindowClickable(false);
				}
				// The tag lets the info-window click handler recover the stop.
				marker.setTag(planNoteLocation);
				nodeToMarkers.put(planNoteLocation, marker);
				markers.add(marker);
			}
		}
		// LatLngBounds.Builder.build() throws when no point was included; the catch covers a day
		// with no drawable stops, which then gets only an empty line.
		try {
			final LatLngBounds b = bounds.build();
			if (b != null) {
				if (mapFragment.getMap().isMapNative()) {
					final View view = mapFragment.getView();
					// Before layout the map view has width 0, so the bounds move with 100 px
					// padding waits for the first global layout, and the listener removes itself
					// so it runs once.
					if (view.getWidth() > 0) {
						mapFragment.getMap().moveCameraPosition(b, 100);
					} else if (view.getViewTreeObserver().isAlive()) {
						view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@SuppressLint("NewApi")
							@SuppressWarnings("deprecation")
							@Override
							public void onGlobalLayout() {
								// Below API 16 only the older removeGlobalOnLayoutListener name
								// exists.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
									view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								} else {
									view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								}
								mapFragment.getMap().moveCameraPosition(b, 100);
							}
						});
					}
				} else {
					// The web map has no bounds move, so a zoom is worked out from the screen
					// width and the height less two action-bar heights, and the camera is centred
					// on the bounds.
					float zoom = MapUtils.getZoomLevelInSizeFromLatLngBunds(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels - 2
							* actionBarHeight, b);
					mapFragment.getMap().moveCameraPosition(b.getCenter());
					mapFragment.getMap().setCameraZoomLevel(zoom);
				}
			}
		} catch (Exception e) {
		}

		// Added after the camera move, even when it holds no points.
		polyLineWrap = mapFragment.getMap().addPolyline(optioins);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume with a native map draws the markers of the nodes the strip shows, the shown
		// day's or all days' on the overview, again on a cleared map.
		if (mapFragment.getMap().isMapNative()) {
			// Clearing first stops each resume from stacking a second copy of the markers and the
			// line.
			clearMap();
			addMarkers(new ArrayList<DestinationPlanNoteLocation>(mAdapter.getContents()));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.prev_day_btn:
				showPrevPlan();
				break;
			case R.id.next_day_btn:
				showNextDayPlan();
				break;
			default:
				break;
		}

	}
}
