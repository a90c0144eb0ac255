/*
 * Builds one media viewer page by hand through setters and hands it to the viewer as a Parcelable.
 * Likes and comments both point at the note: noteId is returned as the note id, the likeable id
 * and the commentable id, so setting it is what ties the page to server counters. Counters and
 * flags are kept boxed, read as 0 or false when unset, and survive parceling as null.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A media viewer page built by hand, either from a trip note or from a bare image URL. Likes and
 * comments go to the note, so an item without a noteId shows neither.
 */
public class GeneralMediaItem implements GeneralMediaItemInterface {

	/**
	 * CREATOR sits above the fields but must read in the order writeToParcel writes: image, video,
	 * desc, noteId, tripId, tripName, likes, like flag, comments, comment flag.
	 */
	public static final Parcelable.Creator<GeneralMediaItem> CREATOR = new Parcelable.Creator<GeneralMediaItem>() {

		@Override
		public GeneralMediaItem createFromParcel(Parcel source) {
			GeneralMediaItem item = new GeneralMediaItem();
			item.imageUrl = source.readString();
			item.videoUrl = source.readString();
			item.desc = source.readString();
			item.noteId = SerializableUtils.toLong(source.readSerializable());
			item.tripId = SerializableUtils.toLong(source.readSerializable());
			item.tripName = source.readString();
			item.likesCount = SerializableUtils.toInteger(source.readSerializable());
			item.currentUserLike = SerializableUtils.toBoolean(source.readSerializable());
			item.commentsCount = SerializableUtils.toInteger(source.readSerializable());
			item.currentUserComment = SerializableUtils.toBoolean(source.readSerializable());
			return item;
		}

		@Override
		public GeneralMediaItem[] newArray(int size) {
			return new GeneralMediaItem[size];
		}
	};

	@Expose
	@SerializedName("image_url")
	private String imageUrl;

	@Expose
	@SerializedName("video_url")
	private String videoUrl;

	@Expose
	@SerializedName("desc")
	private String desc;

	@Expose
	@SerializedName("note_id")
	private Long noteId;

	@Expose
	@SerializedName("trip_id")
	private Long tripId;

	@Expose
	@SerializedName("trip_name")
	private String tripName;

	@Expose
	@SerializedName("likes_count")
	private Integer likesCount;

	@Expose
	@SerializedName("current_user_like")
	private Boolean currentUserLike;

	@Expose
	@SerializedName("comments_count")
	private Integer commentsCount;

	@Expose
	@SerializedName("current_user_comment")
	private Boolean currentUserComment;

	public GeneralMediaItem() {
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public Long getNoteId() {
		return noteId;
	}

	public void setNoteId(Long noteId) {
		this.noteId = noteId;
	}

	@Override
	public long getTripId() {
		// The interface promises 0 when there is no trip, so a null tripId is mapped here.
		return tripId == null ? 0L : tripId;
	}

	public void setTripId(Long tripId) {
		// Setting null clears the trip; getTripId then reads 0 and the parcel carries null.
		this.tripId = tripId;
	}

	@Override
	public String getTripName() {
		return tripName;
	}

	public void setTripName(String tripName) {
		this.tripName = tripName;
	}

	@Override
	public LikeableType getLikeableType() {
		return LikeableType.Note;
	}

	@Override
	public Long getLikeableId() {
		// Same noteId as the commentable id, so one note receives both the likes and the comments
		// of this page.
		return noteId;
	}

	@Override
	public Integer getLikesCount() {
		return likesCount == null ? 0 : likesCount;
	}

	@Override
	public void setLikesCount(Integer likesCount) {
		// Null is accepted and reads back as 0; for example setLikesCount(null) followed by
		// getLikesCount() gives 0.
		this.likesCount = likesCount;
	}

	@Override
	public Boolean getCurrentUserLike() {
		return currentUserLike == null ? false : currentUserLike;
	}

	@Override
	public void setCurrentUserLike(Boolean like) {
		// A null like flag reads back as false.
		this.currentUserLike = like;
	}

	@Override
	public CommentableType getCommentableType() {
		return CommentableType.Note;
	}

	@Override
	public Long getCommentableId() {
		return noteId;
	}

	@Override
	public Integer getCommentsCount() {
		// As with likes, a missing comment count reads 0 and this getter never returns null.
		return commentsCount == null ? 0 : commentsCount;
	}

	@Override
	public void setCommentsCount(Integer commentsCount) {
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

	/**
	 * Field order here is the one CREATOR reads. Boxed fields go through writeSerializable so
	 * null survives.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		dest.writeString(videoUrl);
		dest.writeString(desc);
		// noteId and tripId go as Serializables rather than longs, because a primitive long cannot
		// carry the null that means no note or no trip.
		dest.writeSerializable(noteId);
		dest.writeSerializable(tripId);
		dest.writeString(tripName);
		dest.writeSerializable(likesCount);
		dest.writeSerializable(currentUserLike);
		dest.writeSerializable(commentsCount);
		dest.writeSerializable(currentUserComment);
	}
}
