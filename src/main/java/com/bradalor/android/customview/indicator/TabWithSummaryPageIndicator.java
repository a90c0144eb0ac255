/*
 * Changes only how a tab is built: if the pager's adapter is a SummaryPagerAdapter, the tab
 * becomes a vertical stack of a larger summary over the title; otherwise it is the parent's plain
 * title.
 */
package com.bradalor.android.customview.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A TabPageIndicator whose tabs show, above the title, a summary the adapter gives for each page
 * (a count, for instance) when the adapter is a SummaryPagerAdapter.
 */
public class TabWithSummaryPageIndicator extends TabPageIndicator {

	public interface SummaryPagerAdapter {
		String getSummary(int position);
	}

	public TabWithSummaryPageIndicator(Context context) {
		this(context, null);
	}

	public TabWithSummaryPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createTabView(int position, CharSequence title) {
		View titleView = super.createTabView(position, title);
		// mViewPager is already set here, because setViewPager stores it before
		// notifyDataSetChanged builds the tabs.
		PagerAdapter adapter = mViewPager.getAdapter();
		if (!(adapter instanceof SummaryPagerAdapter)) {
			return titleView;
		}
		// Built by the same parent hook as the title, so the summary shares its centring, padding
		// and colour selector.
		TextView summaryView = (TextView) super.createTabView(position,
				((SummaryPagerAdapter) adapter).getSummary(position));
		summaryView.setTextSize(18);
		// The summary loses its bottom padding and the title its top padding, so the two texts sit
		// together as one block.
		summaryView.setPadding(summaryView.getPaddingLeft(), summaryView.getPaddingTop(),
				summaryView.getPaddingRight(), 0);
		titleView.setPadding(titleView.getPaddingLeft(), 0, titleView.getPaddingRight(),
				titleView.getPaddingBottom());
		// Selecting the tab selects both texts.
		LinearLayout tab = new LinearLayout(getContext());
		tab.setOrientation(VERTICAL);
		tab.setGravity(Gravity.CENTER);
		tab.addView(summaryView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		tab.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// notifyDataSetChanged gives this outer layout the tab background and the click listener.
		return tab;
	}

}
