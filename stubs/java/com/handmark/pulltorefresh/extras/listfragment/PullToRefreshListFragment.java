/* Stand-in for Android-PullToRefresh's extras PullToRefreshListFragment (com.handmark, not served by any registry here): only the members the app calls. */
package com.handmark.pulltorefresh.extras.listfragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * A support ListFragment whose plain ListView is swapped for a PullToRefreshListView. The inner
 * list keeps the id android.R.id.list, so getListView(), setListAdapter() and setListShown() work
 * as in a ListFragment. onCreateView may be overridden; subclasses must return super's view.
 */
public class PullToRefreshListFragment extends ListFragment {

	private PullToRefreshListView mPullToRefreshListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		View plainList = layout.findViewById(android.R.id.list);
		ViewGroup parent = (ViewGroup) plainList.getParent();
		int index = parent.indexOfChild(plainList);
		ViewGroup.LayoutParams lp = plainList.getLayoutParams();
		parent.removeViewAt(index);
		mPullToRefreshListView = new PullToRefreshListView(getActivity());
		parent.addView(mPullToRefreshListView, index, lp);
		return layout;
	}

	/**
	 * The pull-to-refresh wrapper: null before the first onCreateView; after onDestroyView it is
	 * still the last one, so late network callbacks can call it harmlessly.
	 */
	public PullToRefreshListView getPullToRefreshListView() {
		return mPullToRefreshListView;
	}
}
