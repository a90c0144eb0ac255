package com.bradalor.android.offline.model;

import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.Trip;

/**
 * One offline download (a row of the download table): a destination's pocket-book or a trip, with
 * the object itself kept as JSON in download_info.
 * <p>
 * States: -1 none, 0 pending, 1 running, 2 paused or stale, 3 failed, 4 done.
 */
public class DownloadTask {

	public static final String TYPE_DESTINATION = "destination";

	public static final String TYPE_TRIP = "trip";

	/**
	 * The destination id or the trip's remote id.
	 */
	private long downloadID;

	private String taskName;

	/**
	 * Gson JSON of the Destination or Trip.
	 */
	private String download_info;

	/**
	 * "destination" or "trip".
	 */
	private String downloadType;

	private int articleCount;

	private int planCount;

	/**
	 * The destination's POI count.
	 */
	private int destinationCount;

	private boolean forceExpired;

	private int state;

	/**
	 * Seconds; when the download was added, then when it last completed. Sent in the update check.
	 */
	private long update_time;

	public DownloadTask() {
	}

	public DownloadTask(long downloadID, String json, String type) {
		this.downloadID = downloadID;
		this.download_info = json;
		this.downloadType = type;
		this.update_time = System.currentTimeMillis() / 1000;
	}

	public long getDownloadID() {
		return downloadID;
	}

	public void setDownloadID(long downloadID) {
		this.downloadID = downloadID;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getDownload_info() {
		return download_info;
	}

	public void setDownload_info(String download_info) {
		this.download_info = download_info;
	}

	public String getDownloadType() {
		return downloadType;
	}

	public void setDownloadType(String downloadType) {
		this.downloadType = downloadType;
	}

	public int getArticleCount() {
		return articleCount;
	}

	public void setArticleCount(int articleCount) {
		this.articleCount = articleCount;
	}

	public int getPlanCount() {
		return planCount;
	}

	public void setPlanCount(int planCount) {
		this.planCount = planCount;
	}

	public int getDestinationCount() {
		return destinationCount;
	}

	public void setDestinationCount(int destinationCount) {
		this.destinationCount = destinationCount;
	}

	public boolean isForceExpired() {
		return forceExpired;
	}

	public boolean getForceExpired() {
		return forceExpired;
	}

	public void setForceExpired(boolean forceExpired) {
		this.forceExpired = forceExpired;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public boolean isTripObject() {
		return TYPE_TRIP.equalsIgnoreCase(downloadType);
	}

	/**
	 * A new Destination parsed from download_info, or null for a trip or unreadable JSON.
	 */
	public Destination getDestinationObject() {
		if (isTripObject() || download_info == null) {
			return null;
		}
		try {
			return GsonHelper.getGsonInstance().fromJson(download_info, Destination.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A new Trip parsed from download_info, or null for a destination or unreadable JSON.
	 */
	public Trip getTripObject() {
		if (!isTripObject() || download_info == null) {
			return null;
		}
		try {
			return GsonHelper.getGsonInstance().fromJson(download_info, Trip.class);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The number of detail requests a destination download makes (one per article, plan and POI),
	 * the denominator of its progress. 0 for a trip, whose progress counts images.
	 */
	public int getDownloadCount() {
		if (isTripObject()) {
			return 0;
		}
		return articleCount + planCount + destinationCount;
	}

	/**
	 * One JSON member, "id":update_time, e.g. "12":1400000000. The update check joins the tasks with
	 * commas inside braces into an object.
	 */
	@Override
	public String toString() {
		return "\"" + downloadID + "\":" + update_time;
	}
}
