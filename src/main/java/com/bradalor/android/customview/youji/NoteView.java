package com.bradalor.android.customview.youji;

import com.bradalor.android.model.Note;

/**
 * A view that shows one note and gives it back.
 */
public interface NoteView {

	Note getNote();

	void setNote(Note note);

}
