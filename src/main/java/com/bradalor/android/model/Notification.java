package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the notifications list. notifyType names the kind ("TripComment", "TripLike",
 * "TripFavorite", "Friend", "FriendTrip", "trip", "UserEntry", "AttractionContent",
 * "ArticleSection", "TipsFeedback"), and only the payload of that kind is set.
 */
public class Notification {

	@Expose
	@SerializedName("notify_type")
	private String notifyType;

	/**
	 * Epoch seconds.
	 */
	@Expose
	@SerializedName("created_at")
	private long createdAt;

	@Expose
	@SerializedName("trip_comment")
	private TripNotification tripComment;

	@Expose
	@SerializedName("trip_like")
	private TripNotification tripLike;

	@Expose
	@SerializedName("trip_favorite")
	private TripNotification tripFavorite;

	@Expose
	@SerializedName("friend_trip")
	private TripNotification friendTrip;

	@Expose
	@SerializedName("trip")
	private TripNotification trip;

	@Expose
	@SerializedName("friend")
	private NotificationItem friend;

	@Expose
	@SerializedName("user_entry")
	private AttractionNotification userEntry;

	@Expose
	@SerializedName("attraction_content")
	private AttractionNotification attractionContent;

	/**
	 * Declared as ImageNotification so the list can show the section's picture.
	 */
	@Expose
	@SerializedName("article_section")
	private ImageNotification articleSection;

	@Expose
	@SerializedName("tips_feedback")
	private NotificationItem tipsFeedback;

	public Notification() {
	}

	public String getNotifyType() {
		return notifyType;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public TripNotification getTripComment() {
		return tripComment;
	}

	public TripNotification getTripLike() {
		return tripLike;
	}

	public TripNotification getTripFavorite() {
		return tripFavorite;
	}

	public TripNotification getFriendTrip() {
		return friendTrip;
	}

	public TripNotification getTrip() {
		return trip;
	}

	public NotificationItem getFriend() {
		return friend;
	}

	public AttractionNotification getUserEntry() {
		return userEntry;
	}

	public AttractionNotification getAttractionContent() {
		return attractionContent;
	}

	public ImageNotification getArticleSection() {
		return articleSection;
	}

	public NotificationItem getTipsFeedback() {
		return tipsFeedback;
	}

	/**
	 * Who did what, and to which object.
	 */
	public static class NotificationItem {

		@Expose
		@SerializedName("user")
		private User user;

		@Expose
		@SerializedName("text")
		private String text;

		/**
		 * 0 when the server names no object.
		 */
		@Expose
		@SerializedName("notify_object_id")
		private long notifyObjectId;

		/**
		 * "Trip", "Node", "Note", "Tip", "Article", "DestinationTip", "Attraction" and so on.
		 */
		@Expose
		@SerializedName("notify_object_type")
		private String notifyObjectType;

		public NotificationItem() {
		}

		public User getUser() {
			return user;
		}

		public String getText() {
			return text;
		}

		public long getNotifyObjectId() {
			return notifyObjectId;
		}

		public String getNotifyObjectType() {
			return notifyObjectType;
		}
	}

	/**
	 * A payload about a trip or something in it. At most one of note and node is set.
	 */
	public static class TripNotification extends NotificationItem {

		/**
		 * For a trip comment this is the comment's id, used to reply to or delete it.
		 */
		@Expose
		@SerializedName("id")
		private long id;

		@Expose
		@SerializedName("trip_id")
		private long tripId;

		@Expose
		@SerializedName("trip_name")
		private String tripName;

		@Expose
		@SerializedName("trip_front_cover_photo_url")
		private String tripFrontCoverPhotoUrl;

		/**
		 * Whether the current user may delete the comment.
		 */
		@Expose
		@SerializedName("manage")
		private boolean manage;

		@Expose
		@SerializedName("note")
		private NoteItem note;

		@Expose
		@SerializedName("node")
		private NodeItem node;

		@Expose
		@SerializedName("article")
		private ArticleItem article;

		public TripNotification() {
		}

		public long getId() {
			return id;
		}

		public long getTripId() {
			return tripId;
		}

		public String getTripName() {
			return tripName;
		}

		public String getTripFrontCoverPhotoUrl() {
			return tripFrontCoverPhotoUrl;
		}

		public boolean isManage() {
			return manage;
		}

		public NoteItem getNote() {
			return note;
		}

		public NodeItem getNode() {
			return node;
		}

		public ArticleItem getArticle() {
			return article;
		}
	}

	public static class AttractionNotification extends NotificationItem {

		@Expose
		@SerializedName("attraction_name")
		private String attractionName;

		public AttractionNotification() {
		}

		public String getAttractionName() {
			return attractionName;
		}
	}

	/**
	 * A payload shown with a picture.
	 */
	public static class ImageNotification extends NotificationItem {

		@Expose
		@SerializedName("image_url")
		private String imageUrl;

		public ImageNotification() {
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}

	public static class NoteItem {

		@Expose
		@SerializedName("photo_url")
		private String photoUrl;

		@Expose
		@SerializedName("video_url")
		private String videoUrl;

		@Expose
		@SerializedName("description")
		private String description;

		public NoteItem() {
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public String getDescription() {
			return description;
		}
	}

	public static class NodeItem {

		@Expose
		@SerializedName("entry_name")
		private String entryName;

		@Expose
		@SerializedName("entry_type")
		private String entryType;

		@Expose
		@SerializedName("attraction_type")
		private String attractionType;

		public NodeItem() {
		}

		public String getEntryName() {
			return entryName;
		}

		public String getEntryType() {
			return entryType;
		}

		public String getAttractionType() {
			return attractionType;
		}
	}

	/**
	 * The article a comment was left on.
	 */
	public static class ArticleItem {

		@Expose
		@SerializedName("image_url")
		private String imageUrl;

		public ArticleItem() {
		}

		public String getImageUrl() {
			return imageUrl;
		}
	}
}
