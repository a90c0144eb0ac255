/*
 * Checks the server for a newer POI dataset than the version kept in preferences and, if there is
 * one, downloads it as a zip. On a worker thread it writes the zip to a temporary file and reads
 * the tab-separated rows of its poi.csv entry. Destination and Attraction rows go into the
 * destinations and attractions tables in a single transaction. The stored version advances only
 * after that transaction is marked successful, so a failed or abandoned import keeps the old
 * number and a later check asks again.
 */
package com.bradalor.android.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.sqlitedistance.db.PoiManager;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PoiUpdateManager {

	private static final String PREF_CURRENT_POI_VERSION = "PREF_CURRENT_POI_VERSION";
	/**
	 * Used when the preference has never been written, so the server must report a version above
	 * 79 before anything is downloaded.
	 */
	private static final int INIT_VERSION = 79;

	public static void checkPoiUpdate(final BradaLorApplication application,final PoiManager poiManager) {
		// Read once and captured by the callbacks below, so the comparison uses the value from the
		// moment the check began.
		final int currentVersion = application.getPreferences().getInt(PREF_CURRENT_POI_VERSION, INIT_VERSION);
		BradaLorClient.getNewestPoi(currentVersion, new JsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// Failure only delegates; no retry is scheduled and the stored version is
				// untouched.
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				try {
					String url = response.getString("url");
					final int version = response.getInt("version");
					// Strictly greater: with 79 stored, a server version of 80 triggers a
					// download, while 79 or lower does nothing.
					if (version > currentVersion) {
						// Only responses whose Content-Type matches application/zip reach
						// onSuccess; others go to onFailure, which ignores them.
						BradaLorClient.getExternal(url, null, new BinaryHttpResponseHandler(new String[]{"application/zip"}) {
							
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
								if (binaryData != null) {
									// File, unzip and database work run on a separate thread
									// rather than in the response callback.
									Thread thread = new Thread(new Runnable() {
										
										@Override
										public void run() {
											BufferedReader reader = null;
											ZipInputStream is = null;
											SQLiteDatabase database = null;
											File tempFile = null;
											try {
												// Without a database the run returns early; the
												// finally block still deletes nothing and the
												// version stays unchanged.
												database = poiManager.getDatabase(true);
												if (database == null) {
													return;
												}
												// Begun before any row is written, so the whole
												// import commits or rolls back together in
												// endTransaction.
												database.beginTransaction();
												// zip4j reads from a file, so the downloaded bytes
												// are first written to a temporary file in the cache
												// directory, which the finally block deletes.
												tempFile = File.createTempFile("temp", ".zip", application.getCacheDir());
												OutputStream fos = new FileOutputStream(tempFile);
												try {
													fos.write(binaryData);
													fos.flush();
												} finally {
													fos.close();
												}
												ZipFile file = new ZipFile(tempFile);
												// A password is applied only when the archive
												// reports encryption.
												if(file.isEncrypted()) {
													file.setPassword("POI_ZIP_PASSWORD_PLACEHOLDER");
												}
												FileHeader fileHeader = file.getFileHeader("poi.csv");
												is = file.getInputStream(fileHeader);
												reader = new BufferedReader(new InputStreamReader(is));
												String line = "";
												while ((line = reader.readLine()) != null) {
													// The -1 limit keeps trailing empty fields, e.g.
													// "a\tb\t" gives three fields instead of two, so
													// rows with blank last columns keep their full
													// column count.
													String[] data = line.split("\t", -1);
													ContentValues values = new ContentValues();
													String table = null;
													// Column 0 names the row type, compared
													// case-insensitively; a Destination row needs at
													// least 11 fields (indexes 0 to 10).
													if ("Destination".equalsIgnoreCase(data[0])) {
														table = "destinations";
														values.put("id", data[1]);
														values.put("name_zh_cn", data[2]);
														values.put("name_en", data[3]);
														values.put("lat", data[4]);
														values.put("lng", data[5]);
														values.put("bounds_ne_lat", data[6]);
														values.put("bounds_ne_lng", data[7]);
														values.put("bounds_sw_lat", data[8]);
														values.put("bounds_sw_lng", data[9]);
														values.put("publish", data[10]);
													} else if ("Attraction".equalsIgnoreCase(data[0])) {
														table = "attractions";
														values.put("id", data[1]);
														values.put("destination_id", data[2]);
														values.put("name_zh_cn", data[3]);
														values.put("name_en", data[4]);
														values.put("name_pinyin", data[5]);
														values.put("name_alias", data[6]);
														values.put("address", data[7]);
														values.put("lat", data[8]);
														values.put("lng", data[9]);
														// Stored as 1 only when the field is exactly "true"
														// (case-sensitive); "TRUE" or empty gives 0.
														values.put("region", "true".equals(data[10])?1:0);
														// attraction_type is an optional twelfth field;
														// 11-field rows omit the column from the values.
														if (data.length > 11) {
															values.put("attraction_type", data[11]);
														}
													} else if ("Hotel".equalsIgnoreCase(data[0])) {
														// hotel rows are skipped
													}
													// Hotel rows and rows of any other type leave table
													// null and are not written.
													if(table != null) {
														// replace overwrites any existing row that conflicts
														// on a unique key, so reimporting the same ids
														// updates them instead of failing.
														database.replace(table, null, values);
													}
												}
												database.setTransactionSuccessful();
												// The new version is saved only after the
												// transaction is marked successful; an exception
												// above skips both.
												application.getPreferences().edit().putInt(PREF_CURRENT_POI_VERSION, version).commit();
											} catch (IOException e) {
												e.printStackTrace();
											} catch (ZipException e) {
												e.printStackTrace();
											}finally {
												try {
													if (reader != null) {
														reader.close();
													}
													if (is != null) {
														is.close();
													}
													if (database != null) {
														// endTransaction commits only if
														// setTransactionSuccessful was reached; otherwise
														// every row from this run is rolled back.
														database.endTransaction();
														database.close();
													}
												} catch (Exception e2) {
												}
												// The temporary zip is removed whether or not the
												// import succeeded.
												if (tempFile != null) {
													tempFile.delete();
												}
											}
										}
									});
									thread.setName("PoiUpdateManager");
									thread.start();
								}
							}
							
							// A failed download is ignored; the version is unchanged, so the next
							// check tries again.
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] binaryData,
									Throwable error) {
							}
						});
					}
				} catch (JSONException e) {
					// A response without url or version ends the check with no download.
					e.printStackTrace();
				}
			}
		});
	}
}
