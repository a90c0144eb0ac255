/*
 * Represents a liked photo note from a server list and offers it to the media viewer through
 * GeneralMediaItemInterface. Its single id does every job: it is the note id, the likeable id and
 * the commentable id, and it alone decides equality. There is no video, and getImageUrl returns
 * photoUrl. The like and comment counters are boxed, read as 0 or false when missing, and survive
 * parceling as null.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A photo note the user liked. id is the note's server id, so likes and comments go to that
 * note.
 */
public class LikedPicture implements GeneralMediaItemInterface {

	/**
	 * Reads in writeToParcel's order, which differs from GeneralMediaItem's: id, desc, photoUrl,
	 * the two like values, the two comment values, then tripId and tripName.
	 */
	public static final Parcelable.Creator<LikedPicture> CREATOR = new Parcelable.Creator<LikedPicture>() {

		@Override
		public LikedPicture createFromParcel(Parcel source) {
			LikedPicture p = new LikedPicture();
			p.id = SerializableUtils.toLong(source.readSerializable());
			p.desc = source.readString();
			p.photoUrl = source.readString();
			p.likesCount = SerializableUtils.toInteger(source.readSerializable());
			p.currentUserLike = SerializableUtils.toBoolean(source.readSerializable());
			p.commentsCount = SerializableUtils.toInteger(source.readSerializable());
			p.currentUserComment = SerializableUtils.toBoolean(source.readSerializable());
			p.tripId = SerializableUtils.toLong(source.readSerializable());
			p.tripName = source.readString();
			return p;
		}

		@Override
		public LikedPicture[] newArray(int size) {
			return new LikedPicture[size];
		}
	};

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

	@Expose
	@SerializedName("trip_id")
	private Long tripId;

	@Expose
	@SerializedName("trip_name")
	private String tripName;

	public LikedPicture() {
	}

	/**
	 * The raw id, null when missing; unlike getTripId it is not mapped to 0.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	@Override
	public String getImageUrl() {
		// The viewer asks for getImageUrl, so this returns photoUrl, and setPhotoUrl changes both.
		return photoUrl;
	}

	/**
	 * Liked pictures are photos only.
	 */
	@Override
	public String getVideoUrl() {
		return null;
	}

	@Override
	public long getTripId() {
		return tripId == null ? 0L : tripId;
	}

	public void setTripId(Long tripId) {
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
	public Long getNoteId() {
		// Note id, likeable id and commentable id all return the same id field, so setId moves
		// likes, comments and equality together.
		return id;
	}

	@Override
	public LikeableType getLikeableType() {
		return LikeableType.Note;
	}

	@Override
	public Long getLikeableId() {
		return id;
	}

	@Override
	public Integer getLikesCount() {
		// A missing count reads 0, so this getter never returns null even though its type is
		// Integer.
		return likesCount == null ? 0 : likesCount;
	}

	@Override
	public void setLikesCount(Integer likesCount) {
		this.likesCount = likesCount;
	}

	@Override
	public Boolean getCurrentUserLike() {
		return currentUserLike == null ? false : currentUserLike;
	}

	@Override
	public void setCurrentUserLike(Boolean like) {
		this.currentUserLike = like;
	}

	@Override
	public CommentableType getCommentableType() {
		return CommentableType.Note;
	}

	@Override
	public Long getCommentableId() {
		return id;
	}

	@Override
	public Integer getCommentsCount() {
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

	/**
	 * Equal when both ids are set and match, so a copy built from a like broadcast finds the
	 * picture in a list. A missing id matches nothing but the object itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof LikedPicture)) {
			return false;
		}
		// Compared by id only; desc, counters and trip fields play no part, so a picture whose
		// counters changed still equals its older copy.
		return id != null && id.equals(((LikedPicture) o).id);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hash codes, and a null id hashes to 0.
		return id == null ? 0 : id.hashCode();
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
		dest.writeSerializable(id);
		dest.writeString(desc);
		dest.writeString(photoUrl);
		dest.writeSerializable(likesCount);
		dest.writeSerializable(currentUserLike);
		dest.writeSerializable(commentsCount);
		dest.writeSerializable(currentUserComment);
		// tripId is written near the end, after the comment values; moving it means moving the
		// matching read in CREATOR too.
		dest.writeSerializable(tripId);
		dest.writeString(tripName);
	}
}
