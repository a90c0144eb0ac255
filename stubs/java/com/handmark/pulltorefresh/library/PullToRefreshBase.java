/* Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark, not served by any registry here): only the members the app calls, plus the createRefreshableView hook its own subclasses fill in. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical layout holding a small header (shown while pulling or refreshing) above a frame that
 * holds the real scrolling view. Dragging down while the view is at its top and releasing past a
 * threshold starts a refresh; {@link #setRefreshing()} starts one from code. Either way the
 * {@link OnRefreshListener} is called at once, and {@link #onRefreshComplete()} ends the refresh.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Whether the pull gesture is on. A refresh asked for from code runs in either mode. */
	public static enum Mode {
		DISABLED, PULL_FROM_START
	}

	public static interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public static interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	/** The header grows by half the finger's travel. */
	private static final float FRICTION = 2f;
	private static final int TRIGGER_DP = 64;

	private final T mRefreshableView;
	private final FrameLayout mRefreshableViewWrapper;
	private final LinearLayout mHeader;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;

	private final int mTouchSlop;
	private final int mTriggerDistance;

	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private boolean mShowHeaderWhileRefreshing = true;
	private OnRefreshListener<T> mOnRefreshListener;

	private float mInitialX;
	private float mInitialY;
	private boolean mBeingDragged;
	private int mPullDistance;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	@SuppressWarnings("deprecation")
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The XML attributes are handed to the inner view as well, so the wrapper drops the ones
		// that would otherwise show twice.
		setBackgroundDrawable(null);
		setPadding(0, 0, 0, 0);

		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = dp(TRIGGER_DP);

		mHeader = new LinearLayout(context);
		mHeader.setOrientation(HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, dp(8), 0, dp(8));
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setIndeterminate(true);
		mHeader.addView(mHeaderProgress, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeaderText = new TextView(context);
		mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mHeaderText.setPadding(dp(8), 0, 0, 0);
		mHeader.addView(mHeaderText, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mHeader.setVisibility(GONE);
		addView(mHeader, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mRefreshableViewWrapper = new FrameLayout(context);
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableViewWrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/** Creates the scrolling view this layout wraps; called once, from the constructor. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	/** The frame holding the refreshable view; subclasses add their empty view to it. */
	protected final FrameLayout getRefreshableViewWrapper() {
		return mRefreshableViewWrapper;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode == null ? Mode.PULL_FROM_START : mode;
		if (mMode == Mode.DISABLED && mBeingDragged) {
			mBeingDragged = false;
			updateHeader();
		}
	}

	public void setPullToRefreshEnabled(boolean enable) {
		setMode(enable ? Mode.PULL_FROM_START : Mode.DISABLED);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Same as {@code setRefreshing(true)}. */
	public void setRefreshing() {
		setRefreshing(true);
	}

	/**
	 * Starts a refresh and calls the OnRefreshListener at once, unless a refresh is already
	 * running. With {@code showHeader} false the loading header is not shown.
	 */
	public void setRefreshing(boolean showHeader) {
		if (mRefreshing) {
			return;
		}
		mRefreshing = true;
		mBeingDragged = false;
		mPullDistance = 0;
		mShowHeaderWhileRefreshing = showHeader;
		updateHeader();
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		}
	}

	/** Ends the current refresh (if any) and hides the header. */
	public void onRefreshComplete() {
		mRefreshing = false;
		mPullDistance = 0;
		updateHeader();
	}

	/**
	 * Whether a downward drag should pull the header rather than scroll the view: true when the
	 * view cannot scroll further up.
	 */
	protected boolean isReadyForPull() {
		return mRefreshableView.getVisibility() != VISIBLE
				|| !mRefreshableView.canScrollVertically(-1);
	}

	private boolean canStartPull() {
		return mMode != Mode.DISABLED && !mRefreshing && isEnabled() && isReadyForPull();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && canStartPull()) {
				float dy = ev.getY() - mInitialY;
				float dx = ev.getX() - mInitialX;
				if (dy > mTouchSlop && dy > Math.abs(dx)) {
					mBeingDragged = true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mBeingDragged = false;
			break;
		}
		return mBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached only when no child took the touch (e.g. over the empty view).
			mInitialX = ev.getX();
			mInitialY = ev.getY();
			mBeingDragged = false;
			return canStartPull();
		case MotionEvent.ACTION_MOVE:
			if (!mBeingDragged && canStartPull() && ev.getY() - mInitialY > mTouchSlop) {
				mBeingDragged = true;
			}
			if (mBeingDragged) {
				mPullDistance = Math.max(0, (int) ((ev.getY() - mInitialY) / FRICTION));
				updateHeader();
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mBeingDragged) {
				mBeingDragged = false;
				boolean trigger = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& mPullDistance >= mTriggerDistance;
				mPullDistance = 0;
				if (trigger) {
					setRefreshing(true);
				} else {
					updateHeader();
				}
				return true;
			}
			return false;
		}
		return false;
	}

	private void updateHeader() {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		if (mRefreshing) {
			mHeaderProgress.setVisibility(VISIBLE);
			mHeaderText.setText("Loading\u2026");
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mHeader.setVisibility(mShowHeaderWhileRefreshing ? VISIBLE : GONE);
		} else if (mBeingDragged && mPullDistance > 0) {
			mHeaderProgress.setVisibility(GONE);
			mHeaderText.setText(mPullDistance >= mTriggerDistance ? "Release to refresh"
					: "Pull to refresh");
			lp.height = mPullDistance;
			mHeader.setVisibility(VISIBLE);
		} else {
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mHeader.setVisibility(GONE);
		}
		mHeader.setLayoutParams(lp);
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}
}
