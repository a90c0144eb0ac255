package com.bradalor.android.customview.indicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;

/**
 * A row of equal tabs, one for each page of a ViewPager, titled with the adapter's page titles.
 * Tapping a tab shows its page; the tab of the page shown is marked as selected.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	ViewPager mViewPager;

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Rebuilds the tabs from the pager's adapter, e.g. after its titles changed.
	 */
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View tab = createTabView(position, adapter.getPageTitle(position));
			tab.setBackgroundResource(R.drawable.selector_tab_indicator);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		selectTab(mViewPager.getCurrentItem());
	}

	/**
	 * The view of one tab; this one shows the title.
	 */
	protected View createTabView(int position, CharSequence title) {
		TextView tab = new TextView(getContext());
		tab.setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		tab.setPadding(padding, padding, padding, padding);
		tab.setTextColor(getResources().getColorStateList(R.color.selector_tab_text));
		tab.setText(title);
		return tab;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	void selectTab(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
		}
	}

	public void setViewPager(ViewPager viewPager) {
		mViewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

}
