package com.bradalor.android.offline.model;

/**
 * One row of the image table: an image file (by its generated name) that belongs to a download.
 * Deleting the download deletes these files; clearing the cache keeps them.
 */
public class ImageTask {

	private long ownerId;

	private String imageKey;

	public ImageTask(long ownerId, String imageKey) {
		this.ownerId = ownerId;
		this.imageKey = imageKey;
	}

	/**
	 * The download task id.
	 */
	public long getOwnerId() {
		return ownerId;
	}

	/**
	 * The file name in the image cache folder.
	 */
	public String getImageKey() {
		return imageKey;
	}
}
