/* Stand-in for PLA_AbsListView of the PinterestLikeAdapterView library (com.huewu.pla, not served by any registry here): only the members the app calls. */
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * A scrolling list of an adapter's items that reports its scroll to an {@link OnScrollListener}
 * with the positions in sight.
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener mOnScrollListener;

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
		reportScroll();
	}

	/** The item views in adapter order (null where one is not made yet). */
	protected abstract android.view.View getItemView(int position);

	public int getFirstVisiblePosition() {
		for (int i = 0; i < getCount(); i++) {
			if (isInSight(i)) {
				return i;
			}
		}
		return -1;
	}

	public int getLastVisiblePosition() {
		for (int i = getCount() - 1; i >= 0; i--) {
			if (isInSight(i)) {
				return i;
			}
		}
		return -1;
	}

	private boolean isInSight(int position) {
		android.view.View v = getItemView(position);
		return v != null && v.getLocalVisibleRect(new Rect());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		reportScroll();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		reportScroll();
	}

	protected void reportScroll() {
		if (mOnScrollListener != null) {
			int first = getFirstVisiblePosition();
			int last = getLastVisiblePosition();
			mOnScrollListener.onScroll(this, first, first < 0 ? 0 : last - first + 1, getCount());
		}
	}
}
