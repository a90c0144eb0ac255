package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One place in a plan day. A candidate is an alternative to the place before it; a user entry is
 * a place added by a user rather than a POI.
 */
public class DestinationPlanNote {

	@Expose
	@SerializedName("entry_id")
	private Long entryId;

	@Expose
	@SerializedName("entry_name")
	private String entryName;

	/**
	 * The POI type name, read with DestinationPOIType.getEnumFromString.
	 */
	@Expose
	@SerializedName("entry_type")
	private String entryType;

	@Expose
	@SerializedName("attraction_type")
	private String attractionType;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("tips")
	private String tips;

	@Expose
	@SerializedName("lat")
	private Double lat;

	@Expose
	@SerializedName("lng")
	private Double lng;

	/**
	 * Zero-based position of the place in its day.
	 */
	@Expose
	@SerializedName("position")
	private Integer position;

	@Expose
	@SerializedName("distance")
	private Double distance;

	@Expose
	@SerializedName("candidate")
	private Boolean candidate;

	@Expose
	@SerializedName("user_entry")
	private Boolean userEntry;

	@Expose
	@SerializedName("destination")
	private Destination destination;

	public DestinationPlanNote() {
	}

	/**
	 * A missing id reads as 0.
	 */
	public long getEntryId() {
		return entryId == null ? 0 : entryId;
	}

	public String getEntryName() {
		return entryName;
	}

	public String getEntryType() {
		return entryType;
	}

	public String getAttractionType() {
		return attractionType;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTips() {
		return tips;
	}

	/**
	 * A missing coordinate reads as 0, which the plan map treats as "no position".
	 */
	public double getLat() {
		return lat == null ? 0 : lat;
	}

	public double getLng() {
		return lng == null ? 0 : lng;
	}

	public int getPosition() {
		return position == null ? 0 : position;
	}

	public double getDistance() {
		return distance == null ? 0 : distance;
	}

	public boolean isCandidate() {
		return candidate == null ? false : candidate;
	}

	public boolean isUserEntry() {
		return userEntry == null ? false : userEntry;
	}

	public Destination getDestination() {
		return destination;
	}
}
