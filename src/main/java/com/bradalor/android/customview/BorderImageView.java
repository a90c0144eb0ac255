/*
 * Image view that draws a hairline stroked rectangle in the chosen color over the image, along the
 * edges of the canvas clip bounds.
 */
package com.bradalor.android.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/** 
 * @ClassName: BorderImageView 
 * @Description: ImageView for adding border to the imageView
 */
@SuppressLint("DrawAllocation")
public class BorderImageView extends ImageView {
	private int color;	
	private Paint paint = new Paint();
	
	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));		
		paint.setColor(color);
		Rect rect = canvas.getClipBounds();
		// Pulling the right and bottom edges in by one keeps the stroke inside the clip, since
		// those edges are exclusive.
		rect.bottom -= 1;
		rect.right -= 1;
		canvas.drawRect(rect, paint);		
	}
	
	public void setColor(int color){
		// Nothing is invalidated here, so the new color appears on the next redraw.
		this.color = color;
	}

}
