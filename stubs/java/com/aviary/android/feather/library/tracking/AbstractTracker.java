/* Stand-in for the Aviary SDK's AbstractTracker (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.library.tracking;

import java.util.HashMap;

/**
 * A usage tracking backend, as Tracker drives it.
 */
public abstract class AbstractTracker {

	public abstract void open();

	public abstract void close();

	public abstract void putCustomAttribute( String key, String value );

	public abstract void recordTag( String tag, HashMap<String, String> attributes );

	public abstract void upload();
}
