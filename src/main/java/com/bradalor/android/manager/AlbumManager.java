package com.bradalor.android.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bradalor.android.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's album in the shared Pictures folder: makes new files for downloaded photos there and
 * tells the media scanner about them, so the gallery shows them.
 */
public class AlbumManager {

	private static AlbumManager sInstance;

	Context mContext;

	AlbumManager(Context context) {
		mContext = context;
	}

	public static synchronized AlbumManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AlbumManager(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * A new empty JPEG file in the album, named after the time.
	 */
	public File createImageFile() throws IOException {
		File dir = new File(Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES), mContext.getString(R.string.app_name));
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		String prefix = "IMG_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
		return File.createTempFile(prefix, ".jpg", dir);
	}

	public void galleryAddPic(File file) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		mContext.sendBroadcast(intent);
	}

}
