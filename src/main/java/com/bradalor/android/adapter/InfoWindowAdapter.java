/*
 * Supplies Google Maps info-window content for markers: a black text label with an arrow icon on
 * its right, showing one comma-separated part of the marker title.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bradalor.android.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class InfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	Context mContext;
	public InfoWindowAdapter(Context c) {
		this.mContext = c;
	}

	
	@Override
	public View getInfoContents(Marker m) {
		TextView tv = new TextView(mContext);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(5, 2, 5, 2);
		tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_location_edit_arrows, 0);
		tv.setCompoundDrawablePadding(6);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		// Shows the second comma-separated field: the title "a,b,c" yields "b", and titles are
		// expected to contain at least one comma.
		tv.setText(m.getTitle().split(",")[1]);
		return tv;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame, and getInfoContents supplies only its
		// inside.
		return null;
	}
	
}
