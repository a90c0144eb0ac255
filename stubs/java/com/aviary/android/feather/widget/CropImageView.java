/* Stand-in for the Aviary SDK's CropImageView (not served by any registry here): only the members the app calls. */
package com.aviary.android.feather.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * An image the user zooms and scrolls, with a crop frame (a {@link HighlightView}) over it. The
 * frame is placed by updateCropView, called with true once a new image has been laid out and with
 * false when only the view's size changed. A touch that starts on the frame moves it (inside) or
 * resizes it (near an edge); any other touch zooms or scrolls the image.
 */
public class CropImageView extends ImageViewTouch {

	/** The frame's width to height, as setImageBitmap gave it. */
	protected double mAspectRatio;
	private boolean mAspectRatioFixed;
	private int mMinCropSize;
	private HighlightView mHighlightView;
	private int mMotionEdge = HighlightView.GROW_NONE;
	private float mLastX, mLastY;

	public CropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Shows the bitmap, whose crop frame will have this width to height, kept when fixed. */
	public void setImageBitmap(Bitmap bitmap, double aspectRatio, boolean fixed) {
		mAspectRatio = aspectRatio;
		mAspectRatioFixed = fixed;
		setImageBitmap(bitmap);
	}

	public boolean getAspectRatioIsFixed() {
		return mAspectRatioFixed;
	}

	/** The frame's smallest side, in the bitmap's pixels. */
	public void setMinCropSize(int size) {
		mMinCropSize = size;
		if (mHighlightView != null) {
			mHighlightView.setMinSize(size);
		}
	}

	public HighlightView getHighlightView() {
		return mHighlightView;
	}

	public void setHighlightView(HighlightView view) {
		mHighlightView = view;
		invalidate();
	}

	/** Places the crop frame over the image; the app's view builds its frame here. */
	public void updateCropView(boolean init) {
		invalidate();
	}

	@Override
	protected void onLayoutChanged(int left, int top, int right, int bottom) {
		super.onLayoutChanged(left, top, right, bottom);
		updateCropView(mBitmapChanged);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mHighlightView != null) {
			mHighlightView.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mMotionEdge = mHighlightView == null ? HighlightView.GROW_NONE : mHighlightView.getHit(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				mMotionEdge = HighlightView.GROW_NONE;
				break;
			case MotionEvent.ACTION_MOVE:
				if (mMotionEdge != HighlightView.GROW_NONE) {
					mHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mMotionEdge != HighlightView.GROW_NONE) {
					mMotionEdge = HighlightView.GROW_NONE;
					return true;
				}
				break;
		}
		mLastX = event.getX();
		mLastY = event.getY();
		return mMotionEdge != HighlightView.GROW_NONE || super.onTouchEvent(event);
	}
}
