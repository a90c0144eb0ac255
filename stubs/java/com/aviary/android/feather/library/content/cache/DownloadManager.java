/* Stand-in for the Aviary SDK's DownloadManager (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.library.content.cache;

import android.content.Context;

import com.aviary.android.feather.common.threading.Future;
import com.aviary.android.feather.common.threading.FutureListener;
import com.aviary.android.feather.common.threading.ThreadPool;
import com.aviary.android.feather.common.utils.IDisposable;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutionException;

/**
 * Downloads urls on a pool of threads; the listener hears, on the pool's thread, of each stream or failure.
 */
public class DownloadManager implements IDisposable {

	public interface OnDownloadListener {
		void onDownloadComplete( String url, InputStream stream );

		void onDownloadFailed( String url, Throwable error );
	}

	public interface OnDownloadProgressListener {
		void onDownloadProgress( String url, int index, long bytes, int totalLength );
	}

	protected boolean disposed;
	private final ThreadPool mPool;

	public DownloadManager( Context context, int maxThreads ) {
		mPool = new ThreadPool( maxThreads, maxThreads );
	}

	/** The priority is kept by no one: this pool runs jobs in the order they come. */
	public void download( final String url, int priority, OnDownloadListener listener, OnDownloadProgressListener progressListener, long... max_age ) {
		if ( disposed ) return;
		final DownloadJob job = createDownloadJob( priority, listener, progressListener, max_age );
		mPool.submit( job, new FutureListener<InputStream>() {
			@Override
			public void onFutureDone( Future<InputStream> future ) {
				try {
					job.mListener.onDownloadComplete( url, future.get() );
				} catch ( ExecutionException e ) {
					job.mListener.onDownloadFailed( url, e.getCause() );
				} catch ( Exception e ) {
					job.mListener.onDownloadFailed( url, e );
				}
			}
		}, url );
	}

	protected DownloadJob createDownloadJob( int priority, OnDownloadListener listener, OnDownloadProgressListener progressListener, long... max_age ) {
		return new DownloadJob( priority, listener, progressListener );
	}

	@Override
	public void dispose() {
		disposed = true;
		mPool.dispose();
	}

	/** Opens the first url given and hands its stream to handleStream. */
	protected static class DownloadJob implements ThreadPool.Job<String, InputStream> {
		final OnDownloadListener mListener;
		final OnDownloadProgressListener mProgressListener;

		public DownloadJob( int priority, OnDownloadListener listener, OnDownloadProgressListener progressListener ) {
			mListener = listener;
			mProgressListener = progressListener;
		}

		@Override
		public InputStream run( ThreadPool.Worker<String, InputStream> worker, String... args ) throws IOException {
			URLConnection connection = new URL( args[0] ).openConnection();
			return handleStream( args[0], connection.getInputStream(), connection.getContentLength(), mProgressListener, 0 );
		}

		/** Hands the stream on as it is. */
		protected InputStream handleStream( String url, InputStream stream, int totalLength, OnDownloadProgressListener listener, int index ) throws IOException {
			return stream;
		}

		/** Copies the stream into the file, telling the listener of the bytes copied so far. */
		protected void copyFile( InputStream in, FileOutputStream out, String url, int totalLength, OnDownloadProgressListener listener, int index ) throws IOException {
			byte[] buffer = new byte[8192];
			long bytes = 0;
			int count;
			while ( ( count = in.read( buffer ) ) > 0 ) {
				out.write( buffer, 0, count );
				bytes += count;
				if ( null != listener ) listener.onDownloadProgress( url, index, bytes, totalLength );
			}
		}
	}
}
