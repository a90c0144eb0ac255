package com.bradalor.draggablegridview.drag;

/**
 * One drag in progress: the point under the finger (x, y, in the drag parent's coordinates), where
 * that point lies in the dragged view (xOffset, yOffset), the view, where it came from, the target
 * under it, and the item it carries.
 */
public class DragObject {

	public int x;

	public int y;

	public int xOffset;

	public int yOffset;

	public DragView dragView;

	public DragSource dragSource;

	public DropTarget dropTarget;

	public Object dragInfo;

}
