/*
 * Binds trip comments to list rows that show the author's avatar and name, the comment text and a
 * relative time, plus an optional preview of the item the comment is about. getView reuses rows
 * through a ViewHolder kept as the view tag. When showPreview is set, it looks up the commented
 * note or node in the trip given to the constructor and shows exactly one preview layout: a photo,
 * a description or a node title with an icon. Otherwise it hides the whole preview area. Tapping a
 * preview passes the target's remote id and id type to the OnCommentPreviewClickListener, if one
 * is set.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.youji.YouJiDraggableNoteView;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class TripCommentAdapter extends AbstractListAdapter<Comment> {
	/**
	 * One formatter is shared by every row and turns creation times into relative phrases.
	 */
	PrettyTime pt = new PrettyTime();
	
	/**
	 * Starts false, so previews stay hidden until setShowPreview(true) is called.
	 */
	boolean showPreview;
	/**
	 * Comments refer to their target only by commentable id, so this trip is searched to find that
	 * note or node.
	 */
	Trip trip;
	OnCommentPreviewClickListener mOnCommentPreviewClickListener;
	
	/**
	 * Receives the remote id and id type of the note or node whose preview was tapped.
	 */
	public interface OnCommentPreviewClickListener {
		public void onCommentPreviewClick(long remoteId, String idType);
	}

	public TripCommentAdapter(Context context, List<Comment> items, Trip trip, OnCommentPreviewClickListener listener) {
		super(context, items);
		this.trip = trip;
		this.setOnCommentPreviewClickListener(listener);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
        if (convertView == null) {
            convertView =  mInflater.inflate(R.layout.trip_read_comment_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.comment_item_avatar);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.comment_content_item_user);
            viewHolder.content = (TextView) convertView.findViewById(R.id.comment_content_item_content);
            viewHolder.time = (TextView) convertView.findViewById(R.id.comment_content_item_time);
            viewHolder.descriptionView = (YouJiDraggableNoteView) convertView.findViewById(R.id.comment_item_description);
            viewHolder.photoView = (ImageView) convertView.findViewById(R.id.comment_item_photo);
            viewHolder.nodeLayout = (LinearLayout) convertView.findViewById(R.id.comment_item_node_layout);
            viewHolder.nodeIcon = (ImageView) convertView.findViewById(R.id.comment_item_node_type_icon);
            viewHolder.nodeName = (TextView) convertView.findViewById(R.id.comment_item_node_name);
            viewHolder.infoLayout = (FrameLayout) convertView.findViewById(R.id.comment_item_info);
            viewHolder.photoLayout = convertView.findViewById(R.id.comment_item_photo_layout);
            // Storing the holder as the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        // Every field below is set again on each call, because a recycled row still holds the
        // previous comment's values.
        final Comment comment = getItem(position);
        ImageLoaderUtils.displayPic(comment.getCurrentUser().getImage(), viewHolder.avatar, true, true, R.drawable.thumbnail_a_default, null, false);
        viewHolder.userName.setText(comment.getCurrentUser().getName());
        viewHolder.content.setText(comment.getText());
        // createdAt is in seconds and Date takes milliseconds, so the value is multiplied by 1000
        // as a long; for example, 1,500 s becomes 1,500,000 ms.
        viewHolder.time.setText(pt.format(new Date(comment.getCreatedAt().longValue() * 1000)));
        if(showPreview) {
            // The preview area is made visible first, and each branch below that cannot build a
            // preview hides it again.
            viewHolder.infoLayout.setVisibility(View.VISIBLE);
        	if(Commentable.CommentableType.Note.toString().equals(comment.getCommentableType())) {
        		final Note note = TripHelper.getTripNote(trip, comment.getCommentableId(), false);
        		if(note != null) {
                    // A photo takes priority over a description, and its thumbnail address is the
                    // photo URL with "-thumb" appended.
                    if(note.getCurrentPhoto() != null) {
                        ImageLoaderUtils.displayPic(note.getCurrentPhoto().getUrl() + "-thumb", viewHolder.photoView, true, true, null, false);
                        viewHolder.photoLayout.setVisibility(View.VISIBLE);
                        // Only one of the three preview views is visible at a time, so the two
                        // others are hidden explicitly in each branch.
                        viewHolder.nodeLayout.setVisibility(View.GONE);
                        viewHolder.descriptionView.setVisibility(View.GONE);
                        if(mOnCommentPreviewClickListener != null)
                        	viewHolder.photoLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The final note is captured by the listener, so a tap reports
									// the note this row was bound to.
									mOnCommentPreviewClickListener.onCommentPreviewClick(note.getRemoteId(), note.getIdType());
								}
							});
                    } else if(note.getCurrentVideo() == null && !TextUtils.isEmpty(note.getDescription())) {
                        viewHolder.descriptionView.setText(note.getDescription());
                        viewHolder.descriptionView.setVisibility(View.VISIBLE);
                        viewHolder.photoLayout.setVisibility(View.GONE);
                        viewHolder.nodeLayout.setVisibility(View.GONE);
                        if(mOnCommentPreviewClickListener != null)
                        	viewHolder.descriptionView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mOnCommentPreviewClickListener.onCommentPreviewClick(note.getRemoteId(), note.getIdType());
								}
							});
                    } else {
                        // A note with no usable preview, such as one with a video but no photo,
                        // shows no preview area.
                        viewHolder.infoLayout.setVisibility(View.GONE);
                    }
        		} else {
                    // The note id was not found in this trip, so the preview is hidden.
                    viewHolder.infoLayout.setVisibility(View.GONE);
                }
        	} else if(Commentable.CommentableType.Node.toString().equals(comment.getCommentableType())) {
        		final Node node = TripHelper.getTripNode(trip, comment.getCommentableId(), false);
        		viewHolder.nodeName.setText(node.getEntryName());
                // The user-entry flag is a nullable Boolean, and null counts as false.
                boolean entryUser = node.getUserEntry() == null ? false : node.getUserEntry();
                // The icon depends on the entry type, the attraction type and whether the entry
                // was created by the user.
                viewHolder.nodeIcon.setImageResource(TripHelper.getNotificationNodeTypeIconRes(node.getEntryType(), node.getAttractionType(), entryUser));
        		viewHolder.nodeLayout.setVisibility(View.VISIBLE);
        		viewHolder.photoLayout.setVisibility(View.GONE);
        		viewHolder.descriptionView.setVisibility(View.GONE);
        		if(mOnCommentPreviewClickListener != null) 
                    viewHolder.nodeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnCommentPreviewClickListener.onCommentPreviewClick(node.getRemoteId(), node.getIdType());
						}
					});
        	} else {
                // Types other than Note and Node have no preview.
                viewHolder.infoLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.infoLayout.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	/**
	 * Holds a row's view references so they are looked up only once, when the row is inflated.
	 */
	class ViewHolder {
		ImageView avatar;
		TextView userName;
		TextView content;
		TextView time;
		
		FrameLayout infoLayout;
        YouJiDraggableNoteView descriptionView;
        View photoLayout;
        ImageView photoView;
        LinearLayout nodeLayout;
        ImageView nodeIcon;
        TextView nodeName;
	}

	public boolean isShowPreview() {
		return showPreview;
	}

	public void setOnCommentPreviewClickListener(
			OnCommentPreviewClickListener onCommentPreviewClickListener) {
		// Can be replaced after construction, and rows pick up the new listener the next time they
		// are bound.
		this.mOnCommentPreviewClickListener = onCommentPreviewClickListener;
	}
	
	public void setShowPreview(boolean showPreview) {
		// Only stores the flag, so rows that are already drawn change only when getView runs for
		// them again.
		this.showPreview = showPreview;
	}

}
