package com.bradalor.sqlitedistance.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.bradalor.android.utils.LatLngUtils;
import com.bradalor.sqlitedistance.model.Attraction;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The local places database, poi.db: tables "destinations" and "attractions" as
 * PoiUpdateManager fills them from the server's poi.csv, and the look-up of attractions near a
 * point, nearest first.
 */
public class PoiManager {

	private static final String DATABASE_NAME = "poi.db";

	private static final String CREATE_DESTINATIONS = "CREATE TABLE IF NOT EXISTS destinations ("
			+ "id INTEGER PRIMARY KEY, name_zh_cn TEXT, name_en TEXT, lat REAL, lng REAL, "
			+ "bounds_ne_lat REAL, bounds_ne_lng REAL, bounds_sw_lat REAL, bounds_sw_lng REAL, "
			+ "publish TEXT)";

	private static final String CREATE_ATTRACTIONS = "CREATE TABLE IF NOT EXISTS attractions ("
			+ "id INTEGER PRIMARY KEY, destination_id INTEGER, name_zh_cn TEXT, name_en TEXT, "
			+ "name_pinyin TEXT, name_alias TEXT, address TEXT, lat REAL, lng REAL, "
			+ "region INTEGER, attraction_type TEXT)";

	private static PoiManager sInstance;

	private final Context mContext;
	private boolean mTablesReady;

	private PoiManager(Context context) {
		mContext = context;
	}

	/** The one manager of the application (a new Application, as each Robolectric test has, gets a new one). */
	public static synchronized PoiManager getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PoiManager(app);
		}
		return sInstance;
	}

	/**
	 * A new connection to poi.db, creating the file and its tables when missing; the caller
	 * closes it. Null if the file cannot be opened.
	 */
	public SQLiteDatabase getDatabase(boolean writable) {
		File file = mContext.getDatabasePath(DATABASE_NAME);
		try {
			synchronized (this) {
				if (!mTablesReady || !file.exists()) {
					file.getParentFile().mkdirs();
					SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(file, null);
					database.execSQL(CREATE_DESTINATIONS);
					database.execSQL(CREATE_ATTRACTIONS);
					mTablesReady = true;
					if (writable) {
						return database;
					}
					database.close();
				}
			}
			if (writable) {
				return SQLiteDatabase.openOrCreateDatabase(file, null);
			}
			return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			return null;
		}
	}

	/**
	 * The limit attractions nearest to lat,lng whose Chinese, English, pinyin or other name
	 * contains searchKey (any attraction when it is empty), nearest first, each with its
	 * distance in metres. Rows are picked in SQL by a flat-earth (equirectangular) distance and
	 * the distance set is the great-circle one.
	 */
	public List<Attraction> getAttractions(double lat, double lng, String searchKey, int limit) {
		List<Attraction> result = new ArrayList<Attraction>();
		SQLiteDatabase database = getDatabase(false);
		if (database == null) {
			return result;
		}
		// A degree of longitude is cos(lat) times as long as a degree of latitude.
		double k = Math.cos(Math.toRadians(lat));
		List<String> args = new ArrayList<String>();
		String where = "lat IS NOT NULL AND lng IS NOT NULL";
		if (!TextUtils.isEmpty(searchKey)) {
			where += " AND (name_zh_cn LIKE ? OR name_en LIKE ? OR name_pinyin LIKE ? OR name_alias LIKE ?)";
			String like = "%" + searchKey + "%";
			args.addAll(Arrays.asList(like, like, like, like));
		}
		args.addAll(Arrays.asList(String.valueOf(lat), String.valueOf(lat), String.valueOf(lng),
				String.valueOf(lng), String.valueOf(k * k), String.valueOf(limit)));
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT id, destination_id, name_zh_cn, name_en, name_pinyin, "
					+ "name_alias, address, lat, lng, region, attraction_type FROM attractions WHERE "
					+ where + " ORDER BY (lat - ?) * (lat - ?) + (lng - ?) * (lng - ?) * ? LIMIT ?",
					args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				Attraction a = new Attraction();
				a.setId(cursor.getLong(0));
				a.setDestinationId(cursor.getLong(1));
				a.setNameZhCn(cursor.getString(2));
				a.setNameEn(cursor.getString(3));
				a.setNamePinyin(cursor.getString(4));
				a.setNameAlias(cursor.getString(5));
				a.setAddress(cursor.getString(6));
				a.setLat(cursor.getDouble(7));
				a.setLng(cursor.getDouble(8));
				a.setRegion(cursor.getInt(9) != 0);
				a.setAttractionType(cursor.getString(10));
				a.setDistance(LatLngUtils.gps2m(lat, lng, a.getLat(), a.getLng()));
				result.add(a);
			}
		} catch (SQLiteException e) {
			// An unreadable database finds nothing.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			database.close();
		}
		// The flat-earth order can differ from the great-circle one far away; the list follows the distances it shows.
		Collections.sort(result, new Comparator<Attraction>() {
			@Override
			public int compare(Attraction a, Attraction b) {
				return Double.compare(a.getDistance(), b.getDistance());
			}
		});
		return result;
	}
}
