/*
 * Shades the link under a finger in a TextView while it is pressed. onTouchEvent looks up the link
 * on ACTION_DOWN through linkAt and lays one shared background span over it. On ACTION_UP or
 * ACTION_CANCEL it removes that span and the selection, then LinkMovementMethod handles the event
 * and clicks the link on release.
 */
package com.bradalor.android.span;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement that shades a tapped link while the finger is on it, then clicks it on release.
 */
public class BackgroundLinkMovementMethod extends LinkMovementMethod {

	private static final int PRESSED_COLOR = Color.argb(0x40, 0, 0, 0);

	private static BackgroundLinkMovementMethod sInstance;

	/**
	 * One span object is reused, so setting it again moves it and only one link is shaded at a
	 * time.
	 */
	private final BackgroundColorSpan mPressed = new BackgroundColorSpan(PRESSED_COLOR);

	public static MovementMethod getInstance() {
		if (sInstance == null) {
			sInstance = new BackgroundLinkMovementMethod();
		}
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			ClickableSpan link = linkAt(widget, buffer, event);
			if (link != null) {
				buffer.setSpan(mPressed, buffer.getSpanStart(link), buffer.getSpanEnd(link),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			buffer.removeSpan(mPressed);
			Selection.removeSelection(buffer);
		}
		return super.onTouchEvent(widget, buffer, event);
	}

	private static ClickableSpan linkAt(TextView widget, Spannable buffer, MotionEvent event) {
		// Maps view coordinates into layout space: a touch at x 120 with left padding 20 and no
		// scroll gives 100.
		int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
		int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
		Layout layout = widget.getLayout();
		// A TextView not yet laid out has no layout, so no link is found.
		if (layout == null) {
			return null;
		}
		int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
		ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
		return links.length > 0 ? links[0] : null;
	}
}
