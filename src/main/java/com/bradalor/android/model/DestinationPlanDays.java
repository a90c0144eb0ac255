package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One day of a DestinationPlan: an optional memo and the day's places in order.
 */
public class DestinationPlanDays {

	@Expose
	@SerializedName("memo")
	private String memo;

	@Expose
	@SerializedName("plan_nodes")
	private List<DestinationPlanNote> planNodes;

	public DestinationPlanDays() {
	}

	public String getMemo() {
		return memo;
	}

	public List<DestinationPlanNote> getPlanNodes() {
		return planNodes;
	}
}
