/* Stand-in for the Aviary SDK's threading Future (not served by any registry here). */
package com.aviary.android.feather.common.threading;

/**
 * The pending result of a job submitted to a ThreadPool.
 */
public interface Future<T> extends java.util.concurrent.Future<T> {
}
