package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;

/**
 * Pull-to-refresh grid that can hold footer views. A GridView has no footer rows, so a footer is
 * placed under the grid, across its full width, and stays there while the grid scrolls; its
 * visibility decides whether it takes any room. (A footer that scrolls with the items is
 * GridFooterAdapter's job.)
 */
public class PullToRefreshGridViewWithFooter extends PullToRefreshGridView {

	public PullToRefreshGridViewWithFooter(Context context) {
		super(context);
	}

	public PullToRefreshGridViewWithFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Adds v below the grid and below any footer added before. A view that already has a parent
	 * is moved here.
	 */
	public void addFooterView(View v) {
		ViewParent parent = v.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(v);
		}
		addView(v, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

}
