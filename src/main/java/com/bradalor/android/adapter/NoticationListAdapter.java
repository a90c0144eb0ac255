/*
 * Turns a list of Notification records into comment-style list rows, reusing row views through a
 * per-row ViewHolder. getView picks the sub-notification that matches the record's notify type and
 * fills in avatar, name, text and relative time. It then shows one preview (media note, text note,
 * node, tips, trip cover or article image) and hides the rest. The optional delete, avatar and
 * preview listeners are read when each row is bound, so they should be set before the list binds
 * rows. One PrettyTime formatter and one round avatar displayer are shared by all rows.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.youji.YouJiDraggableNoteView;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.model.Notification;
import com.bradalor.android.model.Notification.ImageNotification;
import com.bradalor.android.model.Notification.NodeItem;
import com.bradalor.android.model.Notification.NoteItem;
import com.bradalor.android.model.Notification.NotificationItem;
import com.bradalor.android.model.Notification.TripNotification;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class NoticationListAdapter extends AbstractListAdapter<Notification> {

	/**
	 * Shared by every row; turns each record's creation time into text relative to now.
	 */
	PrettyTime pt = new PrettyTime();
	/**
	 * Built once in the constructor and passed to every avatar load, so avatars are drawn round at
	 * the extra-small avatar size.
	 */
	BitmapDisplayer mDisplayer;
	/**
	 * Read at bind time; a row gets a delete click handler only if this is non-null when that row
	 * is bound.
	 */
	OnDeleteCommentListener deleteCommentListener;
	/**
	 * Read at bind time like the delete listener; receives the User of the bound sub-notification.
	 */
	OnAvatarClickListener onAvatarClickListener;

	public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
		this.onAvatarClickListener = onAvatarClickListener;
	}

	public interface OnAvatarClickListener {
		public void onAvatarClick(User user);
	}

	public void setOnDeleteCommentListener(OnDeleteCommentListener deleteCommentListener) {
		this.deleteCommentListener = deleteCommentListener;
	}

	public interface OnDeleteCommentListener {
		public void onDeleteComment(Notification notification);
	}

	public interface OnCommentPreviewClickListener {
		public void onCommentPreviewClick(Notification notification);
	}

	/**
	 * Also called by the constructor, so the listener given there can later be replaced.
	 */
	public void setOnNotificationPreviewClickListener(OnCommentPreviewClickListener mOnCommentPreviewClickListener) {
		this.mOnCommentPreviewClickListener = mOnCommentPreviewClickListener;
	}

	OnCommentPreviewClickListener mOnCommentPreviewClickListener;

	/**
	 * Reads mContext right after super(...), so the superclass constructor must already have set
	 * it.
	 */
	public NoticationListAdapter(Context context, List<Notification> list, OnCommentPreviewClickListener onN) {
		super(context, list);
		setOnNotificationPreviewClickListener(onN);
		mDisplayer = new AvatarRoundDisplayer(mContext, mContext.getResources().getDimensionPixelSize(
				R.dimen.default_avatar_size_extra_small));
	}

	/**
	 * Binds one row: inflates or reuses the view, fills the header from the matching
	 * sub-notification, then picks a single preview area and wires its click.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new row is inflated with a null parent; all child lookups happen once here and are
		// cached in the holder stored as the view's tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trip_read_comment_list_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.comment_item_avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.comment_content_item_user);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_content_item_time);
			holder.delete = (TextView) convertView.findViewById(R.id.comment_content_item_delete);

			holder.descriptionView = (YouJiDraggableNoteView) convertView
					.findViewById(R.id.comment_item_description);
			holder.photoView = (ImageView) convertView.findViewById(R.id.comment_item_photo);
			
			holder.nodeLayout = (LinearLayout) convertView.findViewById(R.id.comment_item_node_layout);
			holder.nodeIcon = (ImageView) convertView.findViewById(R.id.comment_item_node_type_icon);
			holder.nodeName = (TextView) convertView.findViewById(R.id.comment_item_node_name);
			holder.infoLayout = (FrameLayout) convertView.findViewById(R.id.comment_item_info);
			holder.photoLayout = convertView.findViewById(R.id.comment_item_photo_layout);
			holder.videoSymbol = convertView.findViewById(R.id.comment_item_video_symbol);

			// The note text style, two-line limit and end ellipsis are set once per inflated row,
			// because the holder keeps them for every later bind.
			holder.descriptionView.getContentView().setTextAppearance(mContext, R.style.TextStyle7);
			holder.descriptionView.getContentView().setEllipsize(null);
			holder.descriptionView.getContentView().setMaxLines(2);
			holder.descriptionView.getContentView().setEllipsize(TruncateAt.END);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only managed trip comments show delete. INVISIBLE rather than GONE keeps the button's
		// space, so rows line up whether or not they have it.
		final Notification item = getItem(position);
		if (item.getTripComment() != null && item.getTripComment().isManage()) {
			holder.delete.setVisibility(View.VISIBLE);
			if (deleteCommentListener != null) {
				holder.delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The callback captures the final item, so a click reports the
						// notification that was bound, even after the row is recycled.
						deleteCommentListener.onDeleteComment(item);
					}
				});
			}
		} else {
			holder.delete.setVisibility(View.INVISIBLE);
		}
		// getNotifyType() is trimmed before each comparison, so it must not be null; for example "
		// triplike " still selects getTripLike().
		NotificationItem notification = null;
		// Types match case-insensitively after trimming. An unrecognised type leaves notification
		// null, which clears the row instead of binding it.
		if ("TripComment".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getTripComment();
		} else if ("TripLike".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getTripLike();
		} else if ("TripFavorite".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getTripFavorite();
		} else if ("Friend".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getFriend();
		} else if ("FriendTrip".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getFriendTrip();
		}else if ("trip".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getTrip();
		}else if ("UserEntry".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getUserEntry();
		}else if ("AttractionContent".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getAttractionContent();
		}else if ("ArticleSection".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getArticleSection();
		}else if ("TipsFeedback".equalsIgnoreCase(item.getNotifyType().trim())) {
			notification = item.getTipsFeedback();
		}

		if (notification != null) {
			final NotificationItem comment = notification;
			// Loads the avatar through the round displayer, with the default thumbnail as
			// placeholder.
			ImageLoaderUtils.displayPic(comment.getUser().getImage(), holder.avatar, true, true,
					R.drawable.thumbnail_a_default, mDisplayer, false);
			
			final User user = comment.getUser();
			if (onAvatarClickListener != null) {
				holder.avatar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onAvatarClickListener.onAvatarClick(user);
					}
				});
			}
			
			holder.userName.setText(comment.getUser().getName());
			holder.content.setText(comment.getText());
			// createdAt is in seconds. Multiplying by 1000L does the sum in long arithmetic, so
			// 1,500,000,000 becomes 1,500,000,000,000 ms.
			holder.time.setText(pt.format(new Date(item.getCreatedAt() * 1000L)));
			
			// Stays null when no preview is shown; the preview click handler is then not attached.
			View previewClickView = null;
			// Trip previews are chosen in this order: note, node, a Tip object type, trip cover,
			// article image. If none applies, the info area is hidden.
			if (comment instanceof TripNotification) {
				// trip comment
				TripNotification tripNotification = (TripNotification) comment;
				NoteItem note = tripNotification.getNote();
				NodeItem nodeItem = tripNotification.getNode();
				holder.infoLayout.setVisibility(View.VISIBLE);
				
				// Reset first because the row may be recycled; only the media-note branch can turn
				// the symbol back on.
				holder.videoSymbol.setVisibility(View.GONE);
				if (note != null) {
					// note
					if (note.getPhotoUrl() != null || note.getVideoUrl() != null) {
						// photo
						final ImageView img = holder.photoView;
						String url = null;
						if (note.getPhotoUrl() != null) {
							url = note.getPhotoUrl()+"-thumb";
						} else {
							url = note.getVideoUrl()+"?vframe/jpg/offset/0/w/100/h/100/rotate/auto";
						}
						// The image scales CENTER_INSIDE while loading and switches to CENTER_CROP
						// only when a bitmap arrives. On failure or cancel it keeps CENTER_INSIDE.
						// The cover, article and image branches repeat this pattern.
						ImageLoaderUtils.displayPic(url, img, true, true, R.drawable.small_logo,
								true, Config.RGB_565, null, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(String imageUri, View view) {
										img.setScaleType(ScaleType.CENTER_INSIDE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										if (loadedImage != null) {
											img.setScaleType(ScaleType.CENTER_CROP);
										}
									}

									@Override
									public void onLoadingCancelled(String imageUri, View view) {

									}
								}, false);
						holder.photoLayout.setVisibility(View.VISIBLE);
						holder.nodeLayout.setVisibility(View.GONE);
						holder.descriptionView.setVisibility(View.GONE);
						// Shown over the thumbnail only when the note has a video URL, including
						// when a photo URL is also present.
						holder.videoSymbol.setVisibility(note.getVideoUrl() == null ? View.GONE : View.VISIBLE);
						previewClickView = holder.photoLayout;
					} else {
						// text note
						if (!TextUtils.isEmpty(note.getDescription())) {
							holder.descriptionView.setText(note.getDescription());
							holder.descriptionView.setVisibility(View.VISIBLE);
							holder.photoLayout.setVisibility(View.GONE);
							holder.nodeLayout.setVisibility(View.GONE);
							previewClickView = holder.descriptionView;
						} else {
							holder.infoLayout.setVisibility(View.GONE);
						}

					}

				} else if (nodeItem != null) {
					// node
					holder.nodeName.setText(nodeItem.getEntryName());
					// TripHelper picks the icon from the node's entry type and attraction type.
					holder.nodeIcon.setImageResource(TripHelper.getNotificationNodeTypeIconRes(nodeItem
							.getEntryType(), nodeItem.getAttractionType(), false));
					holder.nodeLayout.setVisibility(View.VISIBLE);
					holder.photoLayout.setVisibility(View.GONE);
					holder.descriptionView.setVisibility(View.GONE);
					previewClickView = holder.nodeLayout;
				} else {
					// Checked only when the notification has neither a note nor a node; matches
					// "Tip" ignoring case and shows a fixed label and icon.
					if ("Tip".equalsIgnoreCase(tripNotification.getNotifyObjectType())) {
						holder.nodeName.setText(R.string.tips);
						holder.nodeIcon.setImageResource(R.drawable.icon_comment_tips);
						holder.nodeLayout.setVisibility(View.VISIBLE);
						holder.photoLayout.setVisibility(View.GONE);
						holder.descriptionView.setVisibility(View.GONE);
						previewClickView = holder.nodeLayout;
					} else {
						// trip comment
						if (tripNotification.getTripFrontCoverPhotoUrl() != null) {
							// cover
							final ImageView img = holder.photoView;
							// Cover thumbnail, using the same "-thumb" suffix and scale switching
							// as the note photo.
							ImageLoaderUtils.displayPic(tripNotification.getTripFrontCoverPhotoUrl()+"-thumb", img, true, true,
									R.drawable.small_logo, true, Config.RGB_565, null, new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri, View view) {
											img.setScaleType(ScaleType.CENTER_INSIDE);
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											if (loadedImage != null) {
												img.setScaleType(ScaleType.CENTER_CROP);
											}
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {

										}
									}, false);
							holder.photoLayout.setVisibility(View.VISIBLE);
							holder.nodeLayout.setVisibility(View.GONE);
							holder.descriptionView.setVisibility(View.GONE);
							previewClickView = holder.photoLayout;
						} else if (tripNotification.getArticle() != null) {
							final ImageView img = holder.photoView;
							// Used only when there is no cover photo; shows the article's image
							// thumbnail in the photo area.
							ImageLoaderUtils.displayPic(tripNotification.getArticle().getImageUrl()+"-thumb", img, true, true,
									R.drawable.small_logo, true, Config.RGB_565, null, new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(String imageUri, View view) {
											img.setScaleType(ScaleType.CENTER_INSIDE);
										}

										@Override
										public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

										}

										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											if (loadedImage != null) {
												img.setScaleType(ScaleType.CENTER_CROP);
											}
										}

										@Override
										public void onLoadingCancelled(String imageUri, View view) {

										}
									}, false);
							holder.photoLayout.setVisibility(View.VISIBLE);
							holder.nodeLayout.setVisibility(View.GONE);
							holder.descriptionView.setVisibility(View.GONE);
							previewClickView = holder.photoLayout;
						} else {
							// With no note, node, tip, cover or article, the info area is hidden.
							holder.infoLayout.setVisibility(View.GONE);
						}
					}
				}
			} else if (comment instanceof ImageNotification) {
				final ImageView img = holder.photoView;
				// Image notifications always show the photo area. They set infoLayout and
				// videoSymbol explicitly because a recycled row may carry either state from
				// another branch.
				ImageLoaderUtils.displayPic(((ImageNotification) comment).getImageUrl()+"-thumb", img, true, true, R.drawable.small_logo,
						true, Config.RGB_565, null, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								img.setScaleType(ScaleType.CENTER_INSIDE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									img.setScaleType(ScaleType.CENTER_CROP);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						}, false);
				holder.photoLayout.setVisibility(View.VISIBLE);
				holder.nodeLayout.setVisibility(View.GONE);
				holder.descriptionView.setVisibility(View.GONE);
				holder.videoSymbol.setVisibility(View.GONE);
				holder.infoLayout.setVisibility(View.VISIBLE);
				previewClickView = holder.photoLayout;
			} else {
				// Any other sub-notification type shows only the header text, with no preview.
				holder.infoLayout.setVisibility(View.GONE);
			}
			
			// The click reports the whole Notification item, not the sub-notification.
			if (mOnCommentPreviewClickListener != null && previewClickView != null) {
				previewClickView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mOnCommentPreviewClickListener.onCommentPreviewClick(item);
					}
				});
			}
		} else {
			// No recognised type: the row is blanked and its avatar click cleared, so a recycled
			// view does not show the previous record's data.
			holder.avatar.setImageResource(R.drawable.thumbnail_a_default);
			holder.avatar.setOnClickListener(null);
			holder.userName.setText("");
			holder.content.setText("");
			holder.time.setText("");
			holder.infoLayout.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches a row's child views so binding skips findViewById. There is one per inflated row,
	 * kept as the view's tag.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView userName;
		TextView content;
		TextView time;
		TextView delete;
		View photoLayout;
		ImageView photoView;
		/**
		 * Its inner content view receives the style and line limits set at inflation.
		 */
		YouJiDraggableNoteView descriptionView;
		LinearLayout nodeLayout;
		ImageView nodeIcon;
		TextView nodeName;
		View videoSymbol;
		/**
		 * Holds the preview areas; hiding it removes the whole preview block from the row.
		 */
		FrameLayout infoLayout;
	}
}
