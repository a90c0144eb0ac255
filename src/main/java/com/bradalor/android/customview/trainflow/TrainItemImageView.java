/*
 * Shows one image in a train-flow item, sized from the image's aspect ratio, with a bottom caption
 * strip, a centered audio play button and a bottom progress bar stacked over it. The base
 * constructor builds the ImageViewWithProgress content and the mask first, and this constructor
 * then adds the three overlays. onMeasure lets the frame measure everything first. Once a drawable
 * is set, it replaces the width with one derived from the drawable's width-to-height ratio and
 * re-fits the caption and progress bar to that width.
 */
package com.bradalor.android.customview.trainflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.ImageViewWithProgress;

public class TrainItemImageView extends TrainItemMaskedView {

	TextView mDescView;
	ProgressBar mProgressBar;
	ImageButton mAudioPlay;

	public TrainItemImageView(Context context) {
		this(context, null);
	}

	public TrainItemImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TrainItemImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDescView = createDescriptionView();
		mAudioPlay = createAudioPlayView();
		mProgressBar = createAudioProgress();
		// These are added after the content and mask, so all three draw above both.
		addView(mDescView);
		addView(mAudioPlay);
		addView(mProgressBar);
	}

	private ImageButton createAudioPlayView() {
		ImageButton btn = new ImageButton(getContext());
		btn.setImageResource(R.drawable.icon_play_audio_frequency);
		btn.setBackgroundDrawable(null);
		LayoutParams mask = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mask.gravity = Gravity.CENTER;
		btn.setLayoutParams(mask);
		return btn;
	}

	private ProgressBar createAudioProgress() {
		// The bar is inflated with no parent, so the root's XML layout params are dropped and the
		// bottom-gravity params below replace them.
		ProgressBar bar = (ProgressBar) mInflater.inflate(
				R.layout.progress_horizontal_media, null);
		LayoutParams mask = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mask.gravity = Gravity.BOTTOM;
		bar.setLayoutParams(mask);
		return bar;
	}

	private TextView createDescriptionView() {
		TextView desc = new TextView(getContext());
		LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		desc.setLayoutParams(params);
		// The padding is 10 raw pixels per side, not density-scaled.
		desc.setPadding(10, 10, 10, 10);
		desc.setBackgroundColor(getResources().getColor(R.color.black_overlay));
		desc.setTextAppearance(getContext(), R.style.TextStyle6);
		// This is set after the text appearance, so the white overrides any color TextStyle6 sets.
		desc.setTextColor(getResources().getColor(R.color.white));
		desc.setEllipsize(TextUtils.TruncateAt.END);
		return desc;
	}

	public ImageButton getAudioPlayView() {
		return mAudioPlay;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	@Override
	protected View onCreateContentView() {
		ImageViewWithProgress iv = new ImageViewWithProgress(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.train_flow_default_height));
		iv.setLayoutParams(params);
		// CENTER_CROP fills the fixed-height box by cropping rather than letterboxing.
		iv.getImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		final int verticalPadding = getPaddingBottom() + getPaddingTop();
		final int horizontalPadding = getPaddingLeft() + getPaddingRight();
		// The cast relies on onCreateContentView returning an ImageViewWithProgress.
		ImageViewWithProgress imageView = ((ImageViewWithProgress) getContentView());
		Drawable drawable = imageView.getImageView().getDrawable();
		if (drawable != null) {
			// keep the measured height and derive the width from the image's aspect ratio
			final int iw = drawable.getIntrinsicWidth();
			final int ih = drawable.getIntrinsicHeight();
			// Only the inner height is scaled; the padding is added back in setMeasuredDimension.
			h = h - verticalPadding;
			// For example, a 400x300 drawable with a measured height of 320 and 10 px top and
			// bottom padding gives h = 300 and a width of 400 / 300 * 300 = 400, so the frame
			// becomes 400 plus the horizontal padding by 320.
			final int intrinsicW = (int) (1.0f * iw / ih * h);
			final int layoutW = intrinsicW;
			// Both specs are EXACTLY, so the width the parent offered is not consulted in this
			// branch.
			final int widthSpec = MeasureSpec.makeMeasureSpec(layoutW,
					MeasureSpec.EXACTLY);
			final int heightSpec = MeasureSpec.makeMeasureSpec(h,
					MeasureSpec.EXACTLY);
			imageView.measure(widthSpec, heightSpec);
			setMeasuredDimension(layoutW + horizontalPadding, h
					+ verticalPadding);
			// The description and progress bar keep their heights from the first pass but take the
			// image width. The audio button is not re-measured.
			int descHeight = mDescView.getMeasuredHeight();
			// Without this second pass, the caption and bar would keep the width from
			// super.onMeasure rather than matching the scaled image.
			mDescView.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(descHeight, MeasureSpec.EXACTLY));
			int barHeight = mProgressBar.getMeasuredHeight();
			mProgressBar.measure(widthSpec,
					MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
		}
	}

	public void setImage(Bitmap bitmap) {
		((ImageViewWithProgress) getContentView()).getImageView().setImageBitmap(bitmap);
	}

	public void setImageResource(int resId) {
		((ImageViewWithProgress) getContentView()).getImageView().setImageResource(resId);
	}

	public void setText(String text) {
		mDescView.setText(text);
		// Null or empty text hides the whole caption strip, background included, instead of
		// showing an empty dark bar.
		if (TextUtils.isEmpty(text)) {
			mDescView.setVisibility(View.GONE);
		} else {
			mDescView.setVisibility(View.VISIBLE);
		}
	}

	public void setTextMaxLines(int maxLines) {
		mDescView.setMaxLines(maxLines);
	}

}
