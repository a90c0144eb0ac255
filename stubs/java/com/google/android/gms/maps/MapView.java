/* Stand-in for the Google Maps Android API (com.google.android.gms.maps, not served by any registry here): only the members the app and its map library call. */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The view of a GoogleMap. A tap (down and up without moving past the touch slop) goes to the map.
 * The lifecycle calls a device's map needs are taken and do nothing here.
 */
public class MapView extends FrameLayout {
	private final GoogleMap map;
	private float downX;
	private float downY;

	public MapView(Context context) {
		super(context);
		map = new GoogleMap(this);
	}

	public GoogleMap getMap() {
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				map.onTap(event.getX(), event.getY());
			}
		}
		return true;
	}
}
