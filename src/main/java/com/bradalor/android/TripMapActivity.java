/*
 * Shows a trip's nodes on a map, with a numbered horizontal strip of node names and, under it, a
 * row of distances between neighbouring nodes. onCreate parses the Trip from the "trip" extra and
 * calls initNodeList, which keeps the named nodes, fills the strip and builds the distance row.
 * updateMap draws markers and a polyline and frames the camera; it runs in onResume for the native
 * map, or once the web map reports it has loaded. Tapping a strip item focuses that node's marker,
 * and tapping a marker's info window returns the node to the caller.
 */
package com.bradalor.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.map.Map;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.map.model.OnInfoWindowWrapClickListener;
import com.bradalor.android.map.model.OnMarkerWrapClickListener;
import com.bradalor.android.map.model.PolylineWrap;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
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

public class TripMapActivity extends BaseBackActivity {
	MapFragment mMapFrag;
	/**
	 * Holds only nodes whose entry name is not empty, whatever their coordinates; their order sets
	 * the strip numbering and the distance slots.
	 */
	List<Node> nodeWithLatlngList = new ArrayList<Node>();
	LinearLayout mDistanceContainer;
	HListView mListView;
	HorizontalScrollView mScrollView;
	Trip mTrip;
	List<MarkerWrap> markers;
	PolylineWrap polylineWrap;
	/**
	 * Filled by updateMap; nodes that end up without usable coordinates get no entry, so tapping
	 * them in the strip shows a toast instead.
	 */
	HashMap<Node, MarkerWrap> nodeToMarkers = new HashMap<Node, MarkerWrap>();

