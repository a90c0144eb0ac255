/*
 * Acts as a drop target for notes between place grids: acceptDrop checks the drag, and onDrop
 * writes the note to this grid's node through TripHelper, takes it out of the source node's list
 * and may delete that node. setApplication and setNode must be called first, because onDrop uses
 * the DAO session, the trip and the node.
 */
package com.bradalor.android.customview.youji;

import android.content.Context;
import android.util.AttributeSet;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.adapter.TripNoteAdapter;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripHelper;
import com.bradalor.draggablegridview.customview.DraggableGridView;
import com.bradalor.draggablegridview.drag.DragObject;
import com.bradalor.draggablegridview.drag.DropTarget;

/**
 * The notes of one place in the trip editor. A note dropped here from another place's grid moves
 * to the end of this place's notes in the database; a day left with one empty place goes, as
 * TripNoteActivity does when a note changes day.
 */
public class YouJiDraggableGridView extends DraggableGridView implements DropTarget {

	YouJiNodeView mYouJiNodeView;
	BradaLorApplication mApplication;
	Trip mTrip;
	Node mNode;

	public YouJiDraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setYouJiNodeView(YouJiNodeView view) {
		mYouJiNodeView = view;
	}

	public void setApplication(BradaLorApplication application) {
		mApplication = application;
	}

	public void setNode(Trip trip, Node node) {
		mTrip = trip;
		mNode = node;
		// A null node gives the adapter a null list.
		setAdapter(new TripNoteAdapter(getContext(), node == null ? null : node.getCurrentNoteList()));
	}

	public Note getNote(int position) {
		return (Note) mAdapter.getItem(position);
	}

	@Override
	public void onDragEnter(DragObject dragObject) {
	}

	@Override
	public void onDragOver(DragObject dragObject) {
	}

	@Override
	public void onDragExit(DragObject dragObject) {
	}

	@Override
	public boolean acceptDrop(DragObject dragObject) {
		// The source must be this class, since onDrop casts dragSource to it and reads its node.
		return mNode != null && dragObject.dragInfo instanceof Note && dragObject.dragSource instanceof YouJiDraggableGridView;
	}

	@Override
	public boolean onDrop(DragObject dragObject) {
		Node from = ((YouJiDraggableGridView) dragObject.dragSource).mNode;
		// Dropping a note on its own place's grid changes nothing and reports that no drop
		// happened.
		if (from == mNode) {
			return false;
		}
		Note note = (Note) dragObject.dragInfo;
		// The current list size is the new position, so with three notes here the dropped note
		// goes at index 3, after them.
		TripHelper.addOrUpdateNoteToNode(mApplication.getDaoSession(), mTrip, mNode, note, mNode.getCurrentNoteList().size());
		from.getCurrentNoteList().remove(note);
		TripDay day = TripHelper.getTripDayOfNode(mTrip, from);
		// The source place is deleted only when it is the only place of its day and has no notes
		// left.
		if (day.getCurrentNodeList().size() == 1 && from.getCurrentNoteList().size() == 0) {
			TripHelper.deleteNode(mApplication.getDaoSession(), mTrip, from);
		}
		return true;
	}
}
