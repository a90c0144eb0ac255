/*
 * Text view that, when the XML attribute resize is true, shrinks its font one sp at a time until
 * the text fits the width inside the padding, never going below 12 sp. The starting and largest
 * size is the inflated text size converted back to sp. A separate Paint copy measures each
 * candidate without touching the view's own paint. Refitting runs on width changes and on text
 * changes.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoAdjustTextSizeTextView extends TextView {

	private Paint testPaint;
	private static final String ATTR_NAMESPACE = null;
	private static final String ATTR_RESIZE = "resize";
	private static float DEFAULT_MAX_TEXT_SIZE = 30;
	private static float DEFAULT_MIN_TEXT_SIZE = 12;

	private float minTextSize;
	private float maxTextSize;

	private boolean resize;

	DisplayMetrics mMetrics;

	public AutoAdjustTextSizeTextView(Context context) {
		super(context);
		initialise(context);
	}

	public AutoAdjustTextSizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This reads an attribute with no namespace prefix. Only this constructor reads it, so a
		// view built from code alone never resizes.
		resize = attrs.getAttributeBooleanValue(ATTR_NAMESPACE, ATTR_RESIZE,
				false);
		initialise(context);
	}

	private void initialise(Context context) {
		mMetrics = context.getResources().getDisplayMetrics();
		if (resize) {
			testPaint = new Paint();
			testPaint.set(this.getPaint());

			if (mMetrics == null) {
				maxTextSize = DEFAULT_MAX_TEXT_SIZE;
			} else {
				maxTextSize = getTextSize() / mMetrics.density;

			}
			minTextSize = DEFAULT_MIN_TEXT_SIZE;
		}
	}

	/*
	 * Re size the font so the specified text fits in the text box * assuming
	 * the text box is the specified width.
	 */
	private void refitText(String text, int textWidth) {
		// A width of 0 before layout is not rejected: the target becomes negative, so the size
		// drops to the minimum until onSizeChanged refits it.
		if (textWidth < 0)
			return;

		// Example: a width of 300 px with 10 px padding on each side gives 280 px; starting at 30
		// sp, the loop tries 29, 28 and so on until measureText is at most 280 or 12 sp is
		// reached.
		int targetWidth = textWidth - this.getPaddingLeft()
				- this.getPaddingRight();
		float textSize = maxTextSize;
		testPaint.setTextSize(toPixels(textSize));
		while (textSize > minTextSize && testPaint.measureText(text) > targetWidth) {
			textSize -= 1;
			if (textSize <= minTextSize) {
				textSize = minTextSize;
				break;
			}
			testPaint.setTextSize(toPixels(textSize));
		}

		// setTextSize takes sp here, matching the sp values the loop counts in.
		this.setTextSize(textSize);
	}

	private float toPixels(float sp) {
		// Without display metrics, the sp value is used as pixels unchanged.
		if (mMetrics == null)
			return sp;
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, mMetrics);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (resize && w != oldw) {
			refitText(this.getText().toString(), w);
		}

	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (resize) {
			refitText(text.toString(), this.getWidth());
		}

	}
}
