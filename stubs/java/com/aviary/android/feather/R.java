/* Stand-in for the Aviary SDK's resource class (not served by any registry here): only the members the app calls. */
package com.aviary.android.feather;

/**
 * The SDK's resources as the app's build numbers them, the way a library's R is made when an app
 * is built: the styleable its crop view reads is the app's, declared in res/values/attrs.xml.
 */
public final class R {

	private R() {
	}

	public static final class styleable {
		/** 0: the smallest crop frame (dimension); 1: the frame's style (reference). */
		public static final int[] AviaryCropImageView = com.bradalor.android.R.styleable.AviaryCropImageView;
	}
}
