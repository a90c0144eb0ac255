package com.aviary.android.feather.library.content.cache;

import android.content.Context;
import android.util.Log;

import com.aviary.android.feather.common.log.LoggerFactory;
import com.aviary.android.feather.common.threading.ThreadPool;
import com.aviary.android.feather.common.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The Class DownloadCachedManager.
 */
public class DownloadCachedManager extends DownloadManager {

	/** The sql manager. */
	FileSQLManager sqlManager;

	/** The file manager. */
	FileCacheManager fileManager;

	/** The Constant TAG. */
	static final private String TAG = "DownloadManager";

	/**
	 * Instantiates a new download cached manager.
	 * 
	 * @param context the context
	 * @param maxThreads the max threads
	 */
	public DownloadCachedManager( Context context, int maxThreads ) {
		super( context, maxThreads );
		sqlManager = new FileSQLManager( context );
		fileManager = new FileCacheManager( context, "downloaded-content" );
	}

	/**
	 * Creates the download job.
	 * 
	 * @param url the url
	 * @param listener the listener
	 * @param progressListener the progress listener
	 * @param max_age the max_age, passing -1 will skip the cache checks
	 * @return the download job
	 */
	@Override
	protected DownloadJob createDownloadJob( int url, OnDownloadListener listener, OnDownloadProgressListener progressListener,
			long... max_age ) {
		// A missing or non-negative max_age uses the caching job; -1 falls back to a plain
		// uncached download.
		if ( max_age == null || (max_age != null && max_age[0] > -1) ) {
			return new DownloadCachedJob( url, listener, progressListener, max_age );
		} else {
			return super.createDownloadJob( url, listener, progressListener, max_age );
		}
	}

	/**
	 * The Class DownloadCachedJob.
	 */
	private class DownloadCachedJob extends DownloadJob {

		/** The max_age. */
		private long max_age;

		/**
		 * Instantiates a new download cached job.
		 * 
		 * @param url the url
		 * @param listener the listener
		 * @param progressListener the progress listener
		 * @param max_age the max_age
		 */
		public DownloadCachedJob( int url, OnDownloadListener listener, OnDownloadProgressListener progressListener, long... max_age ) {
			super( url, listener, progressListener );

			if ( max_age != null && max_age.length > 0 )
				this.max_age = max_age[0];
			else
				this.max_age = -1;
		}

		/**
		 * Run.
		 * 
		 * @param worker the worker
		 * @param args the arguments, the first one is the url
		 * @return the input stream
		 * @throws IOException Signals that an I/O exception has occurred.
		 */
		@Override
		public InputStream run( ThreadPool.Worker<String, InputStream> worker, String... args ) throws IOException {
			String url = args[0];
			if ( LoggerFactory.LOG_ENABLED )
				Log.d( TAG, "DownloadCachedJob::run: " + url + ", max_age: " + max_age );
			InputStream result = null;

			// first off we want to check if the file is
			// already cached
			if ( max_age > -1 ) {
				result = loadStream( url, max_age );
				if ( null != result ) {
					return result;
				}
			}

			// the image is not cached, so download
			// and save it to local storage
			try {
				result = super.run( worker, args );
			} catch ( IOException ex ) {
				ex.printStackTrace();
				// there was a network error (sotcket timeout, for example)
				// so we try to see if there's a file here.
				// we try with -1, so in case the file is still there
				// we can read it no matter what.
				result = loadStream( url, -1 );
			}
			return result;
		}

		@Override
		protected InputStream handleStream( String url, InputStream stream, int totalLength, OnDownloadProgressListener listener, int index ) throws IOException {
			InputStream inputStream = null;

			// newFile can return null, in which case the stream is passed through uncached.
			File path = fileManager.newFile( ".cc" );

			if ( null != path ) {
				FileOutputStream fos = new FileOutputStream( path );

				try {
					copyFile( stream, fos, url, totalLength, listener, index );
				} catch ( IOException ex ) {
					ex.printStackTrace();
					throw ex;
				} finally {
					// The output is closed before the database row is written and the file is
					// reopened, so readers see the fully written file.
					IOUtils.closeSilently( fos );
				}

				// update the sql db
				sqlManager.putFile( url, path.getAbsolutePath() );
				inputStream = new FileInputStream( path );
			} else {
				Log.w( TAG, "file cannot be cached because file is null" );
				inputStream = super.handleStream( url, stream, totalLength, listener, index );
			}
			return inputStream;
		}
	}

	/**
	 * clear(long olderThan).
	 * 
	 * @param olderThan the olderThan
	 */
	public void clear( long olderThan ) {
		// Does nothing once the manager has been disposed.
		if ( disposed ) return;

		int deleted = sqlManager.deleteFiles( olderThan );
		if ( LoggerFactory.LOG_ENABLED ) Log.d( TAG, "deleted: " + deleted + " rows" );
	}

	/**
	 * Dispose.
	 */
	@Override
	public void dispose() {
		// The database is closed only while the manager is not yet disposed.
		if ( !disposed ) {
			sqlManager.close();
		}
		super.dispose();
	}

	/**
	 * Download.
	 * 
	 * @param url the url
	 * @param priority the priority
	 * @param listener the listener
	 * @param progressListener the progress listener
	 */
	public void download( String url, int priority, OnDownloadListener listener, OnDownloadProgressListener progressListener ) {
		// Default cutoff is 30 days back: 30 * 86400 * 1000L = 2,592,000,000 ms, computed as long
		// because it exceeds the int range.
		download( url, priority, listener, progressListener, System.currentTimeMillis() - ( 30 * 86400 * 1000L ) );
	}

	/**
	 * This is a synchronous call
	 * 
	 * @param url - url to load
	 * @param max_age - oldest accepted time in milliseconds, -1 to skip the age check
	 * @return the file if found, null otherwise
	 */
	public File loadFile( String url, long max_age ) {
		if ( disposed ) return null;
		File result = null;

		FileSQLManager.FileSQL file = internalLoadFile( url, max_age );
		if ( null != file ) result = new File( file.getPath() );
		return result;
	}

	/**
	 * Load stream.
	 * 
	 * @param url the url
	 * @param max_age the max_age
	 * @return the input stream
	 */
	public InputStream loadStream( String url, long max_age ) {
		if ( disposed ) return null;
		InputStream result = null;
		FileSQLManager.FileSQL file = internalLoadFile( url, max_age );

		if ( null != file ) {
			File localFile = new File( file.getPath() );
			try {
				result = new FileInputStream( localFile );
			} catch ( FileNotFoundException e ) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Perform a query searching for the file specified by url.
	 * 
	 * @param url the url
	 * @param max_age the max_age
	 * @return the file sql
	 */
	private FileSQLManager.FileSQL internalLoadFile( String url, long max_age ) {

		FileSQLManager.FileSQL file = sqlManager.getFile( url );

		if ( file != null && file.getPath() != null ) {

			boolean isNew = true;

			// The cutoff arrives in milliseconds, but getCreated() is compared in seconds, so
			// divide by 1000 first.
			long max = max_age / 1000L;
			// With max_age of -1 the age check is skipped and any stored copy counts as fresh.
			if ( max_age > -1 && file.getCreated() < max ) {
				Log.w( TAG, "file is too old..." );
				isNew = false;
			}

			File localFile = new File( file.getPath() );

			// A missing, non-regular or empty file is treated as a cache miss, even when the
			// database still has a row for it.
			if ( !localFile.exists() || !localFile.isFile() || localFile.length() < 1 || !isNew ) {
				file = null;
			}
		} else file = null;

		return file;
	}
}
