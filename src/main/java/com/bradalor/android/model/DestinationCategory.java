package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of the destination index: a category key and its destinations.
 */
public class DestinationCategory {

	@Expose
	@SerializedName("category")
	private String category;

	@Expose
	@SerializedName("destinations")
	private List<Destination> destinations;

	public DestinationCategory() {
	}

	public String getCategory() {
		return category;
	}

	public List<Destination> getDestinations() {
		return destinations;
	}
}
