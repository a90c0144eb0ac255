/* Stand-in for the Aviary SDK's FutureListener (not served by any registry here). */
package com.aviary.android.feather.common.threading;

/**
 * Told, on the pool's thread, when a job has finished, failed or been cancelled.
 */
public interface FutureListener<T> {
	void onFutureDone( Future<T> future );
}
