/*
 * Holds one POI's detail as Gson fills it, and carries it between components as a Parcelable.
 * Getters map a missing number or flag to 0 or false, while strings and lists come back as parsed
 * and may be null. writeToParcel and CREATOR must agree field by field: the scalars come first in
 * one fixed order, then the four typed lists, each read into a fresh ArrayList. The favorite flag
 * is the only field with a setter.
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
 * The detail of one POI ("attractions/{id}.json"). Passed to the map as the "destination"
 * Parcelable extra.
 */
public class DestinationDetail implements Parcelable {

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("cn_name")
	private String cnName;

	@Expose
	@SerializedName("en_name")
	private String enName;

	@Expose
	@SerializedName("desc")
	private String desc;

	@Expose
	@SerializedName("tips_html")
	private String tipsHtml;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	/**
	 * Coordinates as text; callers parse them as doubles.
	 */
	@Expose
	@SerializedName("lat")
	private String lat;

	@Expose
	@SerializedName("lng")
	private String lng;

	@Expose
	@SerializedName("attraction_type")
	private String attractionType;

	@Expose
	@SerializedName("photo_count")
	private Integer photoCount;

	@Expose
	@SerializedName("trips_count")
	private Integer tripsCount;

	@Expose
	@SerializedName("current_user_favorite")
	private Boolean currentUserFavorite;

	/**
	 * Parceled with writeTypedList and read back with User.CREATOR, so User must stay Parcelable
	 * for this class to parcel.
	 */
	@Expose
	@SerializedName("contributors")
	private List<User> contributors;

	@Expose
	@SerializedName("hotels")
	private List<DestinationPOIFooterItem> hotels;

	@Expose
	@SerializedName("attractions")
	private List<DestinationPOIFooterItem> attractions;

	/**
	 * Like contributors, parceled through DestinationTripTag.CREATOR, so that type must stay
	 * Parcelable.
	 */
	@Expose
	@SerializedName("tags")
	private List<DestinationTripTag> tags;

	public DestinationDetail() {
	}

	/**
	 * A missing id reads as 0.
	 */
	public long getId() {
		return id == null ? 0 : id;
	}

	public String getCnName() {
		return cnName;
	}

	public String getEnName() {
		return enName;
	}

	public String getDesc() {
		return desc;
	}

	public String getTipsHtml() {
		return tipsHtml;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	/**
	 * The attraction's sub-type ("restaurant", "shopping", ...). The name's spelling is the one
	 * callers use.
	 */
	public String getAttractioType() {
		// Returns the raw string, not a DestinationPOIType; it may be null.
		return attractionType;
	}

	public int getPhotoCount() {
		return photoCount == null ? 0 : photoCount;
	}

	public int getTripsCount() {
		// A missing count reads as 0.
		return tripsCount == null ? 0 : tripsCount;
	}

	public boolean getCurrentUserFavorite() {
		return currentUserFavorite == null ? false : currentUserFavorite;
	}

	public void setCurrentUserFavorite(boolean currentUserFavorite) {
		this.currentUserFavorite = currentUserFavorite;
	}

	public List<User> getContributors() {
		return contributors;
	}

	public List<DestinationPOIFooterItem> getHotels() {
		return hotels;
	}

	public List<DestinationPOIFooterItem> getAttractions() {
		return attractions;
	}

	public List<DestinationTripTag> getTags() {
		return tags;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match CREATOR's read order. Lists go last.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeSerializable takes the boxed value, including null; a primitive write such as
		// writeLong would unbox it and throw a NullPointerException when the field is missing.
		dest.writeSerializable(id);
		dest.writeString(cnName);
		dest.writeString(enName);
		dest.writeString(desc);
		dest.writeString(tipsHtml);
		dest.writeString(imageUrl);
		dest.writeString(lat);
		dest.writeString(lng);
		dest.writeString(attractionType);
		dest.writeSerializable(photoCount);
		dest.writeSerializable(tripsCount);
		dest.writeSerializable(currentUserFavorite);
		// Each element is written with its own writeToParcel, in list order, so contributors,
		// hotels, attractions and tags keep their order across the parcel.
		dest.writeTypedList(contributors);
		dest.writeTypedList(hotels);
		dest.writeTypedList(attractions);
		dest.writeTypedList(tags);
	}

	public static final Parcelable.Creator<DestinationDetail> CREATOR = new Parcelable.Creator<DestinationDetail>() {

		@Override
		public DestinationDetail createFromParcel(Parcel in) {
			DestinationDetail d = new DestinationDetail();
			// A Parcel holds no field names, so each read must take the same position as its
			// write; readSerializable returns a Serializable, which SerializableUtils turns back
			// into the field's boxed type.
			d.id = SerializableUtils.toLong(in.readSerializable());
			d.cnName = in.readString();
			d.enName = in.readString();
			d.desc = in.readString();
			d.tipsHtml = in.readString();
			d.imageUrl = in.readString();
			d.lat = in.readString();
			d.lng = in.readString();
			d.attractionType = in.readString();
			d.photoCount = SerializableUtils.toInteger(in.readSerializable());
			d.tripsCount = SerializableUtils.toInteger(in.readSerializable());
			d.currentUserFavorite = SerializableUtils.toBoolean(in.readSerializable());
			// As in Trip, unparceled lists are never null.
			d.contributors = new ArrayList<User>();
			// readTypedList fills the list it is given rather than making one, so the list has to
			// exist before this call.
			in.readTypedList(d.contributors, User.CREATOR);
			d.hotels = new ArrayList<DestinationPOIFooterItem>();
			in.readTypedList(d.hotels, DestinationPOIFooterItem.CREATOR);
			d.attractions = new ArrayList<DestinationPOIFooterItem>();
			in.readTypedList(d.attractions, DestinationPOIFooterItem.CREATOR);
			d.tags = new ArrayList<DestinationTripTag>();
			in.readTypedList(d.tags, DestinationTripTag.CREATOR);
			return d;
		}

		@Override
		public DestinationDetail[] newArray(int size) {
			// Needed by the Parcelable contract for arrays of this type; the slots start as null.
			return new DestinationDetail[size];
		}
	};
}
