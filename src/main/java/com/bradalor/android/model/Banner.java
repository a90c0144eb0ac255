package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An advert in the featured list. All fields are text, numbers included: position is "1" to
 * "4", and content is an article, plan or trip id, or a URL, depending on advertType.
 */
public class Banner {

	@Expose
	@SerializedName("position")
	private String position;

	@Expose
	@SerializedName("advert_type")
	private String advertType;

	@Expose
	@SerializedName("content")
	private String content;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	public Banner() {
	}

	public String getPosition() {
		return position;
	}

	public String getAdvertType() {
		return advertType;
	}

	public String getContent() {
		return content;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
