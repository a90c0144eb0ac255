package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A topic in the featured tab: a titled picture that opens a list of trips (an album).
 */
public class SystemNotification {

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	/**
	 * The album to open. Kept as text because it goes into the "album_id" extra, read back with
	 * getStringExtra, and into the albums/%s.json path.
	 */
	@Expose
	@SerializedName("notification_id")
	private String notificationId;

	public SystemNotification() {
	}

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getNotificatioId() {
		return notificationId;
	}
}
