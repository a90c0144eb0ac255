/* Stand-in for the Umeng update SDK's UmengUpdateListener (not served by any registry here): only the members the app calls. */
package com.umeng.update;

/**
 * The result of an update check: status 0 when a newer version is there (then with its
 * UpdateResponse), 1 when the app is up to date.
 */
public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
