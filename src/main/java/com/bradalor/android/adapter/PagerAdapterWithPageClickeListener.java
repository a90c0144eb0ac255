package com.bradalor.android.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter whose pages report taps to an OnPageClickListener. Subclasses wire each page they
 * build to mPageClickListener.
 */
public abstract class PagerAdapterWithPageClickeListener extends PagerAdapter {

	public interface OnPageClickListener {
		void onPageClick(ViewGroup container, int position, View view);
	}

	protected OnPageClickListener mPageClickListener;

	public void setOnPageClickListener(OnPageClickListener listener) {
		mPageClickListener = listener;
	}

}
