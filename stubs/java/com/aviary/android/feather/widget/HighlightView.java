/* Stand-in for the Aviary SDK's HighlightView (not served by any registry here): only the members the app calls. */
package com.aviary.android.feather.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.aviary.android.feather.library.graphics.RectD;

/**
 * The crop frame of a {@link CropImageView}: a rectangle in the bitmap's pixels, drawn through the
 * view's current image matrix as a white outline with the image outside it shaded. Dragged from
 * inside it moves; dragged near an edge or a corner it grows or shrinks on both sides, keeping its
 * width to height when fixed. It stays inside the image and no smaller than the minimum size.
 */
public class HighlightView {

	static final int GROW_NONE = 0;
	static final int GROW_LEFT = 1;
	static final int GROW_RIGHT = 2;
	static final int GROW_TOP = 4;
	static final int GROW_BOTTOM = 8;
	static final int MOVE = 16;

	private final CropImageView mView;
	private final Paint mOutline = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mShade = new Paint();
	private final float mTouchSlop;
	private RectD mImageRect;
	private RectD mCropRect;
	private boolean mFixed;
	private int mMinSize;

	/** The style is the SDK's look for the frame; this one has a single look. */
	public HighlightView(CropImageView view, int styleResId) {
		mView = view;
		float density = view.getResources().getDisplayMetrics().density;
		mOutline.setStyle(Paint.Style.STROKE);
		mOutline.setStrokeWidth(2 * density);
		mOutline.setColor(Color.WHITE);
		mShade.setColor(0x99000000);
		mTouchSlop = 20 * density;
	}

	public void setMinSize(int size) {
		mMinSize = size;
	}

	/**
	 * The image's bounds and the frame, both in the bitmap's pixels. The frame is drawn through the
	 * view's image matrix as it is when drawn, so the matrix given here is not kept.
	 */
	public void setup(Matrix matrix, RectD imageRect, RectD cropRect, boolean fixed) {
		mImageRect = new RectD(imageRect);
		mCropRect = new RectD(cropRect);
		mFixed = fixed;
	}

	/** Moves the frame to cropRect; here at once. */
	public void animateTo(CropImageView view, Matrix matrix, RectD imageRect, RectD cropRect, boolean fixed) {
		setup(matrix, imageRect, cropRect, fixed);
		view.invalidate();
	}

	public RectD getCropRectD() {
		return new RectD(mCropRect);
	}

	private RectF drawRect() {
		RectF r = new RectF((float) mCropRect.left, (float) mCropRect.top, (float) mCropRect.right, (float) mCropRect.bottom);
		mView.getImageViewMatrix().mapRect(r);
		return r;
	}

	void draw(Canvas canvas) {
		RectF r = drawRect();
		int w = mView.getWidth();
		int h = mView.getHeight();
		canvas.drawRect(0, 0, w, r.top, mShade);
		canvas.drawRect(0, r.bottom, w, h, mShade);
		canvas.drawRect(0, r.top, r.left, r.bottom, mShade);
		canvas.drawRect(r.right, r.top, w, r.bottom, mShade);
		canvas.drawRect(r, mOutline);
	}

	/** What a touch at (x, y) in the view does: the edges it grows, MOVE, or GROW_NONE. */
	int getHit(float x, float y) {
		RectF r = drawRect();
		boolean vertical = y >= r.top - mTouchSlop && y < r.bottom + mTouchSlop;
		boolean horizontal = x >= r.left - mTouchSlop && x < r.right + mTouchSlop;
		int edges = GROW_NONE;
		if (vertical && Math.abs(x - r.left) < mTouchSlop) {
			edges |= GROW_LEFT;
		}
		if (vertical && Math.abs(x - r.right) < mTouchSlop) {
			edges |= GROW_RIGHT;
		}
		if (horizontal && Math.abs(y - r.top) < mTouchSlop) {
			edges |= GROW_TOP;
		}
		if (horizontal && Math.abs(y - r.bottom) < mTouchSlop) {
			edges |= GROW_BOTTOM;
		}
		if (edges == GROW_NONE && r.contains(x, y)) {
			edges = MOVE;
		}
		return edges;
	}

	/** A drag by (dx, dy) view pixels that started on edges. */
	void handleMotion(int edges, float dx, float dy) {
		Matrix inverse = new Matrix();
		mView.getImageViewMatrix().invert(inverse);
		float[] d = {dx, dy};
		inverse.mapVectors(d);
		if (edges == MOVE) {
			moveBy(d[0], d[1]);
			return;
		}
		double growX = (edges & GROW_LEFT) != 0 ? -d[0] : (edges & GROW_RIGHT) != 0 ? d[0] : 0;
		double growY = (edges & GROW_TOP) != 0 ? -d[1] : (edges & GROW_BOTTOM) != 0 ? d[1] : 0;
		if (mFixed) {
			double ratio = mCropRect.width() / mCropRect.height();
			if (Math.abs(growX) >= Math.abs(growY) * ratio) {
				growY = growX / ratio;
			} else {
				growX = growY * ratio;
			}
		}
		RectD r = new RectD(mCropRect.left - growX, mCropRect.top - growY, mCropRect.right + growX, mCropRect.bottom + growY);
		if (r.width() < mMinSize || r.height() < mMinSize || r.width() > mImageRect.width() || r.height() > mImageRect.height()) {
			return;
		}
		mCropRect = r;
		moveBy(0, 0);
	}

	private void moveBy(double dx, double dy) {
		double x = Math.max(mImageRect.left, Math.min(mCropRect.left + dx, mImageRect.right - mCropRect.width()));
		double y = Math.max(mImageRect.top, Math.min(mCropRect.top + dy, mImageRect.bottom - mCropRect.height()));
		mCropRect = new RectD(x, y, x + mCropRect.width(), y + mCropRect.height());
	}
}
