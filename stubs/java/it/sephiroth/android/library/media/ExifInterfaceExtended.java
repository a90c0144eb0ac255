/* Stand-in for it.sephiroth's ExifInterfaceExtended (not served by any registry here): only the members called; the platform's ExifInterface reads the file. */
package it.sephiroth.android.library.media;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * A file's EXIF data, with its orientation in degrees.
 */
public class ExifInterfaceExtended extends ExifInterface {

	public ExifInterfaceExtended( String filename ) throws IOException {
		super( filename );
	}

	/** The clockwise rotation the orientation tag asks for: 0, 90, 180 or 270. */
	public int getOrientation() {
		switch ( getAttributeInt( TAG_ORIENTATION, ORIENTATION_NORMAL ) ) {
			case ORIENTATION_ROTATE_90:
				return 90;
			case ORIENTATION_ROTATE_180:
				return 180;
			case ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
		}
	}
}
