package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A comment on a trip, node, note, tip or article. JSON "id" is the server id in remoteId, as
 * in Trip.
 */
public class Comment {

	@Expose
	@SerializedName("id")
	private Long remoteId;

	@Expose
	@SerializedName("text")
	private String text;

	/**
	 * Whether the current user may delete this comment.
	 */
	@Expose
	@SerializedName("manage")
	private boolean manage;

	@Expose
	@SerializedName("user")
	private User user;

	/**
	 * Epoch seconds.
	 */
	@Expose
	@SerializedName("created_at")
	private Long createdAt;

	@Expose
	@SerializedName("commentable_id")
	private Long commentableId;

	/**
	 * The commentable type name as the server sends it ("Trip", "Node", "Note", "Tip",
	 * "Article"), kept as text.
	 */
	@Expose
	@SerializedName("commentable_type")
	private String commentableType;

	public Comment() {
	}

	public Long getRemoteId() {
		return remoteId;
	}

	public String getText() {
		return text;
	}

	public boolean getManage() {
		return manage;
	}

	/**
	 * The comment's author, named like Trip.getCurrentUser.
	 */
	public User getCurrentUser() {
		return user;
	}

	public Long getCreatedAt() {
		if (this.createdAt == null) {
			return 0L;
		} else {
			return this.createdAt;
		}
	}

	public Long getCommentableId() {
		return commentableId;
	}

	public String getCommentableType() {
		return commentableType;
	}
}
