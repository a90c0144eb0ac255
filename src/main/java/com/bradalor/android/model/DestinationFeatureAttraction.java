package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The attraction an article section refers to.
 */
public class DestinationFeatureAttraction {

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	/**
	 * A number in text form; callers parse it as a float.
	 */
	@Expose
	@SerializedName("user_score")
	private String userScore;

	public DestinationFeatureAttraction() {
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

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUserScore() {
		return userScore;
	}
}
