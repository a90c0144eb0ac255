package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that does not ask for a new layout when its image changes, so swapping images in a
 * fixed-size view does not re-layout its parents. The view keeps the size it was laid out with.
 */
public class ImageViewNoRequestLayou extends ImageView {

	private boolean mBlockLayout;

	public ImageViewNoRequestLayou(Context context) {
		super(context);
	}

	public ImageViewNoRequestLayou(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewNoRequestLayou(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void requestLayout() {
		if (!mBlockLayout) {
			super.requestLayout();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		mBlockLayout = true;
		super.setImageDrawable(drawable);
		mBlockLayout = false;
	}

	@Override
	public void setImageResource(int resId) {
		mBlockLayout = true;
		super.setImageResource(resId);
		mBlockLayout = false;
	}

}
