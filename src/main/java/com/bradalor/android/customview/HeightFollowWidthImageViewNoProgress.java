package com.bradalor.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bradalor.android.R;

/**
 * Plain image view whose height follows its measured width through a width/height ratio; square by
 * default. The same rules as HeightFollowWidthImageView, without the progress frame.
 */
public class HeightFollowWidthImageViewNoProgress extends ImageView {

	protected float mWHRatio = 1f; // width / height
	protected boolean resizeEnable;

	public HeightFollowWidthImageViewNoProgress(Context context) {
		this(context, null);
	}

	public HeightFollowWidthImageViewNoProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HeightFollowWidthImageViewNoProgress(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.HeightFollowWidthImageView);
		// attribute indices: 0 = width/height ratio, 1 = resize enabled
		mWHRatio = a.getFloat(0, 1f);
		resizeEnable = a.getBoolean(1, true);
		a.recycle();
		// Cropping fills the fixed-ratio box, unless the layout names a scale type.
		if (attrs == null || attrs.getAttributeValue(
				"http://schemas.android.com/apk/res/android", "scaleType") == null) {
			setScaleType(ScaleType.CENTER_CROP);
		}
	}

	public float getWHRatio() {
		return mWHRatio;
	}

	public boolean isResizeEnable() {
		return resizeEnable;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (resizeEnable) {
			int width = getMeasuredWidth();
			int height = (int) (width / mWHRatio);
			super.onMeasure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// With resizing off, the first image of non-zero size sets the ratio and turns resizing
		// on, so later images keep that ratio.
		if (bm != null && !resizeEnable && bm.getWidth() != 0 && bm.getHeight() != 0) {
			setWHRatio(1.f * bm.getWidth() / bm.getHeight());
			setResizeEnable(true);
		}
		super.setImageBitmap(bm);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (drawable != null && !resizeEnable && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			setWHRatio(1.f * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight());
			setResizeEnable(true);
		}
		super.setImageDrawable(drawable);
	}

	public void setResizeEnable(boolean resizeEnable) {
		this.resizeEnable = resizeEnable;
	}

	public void setWHRatio(float ratio) {
		mWHRatio = ratio;
	}

}
