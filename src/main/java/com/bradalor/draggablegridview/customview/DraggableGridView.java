/*
 * Lays out an adapter's views as square cells in rows of fixed width and turns their taps and long
 * presses into item clicks and drags. setAdapter builds each child once and wires its listeners;
 * measure and layout then place children by index, left to right and row by row. A drag starts
 * only when a drag parent has been set and the pressed view is a DragView that allows dragging.
 * The grid then acts as the drag's source and does nothing when the drop ends.
 */
package com.bradalor.draggablegridview.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.draggablegridview.adapter.DraggableGridAdapter;
import com.bradalor.draggablegridview.drag.DragObject;
import com.bradalor.draggablegridview.drag.DragParent;
import com.bradalor.draggablegridview.drag.DragSource;
import com.bradalor.draggablegridview.drag.DragView;

/**
 * The adapter's views in rows of square cells (at least one row, so an empty grid can still take
 * a drop). A tap reports the item; a long press on a draggable view starts a drag of it through
 * the drag parent.
 */
public class DraggableGridView extends ViewGroup implements DragSource {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/**
	 * Cells per row; cell size is the inner width divided by this, so a 400 px grid without
	 * padding gets 100 px cells.
	 */
	static final int COLUMNS = 4;

	protected DraggableGridAdapter mAdapter;
	protected DragParent mDragParent;
	OnItemClickListener mOnItemClickListener;

	public DraggableGridView(Context context) {
		this(context, null);
	}

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(DraggableGridAdapter adapter) {
		mAdapter = adapter;
		// Old children are removed before the new views are added, so a child's index matches its
		// adapter position, which layout relies on.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			final View child = adapter.getView(i, null);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(v, position);
					}
				}
			});
			child.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning false leaves the long press unconsumed, so no drag starts.
					if (mDragParent == null || !(v instanceof DragView) || !((DragView) v).isDraggableEnable()) {
						return false;
					}
					DragObject dragObject = new DragObject();
					dragObject.dragView = (DragView) v;
					dragObject.dragSource = DraggableGridView.this;
					dragObject.dragInfo = mAdapter.getItem(position);
					// The drag holds the view by its centre, e.g. (50, 50) for a 100 px cell.
					dragObject.xOffset = v.getWidth() / 2;
					dragObject.yOffset = v.getHeight() / 2;
					mDragParent.startDrag(dragObject);
					return true;
				}
			});
			addView(child);
		}
	}

	public void setDragParent(DragParent dragParent) {
		mDragParent = dragParent;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	@Override
	public void onDropCompleted(DragObject dragObject, boolean success) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int cell = (width - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		int spec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		// Rounds up: 5 children give 2 rows, and 0 children still give 1 row, so an empty grid
		// keeps a cell's height to drop on.
		int rows = Math.max(1, (getChildCount() + COLUMNS - 1) / COLUMNS);
		setMeasuredDimension(width, rows * cell + getPaddingTop() + getPaddingBottom());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cell = (r - l - getPaddingLeft() - getPaddingRight()) / COLUMNS;
		for (int i = 0; i < getChildCount(); i++) {
			int x = getPaddingLeft() + (i % COLUMNS) * cell;
			int y = getPaddingTop() + (i / COLUMNS) * cell;
			getChildAt(i).layout(x, y, x + cell, y + cell);
		}
	}
}
