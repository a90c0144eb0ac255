package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.DestinationPOIItem.DestinationPOIType;

/**
 * A plan place as handed to the plan map in the "data" Parcelable list extra. A lat and lng of 0
 * mean the place has no position.
 */
public class DestinationPlanNoteLocation implements Parcelable {

	public double lat;

	public double lng;

	public String name;

	/**
	 * Zero-based day of the plan.
	 */
	public int dayIndex;

	public long id;

	public boolean candidate;

	public DestinationPOIType type;

	public String attractionType;

	public DestinationPlanNoteLocation() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match CREATOR's read order. type goes by name and may be null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(lat);
		dest.writeDouble(lng);
		dest.writeString(name);
		dest.writeInt(dayIndex);
		dest.writeLong(id);
		dest.writeInt(candidate ? 1 : 0);
		dest.writeString(type == null ? null : type.name());
		dest.writeString(attractionType);
	}

	public static final Parcelable.Creator<DestinationPlanNoteLocation> CREATOR = new Parcelable.Creator<DestinationPlanNoteLocation>() {

		@Override
		public DestinationPlanNoteLocation createFromParcel(Parcel in) {
			DestinationPlanNoteLocation location = new DestinationPlanNoteLocation();
			location.lat = in.readDouble();
			location.lng = in.readDouble();
			location.name = in.readString();
			location.dayIndex = in.readInt();
			location.id = in.readLong();
			location.candidate = in.readInt() != 0;
			String type = in.readString();
			location.type = type == null ? null : DestinationPOIType.valueOf(type);
			location.attractionType = in.readString();
			return location;
		}

		@Override
		public DestinationPlanNoteLocation[] newArray(int size) {
			return new DestinationPlanNoteLocation[size];
		}
	};
}
