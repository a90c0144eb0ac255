package com.bradalor.draggablegridview.drag;

/**
 * A view that a dragged item can be dropped on.
 */
public interface DropTarget {

	void onDragEnter(DragObject dragObject);

	void onDragOver(DragObject dragObject);

	void onDragExit(DragObject dragObject);

	boolean acceptDrop(DragObject dragObject);

	/** Returns whether the drop was taken. */
	boolean onDrop(DragObject dragObject);

}
