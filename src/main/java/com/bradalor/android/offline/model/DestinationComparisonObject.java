package com.bradalor.android.offline.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the answer to POST destinations/check.json: the server's view of a downloaded
 * destination. Keys follow Destination's.
 */
public class DestinationComparisonObject {

	@Expose
	@SerializedName("id")
	private long id;

	/**
	 * The server's content changed after the time the app sent for this destination.
	 */
	@Expose
	@SerializedName("expired")
	private boolean expired;

	@Expose
	@SerializedName("articles_count")
	private int articlescount;

	@Expose
	@SerializedName("plans_count")
	private int planscount;

	@Expose
	@SerializedName("poi_count")
	private int poicount;

	public long getId() {
		return id;
	}

	public boolean isExpired() {
		return expired;
	}

	public int getArticlescount() {
		return articlescount;
	}

	public int getPlanscount() {
		return planscount;
	}

	public int getPoicount() {
		return poicount;
	}
}
