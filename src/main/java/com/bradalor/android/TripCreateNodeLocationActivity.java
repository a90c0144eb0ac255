/*
 * Lets the user pick a point on a map and hands it back to the caller as "lat" and "lng" extras.
 * onCreate reads optional starting coordinates from the intent; a nonzero pair places a draggable
 * marker once the map is ready, in the load callback for a non-native map or in onResume for a
 * native one. Map taps create or move the single marker through applyMarker, which then refreshes
 * the options menu. The done item, shown only outside edit mode once a marker exists, returns the
 * result and finishes; in edit mode the back button returns it instead.
 */
package com.bradalor.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.map.MapFragment;
import com.bradalor.android.map.model.MarkerOptionsWrap;
import com.bradalor.android.map.model.MarkerWrap;
import com.bradalor.android.utils.MapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

public class TripCreateNodeLocationActivity extends MapActivity implements GoogleMap.OnMapClickListener {

	ViewHolder mHolder;
	double mLat;
	double mLng;
	MarkerWrap mMarkerWrap;
	String mCurrentQuery;
	int mMapOriginHeight;
	int mSpaceVertical;
	BradaLorApplication mApplication;
	/**
	 * True when both incoming coordinates are nonzero; it hides the done item and makes the back
	 * button return the result.
	 */
	boolean editMode;
	
	Handler handler = new Handler();

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			invalidateOptionsMenu();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trip_create_node_location);
		mHolder = new ViewHolder();
		mApplication = (BradaLorApplication)getApplication();
		mLat = getIntent().getDoubleExtra("lat", 0d);
		mLng = getIntent().getDoubleExtra("lng", 0d);
		mCurrentQuery = getIntent().getStringExtra("name");
		// A coordinate of exactly zero counts as absent, so a starting point on the equator or
		// prime meridian does not enter edit mode.
		if(mLat != 0d && mLng != 0d)editMode = true;
		mHolder.mapFragment = (MapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.create_node_map);
		mHolder.searchList = (ListView) findViewById(R.id.create_node_search_list);
		mHolder.searchResult = (LinearLayout) findViewById(R.id.create_node_search_result);
		mHolder.mapFragment.getMap().setOnMapClickListener(this);
		mHolder.mapFragment.getMap().setMyLocationEnabled(true);
		mHolder.mapFragment.getMap().setZoomControlsEnabled(true);
		// A non-native map can take a marker only after it has loaded, so the initial marker waits
		// for this callback; native maps get it in onResume.
		if(!mHolder.mapFragment.getMap().isMapNative()) {
			mHolder.mapFragment.getMap().setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					if(mLat != 0d && mLng != 0d) {
						applyMarker(mLat, mLng, true, true);
					}
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.trip_create_node_locate, menu);
		MenuItem item = menu.findItem(R.id.menu_create_node_location_done);
		// Rebuilt on each invalidateOptionsMenu call, so the done item appears as soon as
		// applyMarker has placed a marker with a position.
		if(editMode || mMarkerWrap == null || mMarkerWrap.getPosition() == null) {
			item.setVisible(false);
		}else {
			item.setVisible(true);
		}
		return true;
	}
	
	@Override
	protected boolean applyDefaultZoomLevelAfterLocated() {
		return true;
	}
	
	@Override
	protected MapFragment getMapFragment() {
		return mHolder.mapFragment;
	}
	
	@Override
	protected boolean moveToLocateLatLng() {
		// True when either incoming coordinate is zero, that is when no starting point was passed
		// in.
		return mLat == 0d || mLng == 0d;
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result is set before finish so the caller receives it; the call still falls through
		// to the base handler.
		if(item.getItemId() == R.id.menu_create_node_location_done) {
			//发送结果
			sendResult();
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Always reports RESULT_OK; with no positioned marker both extras are 0, which onCreate treats
	 * as no location when they are passed back in.
	 */
	private void sendResult() {
		double latitude = 0d;
		double longitude = 0d;
		if(mMarkerWrap != null && mMarkerWrap.getPosition() != null) {
			latitude = mMarkerWrap.getPosition().latitude;
			longitude = mMarkerWrap.getPosition().longitude;
		}
		Intent intent = new Intent();
		intent.putExtra("lat", latitude);
		intent.putExtra("lng", longitude);
		setResult(RESULT_OK, intent);
	}

	/**
	 * Reuses the one marker once it exists and only moves it, so repeated taps never add more
	 * markers.
	 */
	private void applyMarker(double lat, double lng,
			boolean moveCamera, boolean setZoom) {
		LatLng latlng = new LatLng(lat, lng);
		if (mMarkerWrap == null) {
			MarkerOptionsWrap options = new MarkerOptionsWrap();
			MarkerOptions option = new MarkerOptions()
			.position(latlng)
			.flat(true)
			.draggable(true);
			// Native maps get a green drawable icon, and a failure loading it is ignored so the
			// marker is still added without the custom icon; other maps use a web icon path.
			if(mHolder.mapFragment.getMap().isMapNative()) {
				try{
					option.icon(BitmapDescriptorFactory.fromResource(R.drawable.custompoi_pingreen));
				}catch(Exception e) {}
			}else {
				options.setWebIconPath(MapUtils.getMapGreenMarkerWebIconPath(null, null, true));
			}
			options.setOptions(option);
			mMarkerWrap = mHolder.mapFragment.getMap().addMarker(options);
		} else {
			mHolder.mapFragment.getMap().setMarkerPosition(mMarkerWrap, latlng);
		}
		if (setZoom) {
			// Zoom is applied before the camera move, so the starting point opens at level 15
			// centred on the marker.
			mHolder.mapFragment.getMap().setCameraZoomLevel(15.0f);
		}
		if(moveCamera) {
			mHolder.mapFragment.getMap().moveCameraPosition(latlng);
		}
		invalidateOptionsMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mHolder.mapFragment.getMap().isMapNative()) {
			// The null check stops a second marker being added each time the activity resumes.
			if(mMarkerWrap == null && mLat != 0d && mLng != 0d) {
				applyMarker(mLat, mLng, true, true);
			}
		}
	}

	class ViewHolder {
		MapFragment mapFragment;
		ListView searchList;
		LinearLayout searchResult;
	}

	SearchAdapter mSearchAdapter;

	class SearchAdapter extends AbstractListAdapter<GeoItem> {

		public SearchAdapter(Context context, List<GeoItem> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = null;
			// The inflated row stores its TextView as the tag, so recycled rows skip the lookup.
			if (convertView == null) {
				convertView = TripCreateNodeLocationActivity.this.getLayoutInflater().inflate(
						R.layout.create_node_geo_list_item, null);
				textView = (TextView) convertView.findViewById(R.id.geo_text);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			GeoItem item = getItem(position);
			textView.setText(item.address);
			return convertView;
		}

	}

	class GeoItem{
		String name;
		String address;
		double lat;
		double lng;
	}

	@Override
	public void onBackPressed() {
		// In edit mode there is no done item, so leaving by back is how the edited point reaches
		// the caller.
		if(editMode) {
			sendResult();
		}
		super.onBackPressed();
	}
	
	@Override
	public void onMapClick(LatLng point) {
		// Taps leave the camera and zoom where the user put them; the menu refresh repeats the one
		// applyMarker already made.
		applyMarker(point.latitude, point.longitude, false, false);
		invalidateOptionsMenu();
	}
	
}
