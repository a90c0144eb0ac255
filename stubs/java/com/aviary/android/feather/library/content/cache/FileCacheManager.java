/* Stand-in for the Aviary SDK's FileCacheManager (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.library.content.cache;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * A folder of the app's cache directory in which new, uniquely named files are made.
 */
public class FileCacheManager {
	private final File mDir;

	public FileCacheManager( Context context, String folder ) {
		mDir = new File( context.getCacheDir(), folder );
	}

	/** A new empty file with the given extension, or null where none can be made. */
	public File newFile( String extension ) {
		try {
			mDir.mkdirs();
			return File.createTempFile( "file", extension, mDir );
		} catch ( IOException e ) {
			return null;
		}
	}
}
