package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that keeps a section title in sight: each descendant tagged "sticky-items" stays
 * drawn at the top once it has scrolled past it, until the next one pushes it up. The pinned copy
 * is only drawn; taps go to what lies under it. The scroll position is reported to an
 * {@link OnScrollListener}.
 */
public class StickyScrollView extends ScrollView {

	public static final String STICKY_TAG = "sticky-items";

	public interface OnScrollListener {
		void onScrollChanged(int l, int t);
	}

	private OnScrollListener mOnScrollListener;

	public StickyScrollView(Context context) {
		super(context);
	}

	public StickyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			mOnScrollListener.onScrollChanged(l, t);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		List<View> stickies = new ArrayList<View>();
		findStickies(this, stickies);
		int scrollY = getScrollY();
		View pinned = null;
		int nextTop = Integer.MAX_VALUE;
		for (View v : stickies) {
			int top = topInScroll(v);
			if (top <= scrollY) {
				pinned = v;
			} else {
				nextTop = Math.min(nextTop, top);
			}
		}
		if (pinned == null) {
			return;
		}
		// The next title pushes the pinned one up as it arrives.
		int y = scrollY + Math.min(0, nextTop - scrollY - pinned.getHeight());
		canvas.save();
		canvas.translate(leftInScroll(pinned), y);
		canvas.clipRect(0, 0, pinned.getWidth(), pinned.getHeight());
		pinned.draw(canvas);
		canvas.restore();
	}

	private static void findStickies(View v, List<View> out) {
		if (v.getVisibility() != VISIBLE) {
			return;
		}
		if (STICKY_TAG.equals(v.getTag())) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				findStickies(g.getChildAt(i), out);
			}
		}
	}

	private int topInScroll(View v) {
		int top = 0;
		while (v != this && v != null) {
			top += v.getTop() + (int) v.getTranslationY();
			v = (View) v.getParent();
		}
		return top;
	}

	private int leftInScroll(View v) {
		int left = 0;
		while (v != this && v != null) {
			left += v.getLeft();
			v = (View) v.getParent();
		}
		return left;
	}
}
