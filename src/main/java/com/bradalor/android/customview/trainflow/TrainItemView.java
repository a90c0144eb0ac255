/*
 * Base frame for train-flow items: a content view with an optional mask view stacked above it. The
 * constructor gets both from two subclass hooks and adds whichever is non-null, and the visibility
 * setters skip a missing view.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.bradalor.android.R;

public abstract class TrainItemView extends FrameLayout {

	protected View mContentView;
	protected View mMaskView;
	/**
	 * Item width in pixels, defaulting to train_flow_item_default_width; setNodeWidth replaces it.
	 */
	protected int mNodeWidth;
	protected LayoutInflater mInflater;

	public TrainItemView(Context context) {
		this(context, null);
	}

	public TrainItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mNodeWidth = context.getResources().getDimensionPixelSize(
				R.dimen.train_flow_item_default_width);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The hooks run from this constructor, before subclass field initializers, so they can use
		// mInflater but see only default values in subclass fields that have initializers.
		mContentView = onCreateContentView();
		mMaskView = onCreateMaskView();
		if (mContentView != null) {
			// Content is added first so the mask draws on top of it.
			addView(mContentView);
		}
		if (mMaskView != null) {
			addView(mMaskView);
		}
	}

	public View getContentView() {
		return mContentView;
	}

	public View getMaskView() {
		return mMaskView;
	}

	protected abstract View onCreateContentView();

	protected abstract View onCreateMaskView();

	public void setContentViewVisibility(int visibility) {
		if (mContentView != null) {
			mContentView.setVisibility(visibility);
		}
	}

	public void setMaskViewVisibility(int visibility) {
		if (mMaskView != null) {
			mMaskView.setVisibility(visibility);
		}
	}

	public void setNodeWidth(int itemWidth) {
		this.mNodeWidth = itemWidth;
	}
}
