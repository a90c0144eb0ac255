package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.DestinationPOIItem.DestinationPOIType;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A destination (country, city or region) from the destination lists, also used for the guides of
 * a destination. Passed between screens as the "destination" Parcelable extra.
 */
public class Destination implements Parcelable {

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("name_zh_cn")
	private String nameZhCn;

	@Expose
	@SerializedName("name_en")
	private String nameEn;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("articles_count")
	private Integer articlesCount;

	@Expose
	@SerializedName("plans_count")
	private Integer plansCount;

	@Expose
	@SerializedName("poi_count")
	private Integer poiCount;

	@Expose
	@SerializedName("destination_trips_count")
	private Integer destinationTripsCount;

	@Expose
	@SerializedName("activities_count")
	private Integer activitiesCount;

	@Expose
	@SerializedName("attractions_count")
	private Integer attractionsCount;

	@Expose
	@SerializedName("restaurants_count")
	private Integer restaurantsCount;

	/**
	 * Kept untyped: Gson fills it with strings, numbers, lists and maps as they come, and callers
	 * only forward the list as an extra.
	 */
	@Expose
	@SerializedName("destination_contents")
	private ArrayList<Object> destinationContents;

	@Expose
	@SerializedName("guide_type")
	private String guideType;

	@Expose
	@SerializedName("has_child_destination")
	private Boolean hasChildDestination;

	@Expose
	@SerializedName("locked")
	private Boolean locked;

	/**
	 * Local mark for destinations that are new since the last visit. It comes from preferences,
	 * not from the server, so it is not part of the JSON.
	 */
	private boolean newDestination;

	public Destination() {
	}

	/**
	 * A missing id reads as 0.
	 */
	public long getId() {
		return id == null ? 0 : id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNameZhCn() {
		return nameZhCn;
	}

	public String getNameEn() {
		return nameEn;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getArticlesCount() {
		return articlesCount == null ? 0 : articlesCount;
	}

	public void setArticlesCount(int articlesCount) {
		this.articlesCount = articlesCount;
	}

	public int getPlansCount() {
		return plansCount == null ? 0 : plansCount;
	}

	public void setPlansCount(int plansCount) {
		this.plansCount = plansCount;
	}

	public int getPoiCount() {
		return poiCount == null ? 0 : poiCount;
	}

	public void setPoiCount(int poiCount) {
		this.poiCount = poiCount;
	}

	public int getDestinationTripsCount() {
		return destinationTripsCount == null ? 0 : destinationTripsCount;
	}

	public void setDestinationTripsCount(int destinationTripsCount) {
		this.destinationTripsCount = destinationTripsCount;
	}

	public int getActivitiesCount() {
		return activitiesCount == null ? 0 : activitiesCount;
	}

	public int getAttractionsCount() {
		return attractionsCount == null ? 0 : attractionsCount;
	}

	public int getRestaurantsCount() {
		return restaurantsCount == null ? 0 : restaurantsCount;
	}

	public ArrayList<Object> getDestinationContents() {
		return destinationContents;
	}

	/**
	 * The type of the guide this destination stands for. Never null: a missing or unknown
	 * "guide_type" reads as Attraction (see DestinationPOIType.getEnumFromString).
	 */
	public DestinationPOIType getGuildType() {
		return DestinationPOIType.getEnumFromString(guideType);
	}

	public boolean isHasChildDestination() {
		return hasChildDestination == null ? false : hasChildDestination;
	}

	public void setHasChildDestination(boolean hasChildDestination) {
		this.hasChildDestination = hasChildDestination;
	}

	public boolean isLocked() {
		return locked == null ? false : locked;
	}

	public boolean isNewDestination() {
		return newDestination;
	}

	public void setNewDestination(boolean newDestination) {
		this.newDestination = newDestination;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match CREATOR's read order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(id);
		dest.writeString(name);
		dest.writeString(nameZhCn);
		dest.writeString(nameEn);
		dest.writeString(imageUrl);
		dest.writeSerializable(articlesCount);
		dest.writeSerializable(plansCount);
		dest.writeSerializable(poiCount);
		dest.writeSerializable(destinationTripsCount);
		dest.writeSerializable(activitiesCount);
		dest.writeSerializable(attractionsCount);
		dest.writeSerializable(restaurantsCount);
		dest.writeString(guideType);
		dest.writeSerializable(hasChildDestination);
		dest.writeSerializable(locked);
		dest.writeInt(newDestination ? 1 : 0);
		dest.writeList(destinationContents);
	}

	public static final Parcelable.Creator<Destination> CREATOR = new Parcelable.Creator<Destination>() {

		@Override
		@SuppressWarnings("unchecked")
		public Destination createFromParcel(Parcel in) {
			Destination d = new Destination();
			d.id = SerializableUtils.toLong(in.readSerializable());
			d.name = in.readString();
			d.nameZhCn = in.readString();
			d.nameEn = in.readString();
			d.imageUrl = in.readString();
			d.articlesCount = SerializableUtils.toInteger(in.readSerializable());
			d.plansCount = SerializableUtils.toInteger(in.readSerializable());
			d.poiCount = SerializableUtils.toInteger(in.readSerializable());
			d.destinationTripsCount = SerializableUtils.toInteger(in.readSerializable());
			d.activitiesCount = SerializableUtils.toInteger(in.readSerializable());
			d.attractionsCount = SerializableUtils.toInteger(in.readSerializable());
			d.restaurantsCount = SerializableUtils.toInteger(in.readSerializable());
			d.guideType = in.readString();
			d.hasChildDestination = SerializableUtils.toBoolean(in.readSerializable());
			d.locked = SerializableUtils.toBoolean(in.readSerializable());
			d.newDestination = in.readInt() != 0;
			// readArrayList gives null back for a null list, so a missing list stays missing.
			d.destinationContents = in.readArrayList(Destination.class.getClassLoader());
			return d;
		}

		@Override
		public Destination[] newArray(int size) {
			return new Destination[size];
		}
	};
}
