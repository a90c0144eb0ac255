/*
 * Holds one trip note shown under a destination tag and serves it to comment code through
 * Commentable, where the note's id is both its key and the target of comments. The comment counter
 * and flag have setters so they can be updated in place. The whole note travels in a parcel with
 * its boxed fields kept nullable.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A note (text, photo or video) of a trip shown under a destination tag. Comments go to the trip
 * note with this id. Parcelable as part of a parceled DestinationTripContent.
 */
public class DestinationTripTagNote implements Commentable, Parcelable {

	@Expose
	@SerializedName("id")
	private Long id;

	@Expose
	@SerializedName("desc")
	private String desc;

	@Expose
	@SerializedName("photo_url")
	private String photoUrl;

	@Expose
	@SerializedName("video_url")
	private String videoUrl;

	@Expose
	@SerializedName("width")
	private Integer width;

	@Expose
	@SerializedName("height")
	private Integer height;

	@Expose
	@SerializedName("comments_count")
	private Integer commentsCount;

	@Expose
	@SerializedName("current_user_comment")
	private Boolean currentUserComment;

	public DestinationTripTagNote() {
	}

	/**
	 * The note's server id; missing reads as 0.
	 */
	public long getId() {
		return id == null ? 0 : id;
	}

	public String getDesc() {
		return desc;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * A missing size reads as 0; for example a note parsed without a height gives getHeight() == 0
	 * rather than an exception from unboxing null.
	 */
	public int getWidth() {
		return width == null ? 0 : width;
	}

	public int getHeight() {
		return height == null ? 0 : height;
	}

	@Override
	public CommentableType getCommentableType() {
		return CommentableType.Note;
	}

	/**
	 * Null while the note has no id.
	 */
	@Override
	public Long getCommentableId() {
		return id;
	}

	@Override
	public Integer getCommentsCount() {
		// The interface returns Integer, but this getter never returns null: a missing count comes
		// back as 0.
		return commentsCount == null ? 0 : commentsCount;
	}

	@Override
	public void setCommentsCount(Integer commentsCount) {
		// Passing null is allowed; the getter then reads 0 again and the parcel keeps null.
		this.commentsCount = commentsCount;
	}

	@Override
	public Boolean getCurrentUserComment() {
		return currentUserComment == null ? false : currentUserComment;
	}

	@Override
	public void setCurrentUserComment(Boolean comment) {
		this.currentUserComment = comment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Each boxed field goes through writeSerializable so null round-trips; CREATOR reads them
		// back in exactly this order: id, desc, photoUrl, videoUrl, width, height, commentsCount,
		// currentUserComment.
		dest.writeSerializable(id);
		dest.writeString(desc);
		dest.writeString(photoUrl);
		dest.writeString(videoUrl);
		dest.writeSerializable(width);
		dest.writeSerializable(height);
		dest.writeSerializable(commentsCount);
		dest.writeSerializable(currentUserComment);
	}

	public static final Parcelable.Creator<DestinationTripTagNote> CREATOR = new Parcelable.Creator<DestinationTripTagNote>() {

		@Override
		public DestinationTripTagNote createFromParcel(Parcel in) {
			DestinationTripTagNote note = new DestinationTripTagNote();
			// Each read pairs with the write at the same place in writeToParcel; swapping two
			// reads of the same kind would not fail but would shift values silently.
			note.id = SerializableUtils.toLong(in.readSerializable());
			note.desc = in.readString();
			note.photoUrl = in.readString();
			note.videoUrl = in.readString();
			note.width = SerializableUtils.toInteger(in.readSerializable());
			note.height = SerializableUtils.toInteger(in.readSerializable());
			note.commentsCount = SerializableUtils.toInteger(in.readSerializable());
			note.currentUserComment = SerializableUtils.toBoolean(in.readSerializable());
			return note;
		}

		@Override
		public DestinationTripTagNote[] newArray(int size) {
			return new DestinationTripTagNote[size];
		}
	};
}
