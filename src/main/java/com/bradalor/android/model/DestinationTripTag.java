/*
 * Carries a named group of trip contents and the count to show at first, for Gson parsing and for
 * parceling inside a destination detail. Fields go out and come back in the same order: name,
 * displayCount, contents.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A named group of trip contents on a POI's detail, of which the first getDisplayCount are shown
 * before "more". Parcelable as part of a parceled DestinationDetail.
 */
public class DestinationTripTag implements Parcelable {

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("display_count")
	private Integer displayCount;

	@Expose
	@SerializedName("contents")
	private List<DestinationTripContent> contents;

	public DestinationTripTag() {
	}

	public String getName() {
		return name;
	}

	public int getDisplayCount() {
		return displayCount == null ? 0 : displayCount;
	}

	public List<DestinationTripContent> getContents() {
		return contents;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		// displayCount goes as a Serializable so a missing count stays null through the parcel;
		// getDisplayCount still reads it as 0.
		dest.writeSerializable(displayCount);
		dest.writeTypedList(contents);
	}

	public static final Parcelable.Creator<DestinationTripTag> CREATOR = new Parcelable.Creator<DestinationTripTag>() {

		@Override
		public DestinationTripTag createFromParcel(Parcel in) {
			DestinationTripTag tag = new DestinationTripTag();
			tag.name = in.readString();
			tag.displayCount = SerializableUtils.toInteger(in.readSerializable());
			// A fresh list is filled by readTypedList, so a tag parceled with null contents comes
			// back with an empty list rather than null.
			tag.contents = new ArrayList<DestinationTripContent>();
			in.readTypedList(tag.contents, DestinationTripContent.CREATOR);
			return tag;
		}

		@Override
		public DestinationTripTag[] newArray(int size) {
			return new DestinationTripTag[size];
		}
	};
}
