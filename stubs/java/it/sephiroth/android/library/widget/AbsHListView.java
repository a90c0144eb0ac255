/* Stand-in for the horizontal list view library (it.sephiroth.android.library.widget, HListView; not served by any registry here): only the members the app calls. */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of every item of a ListAdapter (no recycling: meant for short lists), divider
 * pixels apart. Dragging scrolls it, reporting to the scroll listener; a tap clicks the item under
 * it. Every item is a child, so child 0 is item 0 and its left edge shows how far the row is
 * scrolled.
 */
public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;

		void onScrollStateChanged(AbsHListView view, int scrollState);

		void onScroll(AbsHListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	ListAdapter mAdapter;
	int mDividerWidth;
	/** How far the row is scrolled, in pixels. */
	int mOffset;
	OnScrollListener mOnScrollListener;
	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		removeAllViewsInLayout();
		mOffset = 0;
		fillChildren();
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public int getFirstVisiblePosition() {
		return 0;
	}

	/**
	 * Scrolls so that the item at position starts the row (as far as the row reaches).
	 */
	@Override
	public void setSelection(int position) {
		int x = 0;
		for (int i = 0; i < position && i < getChildCount(); i++) {
			x += getChildAt(i).getMeasuredWidth() + mDividerWidth;
		}
		mOffset = x;
		requestLayout();
	}

	/** One child per item, each given back its old view to rebind. */
	private void fillChildren() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.size() ? old.get(i) : null, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, -1, lp, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int childWidthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
			width += child.getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
			height = Math.max(height, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		mOffset = Math.max(0, Math.min(mOffset, maxOffset()));
		int x = getPaddingLeft() - mOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth() + mDividerWidth;
		}
		reportScroll();
	}

	private int maxOffset() {
		int content = getPaddingLeft() + getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			content += getChildAt(i).getMeasuredWidth() + (i > 0 ? mDividerWidth : 0);
		}
		return Math.max(0, content - getWidth());
	}

	private void scrollRowBy(int dx) {
		int offset = Math.max(0, Math.min(mOffset + dx, maxOffset()));
		if (offset != mOffset) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).offsetLeftAndRight(mOffset - offset);
			}
			mOffset = offset;
			invalidate();
			reportScroll();
		}
	}

	private void reportScroll() {
		if (mOnScrollListener != null) {
			int visible = 0;
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i).getRight() > 0 && getChildAt(i).getLeft() < getWidth()) {
					visible++;
				}
			}
			mOnScrollListener.onScroll(this, getFirstVisiblePosition(), visible, getChildCount());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDragging = false;
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					mDragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					if (mOnScrollListener != null) {
						mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
					}
				}
				if (mDragging) {
					scrollRowBy((int) (mLastX - ev.getX()));
				}
				mLastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
				if (mDragging) {
					mDragging = false;
					if (mOnScrollListener != null) {
						mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
					}
				} else {
					for (int i = 0; i < getChildCount(); i++) {
						View child = getChildAt(i);
						if (ev.getX() >= child.getLeft() && ev.getX() < child.getRight()) {
							performItemClick(child, i, mAdapter.getItemId(i));
							break;
						}
					}
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				return true;
		}
		return false;
	}
}
