package com.bradalor.android.model;

import android.os.Parcelable;

import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;

/**
 * One page of the full-screen media viewer: a photo, a video or a text, with its like and
 * comment counters. Parcelable so lists of them travel in intent extras.
 */
public interface GeneralMediaItemInterface extends Parcelable, Likeable, Commentable {

	String getImageUrl();

	String getVideoUrl();

	String getDesc();

	/**
	 * The server id of the trip the item belongs to, 0 when there is none.
	 */
	long getTripId();

	String getTripName();

	/**
	 * The server id of the note the item shows, null when there is none.
	 */
	Long getNoteId();
}
