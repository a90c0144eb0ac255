package com.bradalor.android.customview.youji;

import com.bradalor.draggablegridview.drag.DragObject;

/**
 * A row of the trip editor that a drag passes over: told when the drag enters it and leaves it,
 * with the row it came from or goes to.
 */
public interface YouJiNode {

	String getName();

	void onEnter(DragObject dragObject, YouJiNode enter);

	void onExit(DragObject dragObject, YouJiNode enter);

}
