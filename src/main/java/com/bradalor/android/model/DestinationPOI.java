package com.bradalor.android.model;

import com.bradalor.android.model.DestinationPOIItem.DestinationPOIType;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The POIs of one guide ("guides/{id}.json"). Only the list matching the guide type is shown.
 */
public class DestinationPOI {

	@Expose
	@SerializedName("guide_type")
	private String guideType;

	@Expose
	@SerializedName("attractions")
	private ArrayList<DestinationPOIItem> attractions;

	@Expose
	@SerializedName("restaurants")
	private ArrayList<DestinationPOIItem> restaurants;

	@Expose
	@SerializedName("activities")
	private ArrayList<DestinationPOIItem> activities;

	public DestinationPOI() {
	}

	/**
	 * Never null; a missing or unknown "guide_type" reads as Attraction.
	 */
	public DestinationPOIType getGuideType() {
		return DestinationPOIType.getEnumFromString(guideType);
	}

	public ArrayList<DestinationPOIItem> getAttractions() {
		return attractions;
	}

	public ArrayList<DestinationPOIItem> getRestaurants() {
		return restaurants;
	}

	public ArrayList<DestinationPOIItem> getActivities() {
		return activities;
	}
}
