package com.bradalor.draggablegridview.drag;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * A view that can be picked up and dragged. While dragged, the drag parent hides it and draws its
 * snapshot, taken in onStartDrag, into the rectangle under the finger.
 */
public interface DragView {

	int getWidth();

	int getHeight();

	void setVisibility(int visibility);

	boolean isDraggableEnable();

	void onStartDrag();

	void onEndDrag();

	void drawOnCanvas(Canvas canvas, Rect dragRect);

}
