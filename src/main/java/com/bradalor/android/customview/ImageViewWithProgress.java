package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Image view in a frame with a download progress bar and a message line centred over it. Both are
 * hidden at first: ImageLoaderUtils shows the bar and its percentage while it loads an image into
 * this view, and callers use the message line for load errors. Until an image covers it, the
 * frame's light grey background shows.
 */
public class ImageViewWithProgress extends FrameLayout {

	ImageView mImageView;
	ProgressBar mProgressBar;
	TextView mLoadInfoView;

	public ImageViewWithProgress(Context context) {
		this(context, null);
	}

	public ImageViewWithProgress(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageViewWithProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(0xFFEEEEEE);

		mImageView = new ImageView(context);
		addView(mImageView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.GONE);
		int barWidth = (int) (100 * getResources().getDisplayMetrics().density);
		addView(mProgressBar, new FrameLayout.LayoutParams(barWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mLoadInfoView = new TextView(context);
		mLoadInfoView.setGravity(Gravity.CENTER);
		mLoadInfoView.setVisibility(View.GONE);
		addView(mLoadInfoView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * The frame holding the image, the progress bar and the message line: this view itself.
	 */
	public View getContainer() {
		return this;
	}

	public ImageView getImageView() {
		return mImageView;
	}

	public TextView getLoadInfoView() {
		return mLoadInfoView;
	}

	/**
	 * Determinate bar, 0 to 100.
	 */
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	/**
	 * Shows the bitmap in the inner image view. Returns true, like UIL's ImageAware, which
	 * ImageLoaderUtils calls through.
	 */
	public boolean setImageBitmap(Bitmap bm) {
		mImageView.setImageBitmap(bm);
		return true;
	}

	public boolean setImageDrawable(Drawable drawable) {
		mImageView.setImageDrawable(drawable);
		return true;
	}

}
