/*
 * A ViewPager that catches an IllegalArgumentException thrown while it decides whether to
 * intercept a touch, instead of letting the exception propagate.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class GalleryViewPager extends ViewPager {

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// If the superclass throws, the stack trace is printed and false is returned, so the pager
		// does not take the gesture and the children keep receiving it.
		boolean result = false;
		try{
			result = super.onInterceptTouchEvent(ev);
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}
		return result;
	}

}
