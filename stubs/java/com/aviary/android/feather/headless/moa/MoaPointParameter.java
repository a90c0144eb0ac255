/* Stand-in for the Aviary SDK's native image engine's MoaPointParameter (not served by any registry here): only the members the app calls. */
package com.aviary.android.feather.headless.moa;

/**
 * A point parameter of an engine action: x and y. There is no engine here; it only keeps them.
 */
public class MoaPointParameter {

	private int mX;
	private int mY;

	public void setValue(int x, int y) {
		mX = x;
		mY = y;
	}
}
