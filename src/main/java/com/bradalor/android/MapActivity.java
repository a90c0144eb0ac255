package com.bradalor.android;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.bradalor.android.map.MapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * A screen with a map that locates the device while it is in front: the last known place at once,
 * then the first new fix. Its hooks say whether a fix moves the camera there, and whether that move
 * also sets the default zoom level.
 */
public abstract class MapActivity extends BaseBackActivity implements LocationListener {

	public static final float DEFAULT_ZOOM_LEVEL = 15.0f;

	LocationManager mLocationManager;

	protected abstract MapFragment getMapFragment();

	protected abstract boolean applyDefaultZoomLevelAfterLocated();

	protected abstract boolean moveToLocateLatLng();

	@Override
	protected void onResume() {
		super.onResume();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
				mLocationManager.requestLocationUpdates(provider, 0, 0, this);
			}
		} catch (SecurityException e) {
			// not allowed to locate: the map stays where it is
		}
		if (best != null) {
			located(best);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocationManager.removeUpdates(this);
	}

	private void located(Location location) {
		if (moveToLocateLatLng()) {
			if (applyDefaultZoomLevelAfterLocated()) {
				getMapFragment().getMap().setCameraZoomLevel(DEFAULT_ZOOM_LEVEL);
			}
			getMapFragment().getMap().moveCameraPosition(new LatLng(location.getLatitude(), location.getLongitude()));
		}
	}

	/**
	 * One new fix is enough: it is applied and the updates stop.
	 */
	@Override
	public void onLocationChanged(Location location) {
		mLocationManager.removeUpdates(this);
		located(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
