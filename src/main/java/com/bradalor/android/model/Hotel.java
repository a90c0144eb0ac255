package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A hotel from the hotel search, picked as the place of a trip node.
 */
public class Hotel {

	@Expose
	@SerializedName("id")
	private long id;

	@Expose
	@SerializedName("name_zh_cn")
	private String nameZhCn;

	@Expose
	@SerializedName("lat")
	private double lat;

	@Expose
	@SerializedName("lng")
	private double lng;

	public Hotel() {
	}

	public long getId() {
		return id;
	}

	public String getNameZhCn() {
		return nameZhCn;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
