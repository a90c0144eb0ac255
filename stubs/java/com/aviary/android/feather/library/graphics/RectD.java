/* Stand-in for the Aviary SDK's RectD (not served by any registry here): only the members the app calls. */
package com.aviary.android.feather.library.graphics;

/**
 * A rectangle with double coordinates: left, top, right, bottom.
 */
public class RectD {

	public double left;
	public double top;
	public double right;
	public double bottom;

	public RectD(double left, double top, double right, double bottom) {
		set(left, top, right, bottom);
	}

	public RectD(RectD r) {
		this(r.left, r.top, r.right, r.bottom);
	}

	public void set(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public double width() {
		return right - left;
	}

	public double height() {
		return bottom - top;
	}

	@Override
	public String toString() {
		return "RectD(" + left + ", " + top + ", " + right + ", " + bottom + ")";
	}
}
