package com.bradalor.draggablegridview.drag;

/**
 * Where a drag starts; told at the end whether a target took the drop.
 */
public interface DragSource {

	void onDropCompleted(DragObject dragObject, boolean success);

}
