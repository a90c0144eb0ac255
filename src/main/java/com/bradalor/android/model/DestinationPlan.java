/*
 * Holds one plan as Gson reads it. Getters map missing numbers and the favorite flag to 0 or
 * false, and return strings, the source trip and the day list as parsed, possibly null. The
 * favorite flag is the only field with a setter.
 */
package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A travel plan for a destination ("plans/{id}.json"), day by day.
 */
public class DestinationPlan {

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("description")
	private String description;

	@Expose
	@SerializedName("budget")
	private Integer budget;

	@Expose
	@SerializedName("tips")
	private String tips;

	/**
	 * The server's count, separate from planDays; getPlanDaysCount does not derive it from the
	 * list, so the two can differ.
	 */
	@Expose
	@SerializedName("plan_days_count")
	private Integer planDaysCount;

	@Expose
	@SerializedName("plan_nodes_count")
	private Integer planNodesCount;

	@Expose
	@SerializedName("current_user_favorite")
	private Boolean currentUserFavorite;

	/**
	 * The trip the plan was made from, if any.
	 */
	@Expose
	@SerializedName("trip")
	private DestinationTripTagTrip trip;

	@Expose
	@SerializedName("plan_days")
	private List<DestinationPlanDays> planDays;

	public DestinationPlan() {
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
	 * The cover image. The name's spelling is the one callers use.
	 */
	public String getImage_url() {
		return imageUrl;
	}

	public String getDescription() {
		return description;
	}

	public int getBudget() {
		// A missing budget reads as 0, the same value a zero budget would give.
		return budget == null ? 0 : budget;
	}

	public String getTips() {
		return tips;
	}

	public int getPlanDaysCount() {
		// A missing count reads as 0, even when planDays has entries.
		return planDaysCount == null ? 0 : planDaysCount;
	}

	public int getPlanNodesCount() {
		return planNodesCount == null ? 0 : planNodesCount;
	}

	public boolean getCurrentUserFavorite() {
		return currentUserFavorite == null ? false : currentUserFavorite;
	}

	public void setCurrentUserFavorite(boolean currentUserFavorite) {
		this.currentUserFavorite = currentUserFavorite;
	}

	public DestinationTripTagTrip getTrip() {
		// Null when the JSON has no "trip".
		return trip;
	}

	public List<DestinationPlanDays> getPlanDays() {
		// Returns the parsed list itself, not a copy, in the order the JSON gives the days.
		return planDays;
	}
}
