/*
 * Holds one article as Gson fills it from the @Expose fields under their JSON keys. Getters turn a
 * missing number or flag into 0 or false, while strings and the section list are returned as
 * parsed and may be null. The comment count and the favorite flag are the only fields with
 * setters, so only these two can change after parsing.
 */
package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A destination feature article ("articles/{id}.json"), made of sections.
 */
public class DestinationArticle {

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("name")
	private String name;

	@Expose
	@SerializedName("title")
	private String title;

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("updated_at")
	private Long updatedAt;

	@Expose
	@SerializedName("commentable")
	private Boolean commentable;

	@Expose
	@SerializedName("comments_count")
	private Integer commentsCount;

	@Expose
	@SerializedName("current_user_favorite")
	private Boolean currentUserFavorite;

	@Expose
	@SerializedName("article_sections")
	private ArrayList<DestinationFeatureItem> articleSections;

	public DestinationArticle() {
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

	public String getTitle() {
		return title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getUpdatedAt() {
		// A missing "updated_at" reads as 0, the same value a real zero would give.
		return updatedAt == null ? 0 : updatedAt;
	}

	/**
	 * Whether comments are open for this article; missing reads as false.
	 */
	public boolean getCommentable() {
		return commentable == null ? false : commentable;
	}

	public int getCommentsCount() {
		// A missing count reads as 0; once setCommentsCount has run, the set value is returned.
		return commentsCount == null ? 0 : commentsCount;
	}

	public void setCommentsCount(int commentsCount) {
		this.commentsCount = commentsCount;
	}

	public boolean getCurrentUserFavorite() {
		return currentUserFavorite == null ? false : currentUserFavorite;
	}

	public void setCurrentUserFavorite(boolean currentUserFavorite) {
		this.currentUserFavorite = currentUserFavorite;
	}

	public ArrayList<DestinationFeatureItem> getArticleSections() {
		// Returns the parsed list itself, not a copy, so changes made through it show up in this
		// article; null when the JSON has no "article_sections".
		return articleSections;
	}
}
