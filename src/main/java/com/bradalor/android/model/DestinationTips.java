package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The travel tips of a destination ("destinations/tips/{id}.json"), with its monthly weather.
 */
public class DestinationTips {

	@Expose
	@SerializedName("name_cn")
	private String nameCN;

	@Expose
	@SerializedName("tips")
	private ArrayList<DestinationTipItem> tips;

	/**
	 * One entry per month, in month order. Null when the destination has no weather data.
	 */
	@Expose
	@SerializedName("weather")
	private ArrayList<DestinationWeather> weather;

	public DestinationTips() {
	}

	public String getNameCN() {
		return nameCN;
	}

	public ArrayList<DestinationTipItem> getTips() {
		return tips;
	}

	public ArrayList<DestinationWeather> getWeather() {
		return weather;
	}
}
