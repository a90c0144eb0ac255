package com.bradalor.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * The device's position for a nearby search: the newest last known fix, or one fix asked of the
 * enabled providers and handed to the receiver (which hears instead when none is enabled).
 */
public class LocationUtil implements LocationListener {

	public interface LocationReceiver {
		void onReceive(Location location);

		void onLocationServiceDisable();
	}

	LocationManager mLocationManager;
	LocationReceiver mReceiver;

	public LocationUtil(Context context, LocationReceiver receiver) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mReceiver = receiver;
	}

	public Location getLastKnownLocation() {
		Location best = null;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location location = mLocationManager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		} catch (SecurityException e) {
			// not allowed to locate: no position
		}
		return best;
	}

	public void getLocation() {
		try {
			List<String> providers = mLocationManager.getProviders(true);
			for (String provider : providers) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, this);
			}
			if (!providers.isEmpty()) {
				return;
			}
		} catch (SecurityException e) {
			// not allowed to locate: as if no provider were on
		}
		mReceiver.onLocationServiceDisable();
	}

	@Override
	public void onLocationChanged(Location location) {
		mLocationManager.removeUpdates(this);
		mReceiver.onReceive(location);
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
