package com.bradalor.android.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.MapView;

/**
 * A map in a layout: a native Google map where Google Play services are on the device, else the
 * web map (raw/map in a WebView). getMap() is ready once the view is made, which for a fragment in
 * the activity's layout is during setContentView.
 */
public class MapFragment extends Fragment {

	private MapView mMapView;
	private Map mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_map, container, false);
		ViewGroup mapContainer = (ViewGroup) view.findViewById(R.id.map_container);
		if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SUCCESS) {
			mMapView = new MapView(getActivity());
			mMapView.setId(R.id.native_map);
			mMapView.onCreate(savedInstanceState);
			mapContainer.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mMap = new Map(getActivity(), mMapView.getMap());
		} else {
			WebView webView = new WebView(getActivity());
			webView.setId(R.id.web_map);
			webView.setBackgroundColor(getResources().getColor(R.color.web_map_bg));
			mapContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mMap = new Map(getActivity(), webView);
		}
		return view;
	}

	/**
	 * The activity's onCreate has set the map up by now: a native map may show the default
	 * location (the web map does so once its page has loaded).
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mMap.isMapNative()) {
			mMap.showDefaultLocation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	@Override
	public void onPause() {
		if (mMapView != null) {
			mMapView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		super.onDestroyView();
	}

	public Map getMap() {
		return mMap;
	}
}
