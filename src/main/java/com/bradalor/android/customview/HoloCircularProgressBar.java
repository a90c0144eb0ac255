package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring in the Holo style: a faint full circle with the progress drawn over it
 * as an arc clockwise from the top. Progress runs from 0 to 1, and an ObjectAnimator can drive it
 * through the "progress" property.
 */
public class HoloCircularProgressBar extends View {

	private static final int PROGRESS_COLOR = 0xFF33B5E5;
	private static final int BACKGROUND_COLOR = 0x3333B5E5;

	private float mProgress = 0f;
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mCircleBounds = new RectF();
	private float mStrokeWidth;

	public HoloCircularProgressBar(Context context) {
		this(context, null);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HoloCircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mStrokeWidth = 10 * getResources().getDisplayMetrics().density;
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(mStrokeWidth);
		mBackgroundPaint.setColor(BACKGROUND_COLOR);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setColor(PROGRESS_COLOR);
	}

	public float getProgress() {
		return mProgress;
	}

	/**
	 * Values outside 0 to 1 are clamped.
	 */
	public void setProgress(float progress) {
		mProgress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundPaint);
		canvas.drawArc(mCircleBounds, -90, mProgress * 360, false, mProgressPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The ring is a circle, so the view is square at the smaller of the two sizes.
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int size = Math.min(width, height);
		setMeasuredDimension(size, size);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Inset by half the stroke so the ring is not clipped at the edges.
		float half = mStrokeWidth / 2;
		mCircleBounds.set(getPaddingLeft() + half, getPaddingTop() + half,
				w - getPaddingRight() - half, h - getPaddingBottom() - half);
	}

}
