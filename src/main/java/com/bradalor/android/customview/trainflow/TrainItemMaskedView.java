/*
 * Adds a top-right overlay of like, comment and more buttons to a train item, plus a switch that
 * can keep that overlay hidden. The buttons are looked up when the base constructor calls
 * onCreateMaskView. Every later visibility change goes through setMaskViewVisibility, which
 * applies the switch.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.bradalor.android.R;

public abstract class TrainItemMaskedView extends TrainItemView {

	protected Button commentMask;
	protected Button likeMask;
	protected ImageButton moreMask;
	/**
	 * Its initializer runs after the base constructor, so the value is only meaningful once
	 * construction finishes.
	 */
	protected boolean mMaskEnable = true;

	public TrainItemMaskedView(Context context) {
		this(context, null);
	}

	public TrainItemMaskedView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemMaskedView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Button getCommentMask() {
		return commentMask;
	}

	public Button getLikeMask() {
		return likeMask;
	}

	public ImageButton getMoreMask() {
		return moreMask;
	}

	public boolean isMaskEnable() {
		return mMaskEnable;
	}

	@Override
	protected View onCreateMaskView() {
		View maskView = mInflater.inflate(R.layout.train_item_mask, null);
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.RIGHT);
		maskView.setLayoutParams(params);
		// These fields are assigned during the base constructor, so they must keep having no
		// initializer, or Java would reset them to null afterwards.
		likeMask = (Button) maskView.findViewById(R.id.train_item_mask_like);
		commentMask = (Button) maskView
				.findViewById(R.id.train_item_mask_comment);
		moreMask = (ImageButton) maskView
				.findViewById(R.id.train_item_mask_more);
		return maskView;
	}

	public void setCommentMaskEnable(boolean enable) {
		commentMask.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setLikeMaskEnable(boolean enable) {
		likeMask.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setMaskEnable(boolean enable) {
		mMaskEnable = enable;
		// This re-applies the current visibility through the gate. After a disable the mask is
		// GONE, so re-enabling alone leaves it hidden until VISIBLE is passed in.
		setMaskViewVisibility(getMaskView().getVisibility());
	}

	@Override
	public void setMaskViewVisibility(int visibility) {
		if (!mMaskEnable) {
			// getMaskView is used without a null check here, so onCreateMaskView must not return
			// null in this class or its subclasses.
			getMaskView().setVisibility(View.GONE);
		} else {
			getMaskView().setVisibility(visibility);
		}
	}

	public void setMoreMaskEnable(boolean enable) {
		moreMask.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

}
