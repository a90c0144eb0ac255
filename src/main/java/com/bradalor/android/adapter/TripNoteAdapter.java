/*
 * Builds the cells of a draggable grid from a list of notes. A note with neither a current photo
 * nor a current video gets a text cell; any other note gets a media cell.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bradalor.android.customview.youji.YouJiDraggableMediaView;
import com.bradalor.android.customview.youji.YouJiDraggableNoteView;
import com.bradalor.android.model.Note;
import com.bradalor.draggablegridview.adapter.DraggableGridAdapter;

import java.util.List;

public class TripNoteAdapter extends DraggableGridAdapter {

	List<Note> mNoteList;

	LayoutInflater mInflater;

	public TripNoteAdapter(Context context, List<Note> noteList) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNoteList = noteList;
	}

	@Override
	public int getCount() {
		return mNoteList == null ? 0 : mNoteList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNoteList == null ? null : mNoteList.get(position);
	}

	@Override
	public View getView(int position, View convertView) {
		Note note = (Note) getItem(position);
		View view = null;
		// Text cells are created new on every call and never taken from convertView. Only media
		// cells are recycled, and only when convertView is already a media view.
		if (note.getCurrentPhoto() == null && note.getCurrentVideo() == null) {

			YouJiDraggableNoteView noteItem = new YouJiDraggableNoteView(
					mContext);
			noteItem.setText(note.getDescription());
			noteItem.setNote(note);
			view = noteItem;
		} else {
			if (convertView == null
					|| !(convertView instanceof YouJiDraggableMediaView)) {
				convertView = new YouJiDraggableMediaView(mContext);
			}
			((YouJiDraggableMediaView) convertView).setNote(note);
			view = convertView;
		}

		return view;
	}

	/**
	 * Only the list is replaced; nothing here asks the grid to redraw, and getCount reads the new
	 * size from the next call on.
	 */
	public void setContent(List<Note> list) {
		mNoteList = list;
	}

}
