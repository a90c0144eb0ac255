/* Stand-in for the horizontal list view library (it.sephiroth.android.library.widget, HListView; not served by any registry here): only the members the app calls. */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The horizontal list: items side by side, the divider width apart.
 */
public class HListView extends AbsHListView {

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDividerWidth(int width) {
		mDividerWidth = width;
		requestLayout();
	}

	public int getDividerWidth() {
		return mDividerWidth;
	}
}
