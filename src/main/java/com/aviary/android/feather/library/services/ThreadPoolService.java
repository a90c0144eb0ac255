package com.aviary.android.feather.library.services;

import com.aviary.android.feather.common.log.LoggerFactory;
import com.aviary.android.feather.common.threading.Future;
import com.aviary.android.feather.common.threading.FutureListener;
import com.aviary.android.feather.common.threading.ThreadPool;

public class ThreadPoolService extends BaseContextService {
	private final ThreadPool mExecutor;

	public ThreadPoolService( IAviaryController context ) {
		super( context );
		// One pool per service instance, kept until dispose.
		mExecutor = new ThreadPool( 5, 19 );
	}

	/**
	 * Dispose the thread pool
	 */
	@Override
	public void dispose() {
		// This override does not call super.dispose(); it only disposes the pool.
		mExecutor.dispose();
	}

	/**
	 * Gets the number of threads that are actively executing tasks.
	 * 
	 * @return the number of threads that are actively executing
	 *         tasks.
	 */
	public int getActiveCount() {
		return mExecutor.getActiveCount();
	}

	/**
	 * Gets the total number of tasks that have completed execution.
	 * 
	 * @return the total number of tasks that have completed
	 *         execution.
	 */
	public long getCompletedTaskCount() {
		return mExecutor.getCompletedTaskCount();
	}

	/**
	 * Gets the current number of threads in the pool.
	 * 
	 * @return the number of threads.
	 */
	public int getPoolSize() {
		return mExecutor.getPoolSize();
	}

	/**
	 * Gets the total number of tasks.
	 * 
	 * @return the total number of tasks.
	 */
	public long getTaskCount() {
		return mExecutor.getTaskCount();
	}

	public void printStats() {
		// The guard skips building the message when logging is off.
		if ( LoggerFactory.LOG_ENABLED ) {
			// The four counts are read one after another, so while tasks run they may not agree
			// with each other.
			logger.info( "stats.\tactive: " + getActiveCount() + ", completed: " + getCompletedTaskCount() + ", tasks: " + getTaskCount() + ", pool: "
					+ getPoolSize() );
		}
	}

	/**
	 * Arguments and listener go to the pool unchanged, and the pool's own Future is returned.
	 */
	public <I, O> Future<O> submit( ThreadPool.Job<I, O> job, FutureListener<O> listener, I... params ) {
		return mExecutor.submit( job, listener, params );
	}
}
