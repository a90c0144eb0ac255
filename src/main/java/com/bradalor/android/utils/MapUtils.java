package com.bradalor.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.bradalor.android.R;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Marker art for the maps: drawables for a native map, and paths of the same art for the web map
 * page, which loads them from the app's resources.
 */
public class MapUtils {

	private static final String WEB_DRAWABLE_PATH = "file:///android_res/drawable/";
	private static final float MAX_ZOOM_LEVEL = 21;

	private static final int[] MARKER_RES = { R.drawable.custompoi_pingreen, R.drawable.map_marker_scenery, R.drawable.map_marker_food, R.drawable.map_marker_shopping,
			R.drawable.map_marker_traffic, R.drawable.map_marker_entertainment, R.drawable.map_marker_hotel };
	private static final String[] MARKER_NAMES = { "custompoi_pingreen", "map_marker_scenery", "map_marker_food", "map_marker_shopping", "map_marker_traffic",
			"map_marker_entertainment", "map_marker_hotel" };

	/**
	 * Same order as TripHelper's type icons: a user's own place first, then the type, an
	 * "Attraction" by its attractionType; anything unknown (or null) is scenery.
	 */
	private static int getMarkerIndex(String entryType, String attractionType, boolean userEntry) {
		if (userEntry) {
			return 0;
		} else if ("Attraction".equalsIgnoreCase(entryType)) {
			if ("restaurant".equalsIgnoreCase(attractionType)) {
				return 2;
			} else if ("shopping".equalsIgnoreCase(attractionType)) {
				return 3;
			} else if ("transport".equalsIgnoreCase(attractionType)) {
				return 4;
			} else if ("activity".equalsIgnoreCase(attractionType)) {
				return 5;
			}
			return 1;
		} else if ("Hotel".equalsIgnoreCase(entryType)) {
			return 6;
		} else if ("Restaurant".equalsIgnoreCase(entryType)) {
			return 2;
		} else if ("Activity".equalsIgnoreCase(entryType)) {
			return 5;
		}
		return 1;
	}

	public static int getMapMarkerIconRes(String entryType, String attractionType, boolean userEntry) {
		return MARKER_RES[getMarkerIndex(entryType, attractionType, userEntry)];
	}

	public static String getMapGreenMarkerWebIconPath(String entryType, String attractionType, boolean userEntry) {
		return WEB_DRAWABLE_PATH + MARKER_NAMES[getMarkerIndex(entryType, attractionType, userEntry)] + ".png";
	}

	/**
	 * The drawable with label written in white across its middle.
	 */
	public static Bitmap getBitMapMarker(Resources res, int drawableRes, String label) {
		Bitmap bitmap = BitmapFactory.decodeResource(res, drawableRes).copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setFakeBoldText(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(bitmap.getHeight() / 2f);
		canvas.drawText(label, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
		return bitmap;
	}

	/**
	 * The numbered marker for the web map: the red digit art, with the label after "#", which the
	 * page writes over the image.
	 */
	public static String getWebMarker(String label) {
		return WEB_DRAWABLE_PATH + "icon_map_red_digit.png#" + label;
	}

	/**
	 * The whole zoom level (Web Mercator, 256 pixels to the world at zoom 0) at which the bounds
	 * fit into width x height pixels, at most 21 (a single point gets 21).
	 */
	public static float getZoomLevelInSizeFromLatLngBunds(int width, int height, LatLngBounds bounds) {
		double dx = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
		double dy = mercatorY(bounds.southwest.latitude) - mercatorY(bounds.northeast.latitude);
		double zoom = Math.min(Math.log(width / 256.0 / dx), Math.log(height / 256.0 / dy)) / Math.log(2);
		return (float) Math.min(MAX_ZOOM_LEVEL, Math.floor(zoom));
	}

	/**
	 * 0 at the north edge of the world to 1 at the south edge.
	 */
	private static double mercatorY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
