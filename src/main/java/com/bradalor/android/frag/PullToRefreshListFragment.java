package com.bradalor.android.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bradalor.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.RequestHandle;

import java.util.HashMap;
import java.util.Map;

/**
 * The list counterpart of PullToRefreshGridFragment: it builds its progress and content frames in
 * code around a PullToRefreshListView, cancels pending requests when destroyed and forwards
 * lifecycle calls to an optional FragmentListener. The empty view, inflated from
 * R.layout.empty_layout, is a TextView that subclasses may fill.
 *
 * A subclass may return its own view from onCreateView without calling super; the list members
 * then stay null and setListShown does nothing.
 */
public class PullToRefreshListFragment extends Fragment {

	public PullToRefreshListView getPullToRefreshListView() {
		return pullToRefreshListView;
	}

	/**
	 * The list inside the pull-to-refresh view; null before onCreateView.
	 */
	public ListView getListView() {
		return pullToRefreshListView == null ? null : pullToRefreshListView.getRefreshableView();
	}

	public boolean isRefreshFooterShowing() {
		return mRefreshFooterShowing;
	}

	/**
	 * Subclasses register running requests here. onDestroy cancels every one not yet finished or
	 * cancelled, then empties the map.
	 */
	protected Map<Long,RequestHandle> requests = new HashMap<Long,RequestHandle>();

	PullToRefreshListView pullToRefreshListView;
	View mRefreshFooter;
	boolean mRefreshFooterShowing=false;

	boolean mContentShown = false;

	FragmentListener mFragmentListener;

	/** The adapter last handed to setListAdapter; set on the list when its view is made. */
	ListAdapter mAdapter;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mFragmentListener != null) {
			mFragmentListener.onActivityCreated(savedInstanceState);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mFragmentListener != null) {
			mFragmentListener.onCreate(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		FragmentActivity context = getActivity();

		FrameLayout root = new FrameLayout(context);

		LinearLayout pframe = new LinearLayout(context);
		pframe.setOrientation(LinearLayout.VERTICAL);
		// The progress frame starts hidden. onViewCreated swaps to progress visible and content
		// hidden until setListShown(true) is called.
		pframe.setVisibility(View.GONE);
		pframe.setGravity(Gravity.CENTER);

		ProgressBar progress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleLarge);
		pframe.addView(progress, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		root.addView(pframe, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mProgressContainer = pframe;

		FrameLayout lframe = new FrameLayout(context);

		pullToRefreshListView = new PullToRefreshListView(context);
		lframe.addView(pullToRefreshListView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mContentContainer = lframe;
		root.addView(lframe, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		root.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (RequestHandle r : requests.values()) {
			if (!r.isCancelled() && !r.isFinished()) {
				// Passing false cancels without interrupting a thread that is already running.
				r.cancel(false);
			}
		}
		requests.clear();
		if (mFragmentListener != null) {
			mFragmentListener.onDestroy();
		}
	}

	View mProgressContainer;
	View mContentContainer;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only a view built by onCreateView above is set up here.
		if (mContentContainer != null && pullToRefreshListView != null) {
			mContentContainer.setVisibility(View.GONE);
			mProgressContainer.setVisibility(View.VISIBLE);
			mContentShown = false;
			pullToRefreshListView.setEmptyView(getActivity().getLayoutInflater().inflate(R.layout.empty_layout, null));
			// If the footer was requested before the view existed, or the view was recreated, a
			// new footer is added here; an old one may still belong to the previous list.
			mRefreshFooter = null;
			if (mRefreshFooterShowing) {
				mRefreshFooter = getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, null);
				pullToRefreshListView.getRefreshableView().addFooterView(mRefreshFooter);
			}
		}
		if (mFragmentListener != null) {
			mFragmentListener.onViewCreated(view, savedInstanceState);
		}
		if (pullToRefreshListView != null && mAdapter != null) {
			pullToRefreshListView.setAdapter(mAdapter);
		}
	}

	public void setFragmentListener(FragmentListener listener) {
		mFragmentListener = listener;
	}

	public void setListAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		if (pullToRefreshListView != null) {
			pullToRefreshListView.setAdapter(adapter);
		}
	}

	public void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	public void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}

	private void setListShown(boolean shown, boolean animate) {
		// Nothing happens without a view or when the state is unchanged, so repeated calls do not
		// restart the fade.
		if (getView() != null && mContentContainer != null && shown != mContentShown) {
			mContentShown = shown;
			if (shown) {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
					mContentContainer.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
				} else {
					mProgressContainer.clearAnimation();
					mContentContainer.clearAnimation();
				}
				mProgressContainer.setVisibility(View.GONE);
				mContentContainer.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_in));
					mContentContainer.startAnimation(AnimationUtils.loadAnimation(
							getActivity(), android.R.anim.fade_out));
				} else {
					mProgressContainer.clearAnimation();
					mContentContainer.clearAnimation();
				}
				mProgressContainer.setVisibility(View.VISIBLE);
				mContentContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Without a list only the flag is recorded, and onViewCreated adds the footer. Otherwise the
	 * footer row is added to the list when shown and removed when hidden, since a hidden row would
	 * still take its height in a ListView. The inflated view is reused.
	 */
	public void showRefreshFooter(boolean show) {
		if (mRefreshFooterShowing != show) {
			mRefreshFooterShowing=show;
			if (pullToRefreshListView != null) {
				ListView listView = pullToRefreshListView.getRefreshableView();
				if (mRefreshFooterShowing) {
					if (mRefreshFooter == null) {
						mRefreshFooter=LayoutInflater.from(listView.getContext()).inflate(R.layout.pull_to_refresh_footer, null);
					}
					listView.addFooterView(mRefreshFooter);
				}else{
					if (mRefreshFooter != null) {
						listView.removeFooterView(mRefreshFooter);
					}
				}
			}
		}
	}

}
