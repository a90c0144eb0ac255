package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the trips that went to a POI ("{type}/{id}.json?attraction_trips=true"), with the
 * total count.
 */
public class DestinationAttractionTrip {

	@Expose
	@SerializedName("trips")
	private List<DestinationTripContent> trips;

	@Expose
	@SerializedName("trips_count")
	private Integer tripsCount;

	public DestinationAttractionTrip() {
	}

	public List<DestinationTripContent> getTrips() {
		return trips;
	}

	public int getTripsCount() {
		return tripsCount == null ? 0 : tripsCount;
	}
}
