/*
 * A frame layout whose height always equals its measured width divided by a width/height ratio
 * read from XML. It measures once to find the width, then measures again with both sizes exact, so
 * its children are laid out in that box.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bradalor.android.R;

public class HeightFollowWidthVideoLayout extends FrameLayout {

	protected float mWHRatio = 1f; // width / height

	public HeightFollowWidthVideoLayout(Context context) {
		this(context, null);
	}

	public HeightFollowWidthVideoLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeightFollowWidthVideoLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Reuses the image view's styleable but reads only the ratio; unlike the image view, there
		// is no switch to turn resizing off.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HeightFollowWidthImageView);
		// attribute index 0 = width/height ratio
		mWHRatio = a.getFloat(0, 1f);
		a.recycle();
	}

	public float getWHRatio() {
		return mWHRatio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// Example: a width of 900 with a ratio of 1.5 gives a height of 600; any fraction is
		// dropped by the int cast.
		int height = (int) (width / mWHRatio);
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setWHRatio(float ratio) {
		mWHRatio = ratio;
	}

}
