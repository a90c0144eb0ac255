package com.bradalor.android.model;

import android.text.Spanned;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One section of a DestinationArticle: optional title, text, image, and the attraction or trip
 * note it refers to.
 */
public class DestinationFeatureItem {

	/**
	 * The trip note a section's image was taken from. Not a model.Note: it only names the note and
	 * its trip so the trip can be opened at it.
	 */
	public static class FeatureNote {

		@Expose
		@SerializedName("id")
		private Long id;

		@Expose
		@SerializedName("trip_id")
		private Long tripId;

		@Expose
		@SerializedName("trip_name")
		private String tripName;

		@Expose
		@SerializedName("user_name")
		private String userName;

		public FeatureNote() {
		}

		/**
		 * A missing id reads as 0.
		 */
		public long getId() {
			return id == null ? 0 : id;
		}

		/**
		 * A missing id reads as 0.
		 */
		public long getTripId() {
			return tripId == null ? 0 : tripId;
		}

		public String getTripName() {
			return tripName;
		}

		public String getUserName() {
			return userName;
		}
	}

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("description")
	private String description;

	/**
	 * Maps user ids, as they appear after "@" in the description, to user names.
	 */
	@Expose
	@SerializedName("description_user_ids")
	private JsonObject descriptionUserIds;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("image_width")
	private Integer imageWidth;

	@Expose
	@SerializedName("image_height")
	private Integer imageHeight;

	@Expose
	@SerializedName("attraction")
	private DestinationFeatureAttraction attraction;

	@Expose
	@SerializedName("note")
	private FeatureNote note;

	/**
	 * The description rendered for display, set by the screen. Local only.
	 */
	private transient Spanned descSpanned;

	public DestinationFeatureItem() {
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public JsonObject getDescriptionUserIds() {
		return descriptionUserIds;
	}

	public Spanned getDescSpanned() {
		return descSpanned;
	}

	public void setDescSpanned(Spanned descSpanned) {
		this.descSpanned = descSpanned;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageWidth() {
		return imageWidth == null ? 0 : imageWidth;
	}

	public int getImageHeight() {
		return imageHeight == null ? 0 : imageHeight;
	}

	public DestinationFeatureAttraction getAttraction() {
		return attraction;
	}

	public FeatureNote getNote() {
		return note;
	}
}
