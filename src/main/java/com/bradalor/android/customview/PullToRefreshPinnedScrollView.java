package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Pull-to-refresh around a {@link StickyScrollView}. Views written inside it in a layout go into
 * the scroll view.
 */
public class PullToRefreshPinnedScrollView extends PullToRefreshBase<StickyScrollView> {

	/** False while the base class adds its own header and frame. */
	private boolean mBuilt;

	public PullToRefreshPinnedScrollView(Context context) {
		super(context);
		mBuilt = true;
	}

	public PullToRefreshPinnedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBuilt = true;
	}

	@Override
	protected StickyScrollView createRefreshableView(Context context, AttributeSet attrs) {
		StickyScrollView scrollView = new StickyScrollView(context);
		scrollView.setFillViewport(true);
		return scrollView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (mBuilt) {
			getRefreshableView().addView(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}
}
