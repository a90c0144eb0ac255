/*
 * Holds one trip's contribution to a destination as parsed by Gson and moves it between screens as
 * a Parcelable. writeToParcel and CREATOR must keep the same field order: comment, desc, trip,
 * then the notes list, with the trip and each note parceling themselves through their own CREATOR.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One trip's contribution to a destination: the trip, its notes there and a comment. Passed to the
 * trip detail screen as the "data" Parcelable extra.
 */
public class DestinationTripContent implements Parcelable {

	@Expose
	@SerializedName("trip")
	private DestinationTripTagTrip trip;

	@Expose
	@SerializedName("notes")
	private ArrayList<DestinationTripTagNote> notes;

	@Expose
	@SerializedName("comment")
	private String comment;

	@Expose
	@SerializedName("desc")
	private String desc;

	public DestinationTripContent() {
	}

	public DestinationTripTagTrip getTrip() {
		return trip;
	}

	public ArrayList<DestinationTripTagNote> getNotes() {
		return notes;
	}

	public String getComment() {
		return comment;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * Only desc has a setter, and a value set here travels in the parcel like the parsed fields.
	 */
	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(comment);
		dest.writeString(desc);
		// writeParcelable records the trip's class name, so a null trip reads back as null and a
		// set one needs DestinationTripTagTrip's class loader on the read side, which
		// createFromParcel passes.
		dest.writeParcelable(trip, flags);
		dest.writeTypedList(notes);
	}

	public static final Parcelable.Creator<DestinationTripContent> CREATOR = new Parcelable.Creator<DestinationTripContent>() {

		@Override
		public DestinationTripContent createFromParcel(Parcel in) {
			DestinationTripContent content = new DestinationTripContent();
			content.comment = in.readString();
			content.desc = in.readString();
			content.trip = in.readParcelable(DestinationTripTagTrip.class.getClassLoader());
			// As in Trip, an unparceled list is never null.
			content.notes = new ArrayList<DestinationTripTagNote>();
			in.readTypedList(content.notes, DestinationTripTagNote.CREATOR);
			return content;
		}

		@Override
		public DestinationTripContent[] newArray(int size) {
			return new DestinationTripContent[size];
		}
	};
}
