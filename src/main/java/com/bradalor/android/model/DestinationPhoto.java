/*
 * Holds a POI photo as Gson reads it and exposes it through GeneralMediaItemInterface. Likes and
 * comments always point at a Note, with noteId as their id, so their state belongs to the trip
 * note, not the photo. Counts and flags read a missing value as 0 or false, and the four setters
 * change them in place. All twelve fields are written to a Parcel and read back in one fixed
 * order.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A photo of a POI ("{type}/photos/{id}.json"), taken from a trip note. Shown in the photo wall
 * and paged in the media viewer; likes and comments go to the note, so a photo without a noteId
 * shows neither.
 */
public class DestinationPhoto implements GeneralMediaItemInterface {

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

	public DestinationPhoto() {
	}

	@Override
	public String getImageUrl() {
		return imageUrl;
	}

	public int getImageWidth() {
		// A missing size reads as 0, so a caller deriving an aspect ratio from width and height
		// has to handle zero.
		return imageWidth == null ? 0 : imageWidth;
	}

	public int getImageHeight() {
		return imageHeight == null ? 0 : imageHeight;
	}

	@Override
	public String getVideoUrl() {
		return videoUrl;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public Long getNoteId() {
		// Returned boxed, so a missing note id stays null, unlike getTripId, which turns null into
		// 0.
		return noteId;
	}

	@Override
	public long getTripId() {
		return tripId == null ? 0L : tripId;
	}

	@Override
	public String getTripName() {
		return tripName;
	}

	@Override
	public LikeableType getLikeableType() {
		// Always Note, whatever the photo: a like is recorded on the note the photo came from.
		return LikeableType.Note;
	}

	@Override
	public Long getLikeableId() {
		// Reads the same field as getNoteId and getCommentableId, so all three give the same id,
		// null included.
		return noteId;
	}

	@Override
	public Integer getLikesCount() {
		// The return type is Integer, but the value is never null: a missing count becomes 0.
		return likesCount == null ? 0 : likesCount;
	}

	@Override
	public void setLikesCount(Integer likesCount) {
		// Null is accepted here; the getter then reads it as 0.
		this.likesCount = likesCount;
	}

	@Override
	public Boolean getCurrentUserLike() {
		return currentUserLike == null ? false : currentUserLike;
	}

	@Override
	public void setCurrentUserLike(Boolean like) {
		// Null is accepted here; getCurrentUserLike then reads it as false.
		this.currentUserLike = like;
	}

	@Override
	public CommentableType getCommentableType() {
		return CommentableType.Note;
	}

	@Override
	public Long getCommentableId() {
		// Comments, like likes, go to the note, so this is noteId again.
		return noteId;
	}

	@Override
	public Integer getCommentsCount() {
		return commentsCount == null ? 0 : commentsCount;
	}

	@Override
	public void setCommentsCount(Integer commentsCount) {
		// Null is accepted here; getCommentsCount then reads it as 0.
		this.commentsCount = commentsCount;
	}

	@Override
	public Boolean getCurrentUserComment() {
		return currentUserComment == null ? false : currentUserComment;
	}

	@Override
	public void setCurrentUserComment(Boolean comment) {
		// Null is accepted here; getCurrentUserComment then reads it as false.
		this.currentUserComment = comment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match CREATOR's read order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(imageUrl);
		// Boxed numbers and flags go through writeSerializable, which takes null, while writeInt
		// would unbox and throw on a missing size.
		dest.writeSerializable(imageWidth);
		dest.writeSerializable(imageHeight);
		dest.writeString(videoUrl);
		dest.writeString(desc);
		dest.writeSerializable(noteId);
		dest.writeSerializable(tripId);
		dest.writeString(tripName);
		dest.writeSerializable(likesCount);
		dest.writeSerializable(currentUserLike);
		dest.writeSerializable(commentsCount);
		dest.writeSerializable(currentUserComment);
	}

	public static final Parcelable.Creator<DestinationPhoto> CREATOR = new Parcelable.Creator<DestinationPhoto>() {

		@Override
		public DestinationPhoto createFromParcel(Parcel in) {
			DestinationPhoto photo = new DestinationPhoto();
			photo.imageUrl = in.readString();
			photo.imageWidth = SerializableUtils.toInteger(in.readSerializable());
			photo.imageHeight = SerializableUtils.toInteger(in.readSerializable());
			photo.videoUrl = in.readString();
			photo.desc = in.readString();
			// Reads follow the write order exactly; for example, noteId is the sixth value written
			// and the sixth read, so moving one line on a single side shifts every later field.
			photo.noteId = SerializableUtils.toLong(in.readSerializable());
			photo.tripId = SerializableUtils.toLong(in.readSerializable());
			photo.tripName = in.readString();
			photo.likesCount = SerializableUtils.toInteger(in.readSerializable());
			photo.currentUserLike = SerializableUtils.toBoolean(in.readSerializable());
			photo.commentsCount = SerializableUtils.toInteger(in.readSerializable());
			photo.currentUserComment = SerializableUtils.toBoolean(in.readSerializable());
			return photo;
		}

		@Override
		public DestinationPhoto[] newArray(int size) {
			// Required by the Parcelable contract; every slot starts as null.
			return new DestinationPhoto[size];
		}
	};
}
