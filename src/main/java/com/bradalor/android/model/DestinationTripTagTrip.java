/*
 * Summarises the trip behind a destination tag content, for Gson parsing and for parceling inside
 * DestinationTripContent. Numeric getters turn a missing id, day count or photo count into 0,
 * while the start date stays the server's text and is not parsed here. writeToParcel and CREATOR
 * share one field order that ends with the user.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Summary of the trip a destination tag content or a plan comes from. Parcelable as part of a
 * parceled DestinationTripContent.
 */
public class DestinationTripTagTrip implements Parcelable {

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("cover_image_url")
	private String coverImageUrl;

	/**
	 * As sent by the server, "yyyy-MM-dd".
	 */
	@Expose
	@SerializedName("start_date")
	private String startDate;

	@Expose
	@SerializedName("days")
	private Integer days;

	@Expose
	@SerializedName("photos_count")
	private Integer photosCount;

	@Expose
	@SerializedName("user")
	private User user;

	public DestinationTripTagTrip() {
	}

	/**
	 * The trip's server id; missing reads as 0.
	 */
	public long getId() {
		return id == null ? 0 : id;
	}

	public String getName() {
		return name;
	}

	public String getCoverImageUrl() {
		return coverImageUrl;
	}

	public String getStartDate() {
		return startDate;
	}

	public int getDays() {
		return days == null ? 0 : days;
	}

	public int getPhotosCount() {
		return photosCount == null ? 0 : photosCount;
	}

	public User getUser() {
		return user;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// id, days and photosCount go as Serializables so their null survives the round trip; a
		// plain writeLong or writeInt on a null box would throw when unboxing.
		dest.writeSerializable(id);
		dest.writeString(name);
		dest.writeString(coverImageUrl);
		dest.writeString(startDate);
		dest.writeSerializable(days);
		dest.writeSerializable(photosCount);
		// The user is written with writeParcelable, so reading needs User's class loader, and a
		// null user comes back as null.
		dest.writeParcelable(user, flags);
	}

	public static final Parcelable.Creator<DestinationTripTagTrip> CREATOR = new Parcelable.Creator<DestinationTripTagTrip>() {

		@Override
		public DestinationTripTagTrip createFromParcel(Parcel in) {
			DestinationTripTagTrip trip = new DestinationTripTagTrip();
			trip.id = SerializableUtils.toLong(in.readSerializable());
			trip.name = in.readString();
			trip.coverImageUrl = in.readString();
			trip.startDate = in.readString();
			trip.days = SerializableUtils.toInteger(in.readSerializable());
			trip.photosCount = SerializableUtils.toInteger(in.readSerializable());
			trip.user = in.readParcelable(User.class.getClassLoader());
			return trip;
		}

		@Override
		public DestinationTripTagTrip[] newArray(int size) {
			return new DestinationTripTagTrip[size];
		}
	};
}
