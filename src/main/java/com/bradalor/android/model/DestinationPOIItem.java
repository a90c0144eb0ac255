package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One point of interest (attraction, restaurant, activity or hotel) in POI lists, search results
 * and on the maps.
 */
public class DestinationPOIItem {

	/**
	 * The kinds of POI. The server paths use the plural lower-case form, see getUrlTypeString.
	 */
	public enum DestinationPOIType {
		Attraction, Restaurant, Activity, Hotel;

		/**
		 * Accepts the enum name ("Attraction") or the URL segment ("attractions"), ignoring case.
		 * Null or anything else reads as Attraction, because callers switch on the result and a
		 * POI opened without a type is an attraction ("attractions/{id}.json").
		 */
		public static DestinationPOIType getEnumFromString(String type) {
			if (type != null) {
				for (DestinationPOIType t : values()) {
					if (t.name().equalsIgnoreCase(type) || getUrlTypeString(t).equalsIgnoreCase(type)) {
						return t;
					}
				}
			}
			return Attraction;
		}

		/**
		 * The path segment for this type in URLs such as "{segment}/{id}.json" and
		 * "{segment}/photos/{id}.json". Null gives the attraction segment.
		 */
		public static String getUrlTypeString(DestinationPOIType type) {
			if (type == null) {
				return "attractions";
			}
			switch (type) {
				case Restaurant:
					return "restaurants";
				case Activity:
					return "activities";
				case Hotel:
					return "hotels";
				case Attraction:
				default:
					return "attractions";
			}
		}
	}

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("type")
	private String type;

	@Expose
	@SerializedName("attraction_type")
	private String attractionType;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("lat")
	private String lat;

	@Expose
	@SerializedName("lng")
	private String lng;

	@Expose
	@SerializedName("distance")
	private Double distance;

	@Expose
	@SerializedName("user_score")
	private String userScore;

	@Expose
	@SerializedName("attraction_trips_count")
	private Integer attractionTripsCount;

	@Expose
	@SerializedName("descriptions_summary")
	private String descriptionsSummary;

	public DestinationPOIItem() {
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

	/**
	 * Never null; a missing or unknown "type" reads as Attraction.
	 */
	public DestinationPOIType getType() {
		return DestinationPOIType.getEnumFromString(type);
	}

	public String getAttractionType() {
		return attractionType;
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

	public double getDistance() {
		return distance == null ? 0 : distance;
	}

	public String getUserScore() {
		return userScore;
	}

	public int getAttractionTripsCount() {
		return attractionTripsCount == null ? 0 : attractionTripsCount;
	}

	public String getDescriptionsSummary() {
		return descriptionsSummary;
	}
}