	private void initNodeList() {
		List<Node> nodeList = TripHelper.getNodeList(mTrip);
		for (int i = 0; i < nodeList.size(); i++) {
			Node node = nodeList.get(i);
			if (!TextUtils.isEmpty(node.getEntryName())) {
				nodeWithLatlngList.add(node);
			}
		}

		mListView.setAdapter(new PlanNodeAdapter(this, nodeWithLatlngList));
		mDistanceContainer.removeAllViews();
		// Adds one distance view per neighbouring pair, so n nodes give n-1 views, each with a
		// fixed width from plan_map_distance_item_size.
		for (int i = 0; i < nodeWithLatlngList.size() - 1; i++) {
			Node node = nodeWithLatlngList.get(i);
			Node nextNode = nodeWithLatlngList.get(i + 1);

			View view = getLayoutInflater().inflate(
					R.layout.plan_map_distance_item, null);
			view.setLayoutParams(new LinearLayout.LayoutParams(getResources()
					.getDimensionPixelSize(R.dimen.plan_map_distance_item_size),
					LinearLayout.LayoutParams.WRAP_CONTENT));

			// A distance is computed only when both nodes have non-null, non-zero coordinates;
			// otherwise the view is still added with no text, so later slots keep their place.
			if (node.getLat() != null && node.getLng() != null
					&& nextNode.getLat() != null && nextNode.getLng() != null
					&& node.getLat() != 0 && node.getLng() != 0
					&& nextNode.getLat() != 0 && nextNode.getLng() != 0) {
				// The gps2m result is divided by 1000, so 2500 becomes 2.5.
				double distance = LatLngUtils.gps2m(node.getLat(),
						node.getLng(), nextNode.getLat(), nextNode.getLng()) / 1000.0;
				// Results below 0.1 leave the text empty; for example 80 gives 0.08, which is not
				// shown.
				if (distance >= 0.1) {
					((TextView) view.findViewById(R.id.plan_map_distance_item_text))
							.setText(getString(R.string.around_poi_distance,
									distance));
				}
			}
			mDistanceContainer.addView(view);
		}

		// keep the distance row in step with the node list scrolling
		mListView.setOnScrollListener(new AbsHListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(
					AbsHListView view, int scrollState) {

			}

			@Override
			public void onScroll(
					AbsHListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Copies the strip's estimated offset onto the distance scroller, which ignores
				// touches and so moves only through this call.
				int scrollx = getScrollX();
				mScrollView.setScrollX(scrollx);
			}
		});
	}

	/**
	 * Clears the map and the marker list, then rebuilds every marker, the polyline and the camera;
	 * onResume may run it many times.
	 */
	private void updateMap() {
		final Map map;
		try {
			map = mMapFrag.getMap();

			map.clear();
			if (markers != null) {
				markers.clear();
			} else {
				markers = new ArrayList<MarkerWrap>();
			}
			if (polylineWrap != null) {
				polylineWrap = null;
			}
			PolylineOptions polylineOptions = new PolylineOptions();
			polylineOptions.color(0xfff1685e);
			// The native map takes the 2-unit line width in dips and the web map takes it in raw
			// pixels.
			int unit = mMapFrag.getMap().isMapNative() ?
					TypedValue.COMPLEX_UNIT_DIP:TypedValue.COMPLEX_UNIT_PX;
			polylineOptions.width(TypedValue.applyDimension(unit,2,getResources().getDisplayMetrics()));
			polylineOptions.visible(true);
			LatLngBounds.Builder builder = LatLngBounds.builder();
			for (int i = 0; i < nodeWithLatlngList.size(); i++) {
				Node node = nodeWithLatlngList.get(i);
				// Null coordinates count as 0, and 0 on either axis counts as having no location.
				double lat = node.getLat() == null ? 0d : node.getLat();
				double lng = node.getLng() == null ? 0d : node.getLng();
				if (0d == lat || 0d == lng) {
					// For user entries with no location, the first note photo with non-zero EXIF
					// coordinates supplies the point; the break stops at that first match.
					if (node.getUserEntry() != null && node.getUserEntry()) {
						List<Note> notes = node.getCurrentNoteList();
						if (notes != null) {
							for (int j = 0; j < notes.size(); j++) {
								Note note = notes.get(j);
								Photo photo = note.getCurrentPhoto();
								if (photo != null)
									if (photo.getExifLat() != null
											&& photo.getExifLng() != null
											&& photo.getExifLat() != 0d
											&& photo.getExifLng() != 0d) {
										lat = photo.getExifLat();
										lng = photo.getExifLng();
										break;
									}
							}
						}
					}
				}

				// Nodes still at zero get neither a marker nor a polyline point, so the line joins
				// only the located nodes in list order.
				if (lat != 0d && lng != 0d) {
					LatLng loc = new LatLng(lat, lng);
					polylineOptions.add(loc);
					MarkerOptionsWrap markerOptions = new MarkerOptionsWrap();
					MarkerOptions options = new MarkerOptions();
					// The web map takes an icon path and the native map a drawable resource; if
					// the resource lookup throws, the marker keeps its default icon.
					if(!mMapFrag.getMap().isMapNative()){
						markerOptions.setWebIconPath(MapUtils
								.getMapGreenMarkerWebIconPath(node.getEntryType(),
										node.getAttractionType(),
										node.getUserEntry() == null ? false : node
												.getUserEntry()));
					} else {
						try {
							options.icon(BitmapDescriptorFactory
									.fromResource(MapUtils
											.getMapMarkerIconRes(
													node.getEntryType(),
													node.getAttractionType(),
													node.getUserEntry() == null ? false
															: node.getUserEntry())));
						} catch (Exception e) {
						}
					}
					options.position(loc);
					options.title(node.getEntryName());
					markerOptions.setOptions(options);
					MarkerWrap marker = map.addMarker(markerOptions);
					// Info windows are clickable only for nodes that are not user entries.
					marker.setInfoWindowClickable(node.getUserEntry() != null && node.getUserEntry() ? false : true);
					marker.setTag(node);
					nodeToMarkers.put(node, marker);
					markers.add(marker);
					builder.include(loc);
				}
			}
			// The camera moves only when at least one marker exists; LatLngBounds.Builder.build
			// throws when no point has been included.
			if (markers.size() > 0) {
				final LatLngBounds bounds = builder.build();
				if (mMapFrag.getMap().isMapNative()) {
					// map的长宽未确定时，需要添加监听
					final View mapView = mMapFrag.getView();
					// Fitting bounds needs a laid-out view, so a zero width defers the move to the
					// first global layout. The listener removes itself, using the API-16 method
					// name when it applies, so it fires only once, and it then fits the bounds
					// with 100 padding.
					if (mapView.getWidth() > 0) {
						mMapFrag.getMap().moveCameraPosition(bounds, 100);
					} else if (mapView.getViewTreeObserver().isAlive()) {
						mapView.getViewTreeObserver().addOnGlobalLayoutListener(
								new ViewTreeObserver.OnGlobalLayoutListener() {
									@SuppressLint("NewApi")
									@Override
									public void onGlobalLayout() {
										if (VERSION.SDK_INT < 16) {
											mapView.getViewTreeObserver()
													.removeGlobalOnLayoutListener(
															this);
										} else {
											mapView.getViewTreeObserver()
													.removeOnGlobalLayoutListener(
															this);
										}
										mMapFrag.getMap().moveCameraPosition(
												bounds, 100);
									}
								});
					}
				} else {
					// The web map gets a zoom level worked out from the screen size and the
					// bounds, and is then centred on the bounds' centre.
					map.setCameraZoomLevel(MapUtils
							.getZoomLevelInSizeFromLatLngBunds(
									getResources().getDisplayMetrics().widthPixels,
									getResources().getDisplayMetrics().heightPixels,
									bounds));
					map.moveCameraPosition(bounds.getCenter());
				}
			}
			polylineWrap = map.addPolyline(polylineOptions);
			polylineWrap.copyPolylineOptions(polylineOptions);
			map.setOnMarkerClickListener(new OnMarkerWrapClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					return false;
				}
				
				@Override
				public void onMarkerWrapClick(MarkerWrap marker) {
					map.showInfoWindow(marker);
				}
			});
			map.setOnInfoWindowClickListener(new OnInfoWindowWrapClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					onWebInfoWindowClicked(mMapFrag.getMap().getMarkerWrap(marker));
				}

				@Override
				public void onWebInfoWindowClicked(MarkerWrap markerWrap) {
					// Sends the tapped node back as "locate_item" with RESULT_OK and closes the
					// screen.
					Node node = (Node) markerWrap.getTag();
					Intent intent = new Intent();
					intent.putExtra("locate_item", node);
					setResult(RESULT_OK, intent);
					finish();
				}
				
			});
		} catch (Exception e) {
			// Any exception during drawing is printed and swallowed, so the map can stay partly
			// drawn.
			e.printStackTrace();
		}
		
	}

	/**
	 * Renders each node as a square item of plan_map_item_size that shows its 1-based position and
	 * its name.
	 */
	public static class PlanNodeAdapter extends AbstractListAdapter<Node> {

		public PlanNodeAdapter(Context context, List<Node> contents) {
			super(context, contents);
		}

		DecimalFormat format = new DecimalFormat("00");
		/**
		 * Field initializers run right after the superclass constructor, so this reads mContext as
		 * that constructor left it.
		 */
		int size = mContext.getResources().getDimensionPixelSize(
				R.dimen.plan_map_item_size);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Recycled views reuse the holder kept in their tag, so findViewById runs only when an
			// item is first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plan_map_node_item,
						null);
				holder = new Holder();
				holder.position = (TextView) convertView
						.findViewById(R.id.pan_map_item_position);
				holder.name = (TextView) convertView
						.findViewById(R.id.pan_map_item_name);
				convertView.setLayoutParams(new AbsHListView.LayoutParams(size, size));
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			Node node = getItem(position);
			holder.position.setText(String.valueOf(position + 1));
			holder.name.setText(node.getEntryName());
			return convertView;
		}

		static class Holder {
			TextView position;
			TextView name;
		}
	}

	/**
	 * Estimates the strip's scroll offset on the assumption that all items share the first child's
	 * width; with first position 3, width 100, divider 10 and left -40 it gives 300 + 30 + 40 =
	 * 370.
	 */
	public int getScrollX() {
		int scroll = 0;
		View localView = mListView.getChildAt(0);
		if (localView != null) {
			int firstItemPosition = mListView.getFirstVisiblePosition();
			int itemWidth = localView.getWidth();
			int offset = localView.getLeft();
			int divideWidth = mListView.getDividerWidth();
			scroll = firstItemPosition * itemWidth + firstItemPosition
					* divideWidth - offset;
		}
		return scroll;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trip_map);
		String tripJson = getIntent().getStringExtra("trip");
		try {
			// A parse failure is printed and leaves mTrip null, which leads to finish below.
			mTrip = GsonHelper.getGsonInstance().fromJson(tripJson, Trip.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mTrip == null) {
			finish();
		}
		mMapFrag = (MapFragment) getSupportFragmentManager().findFragmentById(
				R.id.trip_map);
		mListView = (HListView) findViewById(R.id.plan_map_node_list);
		mDistanceContainer = (LinearLayout) findViewById(R.id.plan_map_distance_list_container);
		mScrollView = (HorizontalScrollView) findViewById(R.id.plan_map_distance_scroller);
		// Consuming every touch stops the user from scrolling the distance row by hand, so it
		// follows the strip alone.
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				return true;
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside the adapter's range are ignored.
                if(mListView.getAdapter() == null || position < 0 || position >= mListView.getAdapter().getCount()){
                    return;
                }
                Node item = (Node)mListView.getAdapter().getItem(position);
                if (nodeToMarkers.get(item) != null) {
        			MarkerWrap marker = nodeToMarkers.get(item);
        			mMapFrag.getMap().moveCameraPosition(marker.getPosition());
        			mMapFrag.getMap().showInfoWindow(marker);
        		} else {
        			Toast.makeText(TripMapActivity.this, R.string.plan_map_node_no_latlng, Toast.LENGTH_SHORT).show();
        		}
            }
        });

		initNodeList();
		mMapFrag.getMap().setUseDefaultLocationFirst(false);
		// The web map draws its overlays once it reports loaded, while the native map draws in
		// onResume.
		if (!mMapFrag.getMap().isMapNative()) {
			mMapFrag.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

				@Override
				public void onMapLoaded() {
					updateMap();
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mMapFrag.getMap().isMapNative()) {
			updateMap();
		}
	}
}
