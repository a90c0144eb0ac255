/*
 * A tile that stores the Note it shows and draws its own snapshot while dragged: onStartDrag
 * copies the drawing cache into a bitmap, drawOnCanvas scales that copy into the drag rectangle,
 * and onEndDrag drops the cache and recycles the copy. Before onStartDrag or after onEndDrag,
 * drawOnCanvas draws nothing.
 */
package com.bradalor.android.customview.youji;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradalor.android.model.Note;
import com.bradalor.draggablegridview.drag.DragView;

/**
 * A tile for a text note: the note's text on a light background. Like YouJiDraggableMediaView, it
 * supplies its own snapshot while dragged.
 */
public class YouJiDraggableNoteView extends FrameLayout implements DragView, NoteView {

	TextView mContentView;
	Bitmap mBitmap;
	Note mNote;

	public YouJiDraggableNoteView(Context context) {
		this(context, null);
	}

	public YouJiDraggableNoteView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public YouJiDraggableNoteView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setBackgroundColor(0xFFF5F5F5);
		mContentView = new TextView(context);
		// 8 dp in pixels; a density of 2 gives 16 px.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		mContentView.setPadding(padding, padding, padding, padding);
		mContentView.setGravity(Gravity.CENTER_VERTICAL);
		addView(mContentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public TextView getContentView() {
		return mContentView;
	}

	@Override
	public Note getNote() {
		return mNote;
	}

	@Override
	public void setNote(Note note) {
		// Only stores the note; the shown text is set separately through setText.
		mNote = note;
	}

	public void setText(String text) {
		mContentView.setText(text);
	}

	@Override
	public boolean isDraggableEnable() {
		return true;
	}

	@Override
	public void onStartDrag() {
		setDrawingCacheEnabled(true);
		buildDrawingCache();
		// A copy, so the snapshot outlives destroyDrawingCache in onEndDrag.
		mBitmap = Bitmap.createBitmap(getDrawingCache());
	}

	@Override
	public void onEndDrag() {
		destroyDrawingCache();
		// The checks let onEndDrag run twice, or without onStartDrag, without touching a recycled
		// bitmap.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	@Override
	public void drawOnCanvas(Canvas canvas, Rect dragRect) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			// A null source rectangle takes the whole snapshot, scaled to fill dragRect.
			canvas.drawBitmap(mBitmap, null, dragRect, new Paint());
		}
	}

}
