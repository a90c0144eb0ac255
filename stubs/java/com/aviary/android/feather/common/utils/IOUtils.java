/* Stand-in for the Aviary SDK's IOUtils (not served by any registry here): only the members its files call. */
package com.aviary.android.feather.common.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtils {

	/** Closes the stream, if any, ignoring a failure to close. */
	public static void closeSilently( Closeable stream ) {
		if ( null == stream ) return;
		try {
			stream.close();
		} catch ( IOException e ) {
			e.printStackTrace();
		}
	}
}
