/*
 * Scroll view whose scrolling can be switched off and which reports size changes to an optional
 * listener. When scrolling is off, it neither intercepts touches from its children nor accepts a
 * gesture's down event, so the gesture goes to other views. Later events of a gesture it already
 * owns are still handled normally.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class EnableScrollView extends ScrollView {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldw, int oldh);
    }

    protected boolean mScrollable = true;
    OnSizeChangedListener mOnSizeChangedListener;

    public EnableScrollView(Context context) {
        super(context);
    }

    public EnableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnableScrollView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isScrollable() {
        return mScrollable;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mScrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mOnSizeChangedListener != null) {
            mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is gated: returning false there means this view gets no more events
        // from that gesture, while a gesture begun before scrolling was turned off keeps
        // scrolling.
        boolean result = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mScrollable) {
                    result = super.onTouchEvent(ev);
                } else {
                    result = false;
                }
                break;
            default:
                result = super.onTouchEvent(ev);
                break;
        }
        return result;
    }

    public void setOnSizeChangedListener(OnSizeChangedListener l) {
        mOnSizeChangedListener = l;
    }
    public void setScrollable(boolean scrollable) {
        // Takes effect on the next touch event; nothing is redrawn and the scroll position is not
        // reset.
        mScrollable = scrollable;
    }

}
