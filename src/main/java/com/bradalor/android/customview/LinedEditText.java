/*
 * Draws ruling under the text: onDraw puts a horizontal line every line height down from the top
 * padding, then lets the EditText draw the text over them.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText ruled like note paper: a line under each line of text.
 */
public class LinedEditText extends EditText {

	Paint mPaint = new Paint();

	public LinedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFFDDDDDD);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int lineHeight = getLineHeight();
		// Covers every text line, or enough to fill the view when the text is short: height 200,
		// top padding 8 and line height 32 give 192 / 32 = 6; Math.max(1, ...) avoids dividing by
		// zero.
		int lines = Math.max(getLineCount(), (getHeight() - getPaddingTop()) / Math.max(1, lineHeight));
		for (int i = 1; i <= lines; i++) {
			int y = getPaddingTop() + i * lineHeight;
			canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, mPaint);
		}
		super.onDraw(canvas);
	}
}
