/* Stand-in for the Aviary SDK's ThreadPool (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.common.threading;

import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs jobs on a pool of threads; each job's result comes back through its Future and listener.
 */
public class ThreadPool {

	/** A piece of work: run by a worker with the parameters it was submitted with. */
	public interface Job<I, O> {
		O run( Worker<I, O> worker, I... params ) throws Exception;
	}

	/** Runs one job and tells its listener when done. */
	public static class Worker<I, O> extends FutureTask<O> implements Future<O> {
		private final FutureListener<O> mListener;

		Worker( java.util.concurrent.Callable<O> callable, FutureListener<O> listener ) {
			super( callable );
			mListener = listener;
		}

		@Override
		protected void done() {
			if ( null != mListener ) mListener.onFutureDone( this );
		}
	}

	private final ThreadPoolExecutor mExecutor;

	public ThreadPool( int coreSize, int maxSize ) {
		mExecutor = new ThreadPoolExecutor( coreSize, maxSize, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>() );
	}

	@SuppressWarnings( "unchecked" )
	public <I, O> Future<O> submit( final Job<I, O> job, FutureListener<O> listener, final I... params ) {
		final Worker<I, O>[] worker = new Worker[1];
		worker[0] = new Worker<I, O>( () -> job.run( worker[0], params ), listener );
		mExecutor.execute( worker[0] );
		return worker[0];
	}

	public void dispose() {
		mExecutor.shutdownNow();
	}

	public int getActiveCount() {
		return mExecutor.getActiveCount();
	}

	public long getCompletedTaskCount() {
		return mExecutor.getCompletedTaskCount();
	}

	public int getPoolSize() {
		return mExecutor.getPoolSize();
	}

	public long getTaskCount() {
		return mExecutor.getTaskCount();
	}
}
