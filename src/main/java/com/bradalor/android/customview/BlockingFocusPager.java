/*
 * ViewPager that also takes over a touch gesture once the finger has moved more than 30 px
 * horizontally from where it went down, on top of whatever the base class already intercepts.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BlockingFocusPager extends ViewPager {

    private float mTouchX;
    private static final int minSwipeDistance = 30;
    public BlockingFocusPager(Context context) {
        super(context);
    }
    public BlockingFocusPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result = super.onInterceptTouchEvent(ev);
        final float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is recorded at the start of each gesture, and moves are
                // compared against it, so a 40 px drag in either direction counts as a swipe.
                mTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                //滑动距离大于minSwipeDistance时拦截事件，交给ViewPager处理
                if (Math.abs(x - mTouchX) > minSwipeDistance) {
                    result = true;
                }
                break;
        }

        return result;
    }
}
