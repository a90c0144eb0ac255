package com.bradalor.android.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import uk.co.senab.photoview.PhotoView;

/**
 * ImageViewWithProgress whose image is a zoomable PhotoView, with the same progress bar and
 * message line over it.
 */
public class PhotoViewWithProgress extends ImageViewWithProgress {

	public PhotoViewWithProgress(Context context) {
		this(context, null);
	}

	public PhotoViewWithProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoViewWithProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The PhotoView takes the plain image view's place, below the bar and the message line.
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		removeView(mImageView);
		mImageView = new PhotoView(context);
		addView(mImageView, 0, params);
	}

	@Override
	public PhotoView getImageView() {
		return (PhotoView) mImageView;
	}

}
