package com.bradalor.android.manager;

import android.content.Context;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Two caches on disk:
 * - the textual cache: small text files (JSON of a list's first page and the like), in the app's
 *   private cache dir, read back by name;
 * - the individual (media) cache: images, videos and audio named by getDefaultFileNameGenerator().
 *   It is "<external storage>/Android/data/<package>/cache", the folder where offline downloads
 *   write their images (CYJDownloadAgent.getPictureRootPath) and where UIL's disc cache is set up,
 *   so a file saved here under the generated name is what UIL finds for the same URL.
 */
public class CacheManager {

	private static final String TEXTUAL_CACHE_DIR = "textual";

	/**
	 * The one naming used for cached files and for the HTTP cache keys (BradaLorClient,
	 * FileGenerator, UIL's disc cache). Changing it orphans every file already cached.
	 */
	private static final FileNameGenerator sFileNameGenerator = new Md5FileNameGenerator();

	private static CacheManager instance;

	private Context mContext;

	private CacheManager(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	public static FileNameGenerator getDefaultFileNameGenerator() {
		return sFileNameGenerator;
	}

	/**
	 * The folder of the textual cache, created if missing.
	 */
	public File getTextualCacheDir() {
		File dir = new File(mContext.getCacheDir(), TEXTUAL_CACHE_DIR);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Replaces the file's content with the text, in UTF-8.
	 */
	public void saveTextualCache(String name, String content) throws IOException {
		File file = new File(getTextualCacheDir(), name);
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(content == null ? "" : content);
		} finally {
			writer.close();
		}
	}

	/**
	 * The text saved under this name, or null when there is none or it cannot be read.
	 */
	public String getTextualCache(String name) {
		File file = new File(getTextualCacheDir(), name);
		if (!file.isFile()) {
			return null;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
			return sb.toString();
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public boolean deleteTextualCache(String name) {
		File file = new File(getTextualCacheDir(), name);
		return file.exists() && file.delete();
	}

	/**
	 * The image and media cache folder, created if missing. With external storage mounted it is
	 * built the same way as CYJDownloadAgent.getPictureRootPath, SettingsActivity's clear-cache and
	 * UIL's StorageUtils do (on a device this is also what getExternalCacheDir() returns). Without
	 * it, or if it cannot be created, getExternalCacheDir() and then the internal cache dir.
	 */
	public File getIndividualCacheDirectory() {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + mContext.getPackageName() + "/cache");
			if (!dir.isDirectory() && !dir.mkdirs()) {
				dir = mContext.getExternalCacheDir();
			}
		}
		if (dir == null) {
			dir = mContext.getCacheDir();
		}
		return dir;
	}

	/**
	 * The file for this name in the media cache; it may not exist yet.
	 */
	public File getMediaFile(String name) {
		return new File(getIndividualCacheDirectory(), name);
	}

	/**
	 * True when the file exists and is not empty.
	 */
	public boolean isMediaFileExist(String name) {
		File file = getMediaFile(name);
		return file.isFile() && file.length() > 0;
	}
}
