/* Stand-in for the Umeng update SDK's UpdateResponse (not served by any registry here): only the members the app calls. */
package com.umeng.update;

/**
 * A newer version of the app: its name and what changed.
 */
public class UpdateResponse {

	public final String version;
	public final String updateLog;

	UpdateResponse(String version, String updateLog) {
		this.version = version;
		this.updateLog = updateLog;
	}
}
