/*
 * Binds Comment items to rows of a list, showing each comment's author avatar, name, text and
 * relative time. When showPreview is on and a Trip was given, each row also shows a preview of
 * what the comment is attached to: a note's photo or video thumbnail or its description, a node's
 * name and type icon, or the trip's tip. The owner registers listeners through the setters, and
 * getView reads those listeners and the preview flag each time it binds a row. Because of that,
 * they take effect only on rows bound after they are set.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Commentable.CommentableType;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * List adapter for comments. The trip passed to the constructor is used to look up the note or
 * node each comment refers to, and may be null, which turns previews off.
 */
public class CommentAdapter extends AbstractListAdapter<Comment> {
	/**
	 * Shared formatter that turns creation times into relative text such as "3 minutes ago".
	 */
	PrettyTime pt;
	OnDeleteCommentListener deleteCommentListener;
	OnAvatarClickListener onAvatarClickListener;
	Trip trip;

	/**
	 * Draws avatars rounded at the extra-small avatar size; it is built once and reused for every
	 * row.
	 */
	BitmapDisplayer mDisplayer;
	/**
	 * When false, or when trip is null, every row hides its preview area.
	 */
	boolean showPreview;
	OnCommentPreviewClickListener mOnCommentPreviewClickListener;

	public CommentAdapter(Context context, Trip trip, List<Comment> content) {
		super(context, content);
		this.trip = trip;
		pt = new PrettyTime();
		mDisplayer = new AvatarRoundDisplayer(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.default_avatar_size_extra_small));
	}
	
	/**
	 * Always reports non-empty, so a ListView using this adapter never swaps in its empty view,
	 * even when there are no comments.
	 */
	@Override
	public boolean isEmpty(){
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// View-holder pattern: layouts are inflated and their child views looked up only for new
		// rows, then cached in the tag so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.trip_read_comment_list_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.comment_item_avatar);
			holder.userName = (TextView) convertView.findViewById(R.id.comment_content_item_user);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.comment_content_item_time);
			holder.delete = (TextView) convertView.findViewById(R.id.comment_content_item_delete);
			
			holder.descriptionView = (YouJiDraggableNoteView) convertView.findViewById(R.id.comment_item_description);
			holder.photoView = (ImageView) convertView.findViewById(R.id.comment_item_photo);
			holder.nodeLayout = (LinearLayout) convertView.findViewById(R.id.comment_item_node_layout);
			holder.nodeIcon = (ImageView) convertView.findViewById(R.id.comment_item_node_type_icon);
			holder.nodeName = (TextView) convertView.findViewById(R.id.comment_item_node_name);
			holder.infoLayout = (FrameLayout) convertView.findViewById(R.id.comment_item_info);
			
			holder.photoLayout = convertView.findViewById(R.id.comment_item_photo_layout);
			holder.videoSymbol = convertView.findViewById(R.id.comment_item_video_symbol);
			
			
			// The description is styled once per inflated row and limited to two lines, ending in
			// an ellipsis when it is longer.
			holder.descriptionView.getContentView().setTextAppearance(mContext, R.style.TextStyle7);
			holder.descriptionView.getContentView().setEllipsize(null);
			holder.descriptionView.getContentView().setMaxLines(2);
			holder.descriptionView.getContentView().setEllipsize(TruncateAt.END);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Comment item = getItem(position);

		ImageLoaderUtils.displayPic(item.getCurrentUser().getImage(), holder.avatar, true, true, R.drawable.thumbnail_a_default, mDisplayer, false);
		
		holder.userName.setText(item.getCurrentUser().getName());
		holder.content.setText(item.getText());
		// Creation time is held in seconds and Date needs milliseconds, so a value of 60 becomes
		// 60000 ms.
		holder.time.setText(pt.format(new Date(item.getCreatedAt() * 1000)));
		
		// The preview area is rebuilt on every bind, because a recycled row may still show the
		// previous comment's preview.
		if (showPreview && trip != null){
			holder.infoLayout.setVisibility(View.VISIBLE);
			// All three preview parts are hidden first, then at most one is shown again. If the
			// note is missing, or has no media and an empty description, the preview area stays
			// visible but empty.
			if(CommentableType.Note.toString().equals(item.getCommentableType())){
				holder.nodeLayout.setVisibility(View.GONE);
				holder.photoLayout.setVisibility(View.GONE);
				holder.descriptionView.setVisibility(View.GONE);
				
				final Note note = TripHelper.getTripNote(trip, item.getCommentableId(), false);
				if(note != null){
					if(note.getCurrentPhoto() != null || note.getCurrentVideo() != null){
						String imageUrl = null;
						// A photo takes priority over a video. Otherwise the video URL, with a
						// fixed suffix appended, serves as the thumbnail source.
						if(note.getCurrentPhoto() != null){
							imageUrl = note.getCurrentPhoto().getUrl() + "-thumb";
						} else {
							imageUrl = note.getCurrentVideo().getUrl() + "?vframe/jpg/offset/0/w/100/h/100/rotate/auto";
						}
						final ImageView img = holder.photoView;
						// A scale type is swapped in as loading progresses. While the small_logo
						// placeholder is showing, it is centered without cropping; once a bitmap
						// arrives, it is switched to center-crop so it fills the frame.
						ImageLoaderUtils.displayPic(imageUrl, img, true, true, R.drawable.small_logo, true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								img.setScaleType(ScaleType.CENTER_INSIDE);
							}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
							
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if(loadedImage != null)
								img.setScaleType(ScaleType.CENTER_CROP);
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
						}, false);
						holder.photoLayout.setVisibility(View.VISIBLE);
						holder.descriptionView.setVisibility(View.GONE);
						// The video marker over the thumbnail appears only when the note has no
						// photo but has a video.
						holder.videoSymbol.setVisibility(note.getCurrentVideo() == null ? View.GONE : View.VISIBLE);
						
						if(mOnCommentPreviewClickListener != null){
							holder.photoLayout.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									 mOnCommentPreviewClickListener.onCommentPreviewClick(note);
								}
							});
						}
					} else {
						if(!TextUtils.isEmpty(note.getDescription())){
							holder.descriptionView.setText(note.getDescription());
							holder.descriptionView.setVisibility(View.VISIBLE);
							holder.photoLayout.setVisibility(View.GONE);
							
							if(mOnCommentPreviewClickListener != null){
								holder.descriptionView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										mOnCommentPreviewClickListener.onCommentPreviewClick(note);
									}
								});
							}
						}
					}
				}
			} else if(CommentableType.Node.toString().equals(item.getCommentableType())){
				final Node node = TripHelper.getTripNode(trip, item.getCommentableId(), false);
				
				// Starts from a default icon and clears the name, so a node missing from the trip
				// shows that icon with no leftover text from a recycled row.
				int resId = R.drawable.scenery_message;
				holder.nodeName.setText(null);
				if(node != null){
					holder.nodeName.setText(node.getEntryName());
					// A null user-entry flag counts as false when choosing the icon for the node's
					// entry and attraction type.
					resId = TripHelper.getNotificationNodeTypeIconRes(node.getEntryType(), node.getAttractionType(), (node.getUserEntry() == null ? false : node.getUserEntry()));
				}
				
				holder.nodeIcon.setImageResource(resId);
				
				holder.nodeLayout.setVisibility(View.VISIBLE);
				holder.photoLayout.setVisibility(View.GONE);
				holder.descriptionView.setVisibility(View.GONE);
				
				if(mOnCommentPreviewClickListener != null){
					holder.nodeLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							 mOnCommentPreviewClickListener.onCommentPreviewClick(node);
						}
					});
				}
			} else if(CommentableType.Tip.toString().equalsIgnoreCase(item.getCommentableType())){
				holder.nodeName.setText(R.string.tips);
				holder.nodeIcon.setImageResource(R.drawable.icon_comment_tips);
				
				holder.nodeLayout.setVisibility(View.VISIBLE);
				holder.photoLayout.setVisibility(View.GONE);
				holder.descriptionView.setVisibility(View.GONE);
				
				if(mOnCommentPreviewClickListener != null){
					holder.nodeLayout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							 mOnCommentPreviewClickListener.onCommentPreviewClick(trip.getCurrentTip());
						}
					});
				}
			} else {
				// Comments on any other type get no preview.
				holder.infoLayout.setVisibility(View.GONE);
			}
		} else {
			holder.infoLayout.setVisibility(View.GONE);
		}
		
		//delete btn listener 
		if (item.getManage()) {
			holder.delete.setVisibility(View.VISIBLE);
			if (deleteCommentListener != null) {
				holder.delete.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						deleteCommentListener.onDeleteComment(item);
					}
				});
			}
		} else {
			// INVISIBLE, not GONE, keeps the delete button's space, so the row layout does not
			// shift between manageable and other comments.
			holder.delete.setVisibility(View.INVISIBLE);
		}
		
		if (onAvatarClickListener != null) {
			holder.avatar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					onAvatarClickListener.onAvatarClick(item);
				}
			});
		}

		return convertView;
	}

	/**
	 * Cached child views of one inflated row, stored as the row's tag.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView userName;
		TextView content;
		TextView time;
		TextView delete;
		
		YouJiDraggableNoteView descriptionView;
		ImageView photoView;
		
		LinearLayout nodeLayout;
		ImageView nodeIcon;
		TextView nodeName;
		
		FrameLayout infoLayout;
		
		View photoLayout;
		View videoSymbol;
		
	}

	public static interface OnAvatarClickListener {
		public void onAvatarClick(Comment comment);
	}

	public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
		this.onAvatarClickListener = onAvatarClickListener;
	}

	public static interface OnDeleteCommentListener {
		public void onDeleteComment(Comment comment);
	}

	public void setOnDeleteCommentListener(OnDeleteCommentListener deleteCommentListener) {
		this.deleteCommentListener = deleteCommentListener;
	}

	public boolean isShowPreview() {
		return showPreview;
	}

	public void setShowPreview(boolean showPreview) {
		this.showPreview = showPreview;
	}

	/**
	 * Receives the note, node or tip whose preview was tapped.
	 */
	public static interface OnCommentPreviewClickListener {
		public void onCommentPreviewClick(Commentable commentable);
	}
	public void setOnCommentPreviewClickListener(OnCommentPreviewClickListener mOnCommentPreviewClickListener){
		this.mOnCommentPreviewClickListener = mOnCommentPreviewClickListener;
	}
	

}
