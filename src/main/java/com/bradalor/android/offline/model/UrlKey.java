package com.bradalor.android.offline.model;

/**
 * Relative API paths of a destination's parts, written exactly as the online screens request them,
 * so that a response stored by a download has the cache key BradaLorClient looks up when the
 * screen opens.
 */
public class UrlKey {

	/**
	 * As DestinationPOIListFragment and DestinationAllPOIListFragment: "destinations/attractions/12.json?page=3".
	 */
	public static String getDestinationAllPOIUrlKey(long destinationId, int page) {
		return "destinations/attractions/" + destinationId + ".json?page=" + page;
	}

	/**
	 * As DestinationTipsActivity: "destinations/tips/12.json".
	 */
	public static String getDestinationTipsUrlKey(long destinationId) {
		return "destinations/tips/" + destinationId + ".json";
	}

	/**
	 * The plan list of a destination, "destinations/plans/12.json" (the same form as its guides,
	 * attractions and tips; BradaLorClient caches "destinations/plans/"). PlanListFragment must ask
	 * for this path.
	 */
	public static String getDestinationPlanListUrlKey(long destinationId) {
		return "destinations/plans/" + destinationId + ".json";
	}

	/**
	 * As PlanActivity: "plans/42.json".
	 */
	public static String getDestinationPlanDetailUrlKey(long planId) {
		return "plans/" + planId + ".json";
	}

	/**
	 * As POIDetailActivity: "attractions/7.json".
	 */
	public static String getDestinationDetailUrlKey(long poiId) {
		return "attractions/" + poiId + ".json";
	}
}
