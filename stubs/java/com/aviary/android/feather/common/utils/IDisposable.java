/* Stand-in for the Aviary SDK's IDisposable (not served by any registry here). */
package com.aviary.android.feather.common.utils;

/**
 * Something that frees what it holds when disposed.
 */
public interface IDisposable {
	void dispose();
}
