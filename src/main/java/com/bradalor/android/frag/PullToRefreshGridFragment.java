/*
 * A fragment base that shows a large progress spinner until content is ready, then crossfades to a
 * pull-to-refresh grid with an optional loading footer. onCreateView builds both containers in
 * code; onViewCreated starts with the spinner showing and re-attaches the footer if it was
 * requested, and setListShown switches between them. Lifecycle callbacks are forwarded to an
 * optional FragmentListener, and onDestroy cancels any request still held in requests.
 */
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
import android.widget.ProgressBar;

import com.bradalor.android.R;
import com.bradalor.android.customview.PullToRefreshGridViewWithFooter;
import com.loopj.android.http.RequestHandle;

import java.util.HashMap;
import java.util.Map;

public class PullToRefreshGridFragment extends Fragment {

	public PullToRefreshGridViewWithFooter getPullToRefreshGridView() {
		return pullToRefreshGridView;
	}

	public boolean isRefreshFooterShowing() {
		return mRefreshFooterShowing;
	}

	/**
	 * Subclasses store in-flight request handles here so onDestroy can cancel those not yet
	 * finished.
	 */
	protected Map<Long,RequestHandle> requests = new HashMap<Long,RequestHandle>();

	PullToRefreshGridViewWithFooter pullToRefreshGridView;
	View mRefreshFooter;
	/**
	 * Remembers whether the footer was requested, so it can be added again when the view is
	 * rebuilt.
	 */
	boolean mRefreshFooterShowing=false;

	boolean mContentShown = false;

	FragmentListener mFragmentListener;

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

		// Two full-size layers are stacked in one FrameLayout: the spinner frame and the grid
		// frame, with only one visible at a time.
		FrameLayout root = new FrameLayout(context);

		LinearLayout pframe = new LinearLayout(context);
		pframe.setOrientation(LinearLayout.VERTICAL);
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
        
        pullToRefreshGridView = new PullToRefreshGridViewWithFooter(getActivity());
        lframe.addView(pullToRefreshGridView, new FrameLayout.LayoutParams(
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
				// Cancels without interrupting the running thread; the map is then cleared.
				r.cancel(false);
			}
		}
		requests.clear();
		if (mFragmentListener != null) {
			mFragmentListener.onDestroy();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The footer belongs to the destroyed grid, so it is dropped and inflated anew for the
		// next view.
		mRefreshFooter = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	View mProgressContainer;
	View mContentContainer;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every new view starts in the loading state until setListShown(true) is called.
		mContentContainer.setVisibility(View.GONE);
		mProgressContainer.setVisibility(View.VISIBLE);
		mContentShown = false;
		pullToRefreshGridView.setEmptyView(getActivity().getLayoutInflater().inflate(R.layout.empty_layout, null));
		if (mRefreshFooterShowing) {
			if (mRefreshFooter == null) {
				mRefreshFooter=getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, null);
			}
			pullToRefreshGridView.addFooterView(mRefreshFooter);
		}
		if (mFragmentListener != null) {
			mFragmentListener.onViewCreated(view, savedInstanceState);
		}
	}

	public void setFragmentListener(FragmentListener listener) {
		mFragmentListener = listener;
	}

	public void setListShown(boolean shown) {
		// Does nothing without a view or when the state is unchanged, so repeated calls do not
		// replay the fade animations.
		if (getView() != null && shown != mContentShown) {
			mContentShown = shown;
			if (shown) {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
				mContentContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
				mProgressContainer.setVisibility(View.GONE);
				mContentContainer.setVisibility(View.VISIBLE);
			} else {
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
				mContentContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
				mProgressContainer.setVisibility(View.VISIBLE);
				mContentContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Before the grid exists only the flag changes, and onViewCreated adds the footer later. The
	 * footer is added to the grid only when first inflated; later calls just switch its
	 * visibility.
	 */
	public void showRefreshFooter(boolean show) {
		if (mRefreshFooterShowing != show) {
			mRefreshFooterShowing=show;
			if (pullToRefreshGridView != null) {
				if (mRefreshFooterShowing) {
					if (mRefreshFooter == null) {
						mRefreshFooter=getActivity().getLayoutInflater().inflate(R.layout.pull_to_refresh_footer, null);
						pullToRefreshGridView.addFooterView(mRefreshFooter);
					}
					mRefreshFooter.setVisibility(View.VISIBLE);
				}else{
					if (mRefreshFooter != null) {
						mRefreshFooter.setVisibility(View.GONE);
					}
				}
			}
		}
	}

}
