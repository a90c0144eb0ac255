/*
 * Holds one nearby place as Gson reads it, and writes its four fields to a Parcel and reads them
 * back in the same order, so a parceled DestinationDetail can carry its hotel and attraction
 * lists.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A nearby attraction or hotel listed under a POI's detail. Parcelable because a parceled
 * DestinationDetail carries its lists of these.
 */
public class DestinationPOIFooterItem implements Parcelable {

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("distance")
	private Double distance;

	public DestinationPOIFooterItem() {
	}

	/**
	 * A missing id reads as 0.
	 */
	public long getId() {
		return id == null ? 0 : id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public double getDistance() {
		// A missing distance reads as 0, the same value a place at zero distance would give.
		return distance == null ? 0 : distance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is id, name, image URL, distance, matching createFromParcel; a new field must go
		// in at the same position in both.
		dest.writeSerializable(id);
		dest.writeString(name);
		dest.writeString(imageUrl);
		// writeSerializable accepts the boxed Double even when it is null, which writeDouble would
		// not.
		dest.writeSerializable(distance);
	}

	public static final Parcelable.Creator<DestinationPOIFooterItem> CREATOR = new Parcelable.Creator<DestinationPOIFooterItem>() {

		@Override
		public DestinationPOIFooterItem createFromParcel(Parcel in) {
			DestinationPOIFooterItem item = new DestinationPOIFooterItem();
			item.id = SerializableUtils.toLong(in.readSerializable());
			item.name = in.readString();
			item.imageUrl = in.readString();
			item.distance = SerializableUtils.toDouble(in.readSerializable());
			return item;
		}

		@Override
		public DestinationPOIFooterItem[] newArray(int size) {
			return new DestinationPOIFooterItem[size];
		}
	};
}
