/*
 * Holds one month of a destination's weather as parsed by Gson, with a missing rain count or
 * temperature read as 0.
 */
package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One month's weather of a destination.
 */
public class DestinationWeather {

	@Expose
	@SerializedName("rain_days")
	private Integer rainDays;

	@Expose
	@SerializedName("min_temperature")
	private Integer minTemperature;

	@Expose
	@SerializedName("max_temperature")
	private Integer maxTemperature;

	public DestinationWeather() {
	}

	public int getRainDays() {
		return rainDays == null ? 0 : rainDays;
	}

	/**
	 * A missing value cannot be told apart from a real reading of 0 degrees.
	 */
	public int getMinTemperature() {
		return minTemperature == null ? 0 : minTemperature;
	}

	public int getMaxTemperature() {
		return maxTemperature == null ? 0 : maxTemperature;
	}
}
