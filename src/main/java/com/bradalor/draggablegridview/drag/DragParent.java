package com.bradalor.draggablegridview.drag;

import android.view.View;
import android.view.ViewGroup;

/**
 * The container that runs drags: it draws the dragged view, follows the finger and hands the
 * drop to the target under it.
 */
public interface DragParent {

	void startDrag(DragObject dragObject);

	void endDrag(DragObject dragObject);

	DragObject getDragObject();

	ViewGroup getContainer();

	View getChildInContainer(int index);

	int getChildIndexInContainer(View view);

}
