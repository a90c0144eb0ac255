/*
 * Crop view built on the Aviary crop widget that always places a square crop box, centred on the
 * image and as large as its shorter side. init reads the minimum box size and the highlight style.
 * updateCropView builds a highlight view when none exists and positions it through
 * updateAspectRatio; an existing box is animated to the new place, and a new one is set up
 * directly.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.aviary.android.feather.library.graphics.RectD;
import com.aviary.android.feather.widget.HighlightView;
import com.bradalor.android.R;

public class CropImageView extends com.aviary.android.feather.widget.CropImageView {
    private int mCropMinSize = 10;

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.aviaryCropImageViewStyle);
    }
    protected Handler mHandler = new Handler();
    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateAspectRatio(double aspectRatio, HighlightView cropRect, boolean init) {
        Log.d("ImageViewTouchBase", "updateAspectRatio: " + aspectRatio);
        // Sizes come from the drawable's intrinsic size, so both rects are in image coordinates,
        // and the image matrix maps them onto the view.
        float viewWidth = this.getDrawable().getIntrinsicWidth();
        float viewHeight = this.getDrawable().getIntrinsicHeight();

        RectD viewRect = new RectD(0, 0, (int) viewWidth, (int) viewHeight);
        Matrix mImageMatrix = getImageMatrix();

        // The aspectRatio argument is only logged; the box is always square. Example: an 800x600
        // image gives a 600x600 box at x 100, y 0.
        double cropWidth = Math.min(viewWidth, viewHeight);
        double cropHeight = cropWidth;

        double x = (viewWidth - cropWidth) / 2;
        double y = (viewHeight - cropHeight) / 2;

        RectD imageRect = new RectD(x, y, x + cropWidth, y + cropHeight);

		if (init) { 
			cropRect.animateTo(this, mImageMatrix, viewRect, imageRect, getAspectRatioIsFixed());
		} else {
			cropRect.setup(mImageMatrix, viewRect, imageRect, getAspectRatioIsFixed());
			postInvalidate();
		}
    }

    /**
     * Here you can customize the cut style, line thickness and styles 
     * 
     * @see HighlightView
     */
    private int mHighlighStyle;
    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle) {


        super.init(context, attrs, defStyle);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, com.aviary.android.feather.R.styleable.AviaryCropImageView, defStyle, 0);

        // Index 0 of AviaryCropImageView is read as the minimum crop size in pixels (default 50),
        // and index 1 as the highlight style resource (-1 when absent).
        mCropMinSize = a.getDimensionPixelSize(0, 50);
        
        // TODO: Add check - must be a resource of type HighlightView style
        mHighlighStyle = a.getResourceId(1, -1);

		a.recycle();

	} 

   
    @Override
	public void updateCropView(boolean init) {
        if(init){
            // With init true, the old box is dropped so the branch below builds a fresh one
            // without animation.
            setHighlightView(null);
        }
		if (getDrawable() == null) {
			setHighlightView(null);
			invalidate();
		} else {
			if (getHighlightView() != null) {
				// The third argument is true here, so an existing box animates to the centred
				// square.
				updateAspectRatio(mAspectRatio, getHighlightView(), true);

			} else {

				HighlightView hv = new HighlightView(this, mHighlighStyle);
				hv.setMinSize(mCropMinSize);
				updateAspectRatio(mAspectRatio, hv, false);

				setHighlightView(hv);
			}
			invalidate();
		}
	}
}
