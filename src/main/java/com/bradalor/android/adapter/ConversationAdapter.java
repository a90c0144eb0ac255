/*
 * Binds a list of Messages as a two-sided chat conversation. getItemViewType places messages from
 * the current user, or with no sender, on the right and all others on the left. getView inflates
 * the matching layout for each side and fills in the avatar, text and relative time. Because
 * getViewTypeCount reports two types, the ListView hands getView only recycled rows of the same
 * side.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.R;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.model.Message;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class ConversationAdapter extends AbstractListAdapter<Message> {

	/**
	 * Type values must stay within 0 to getViewTypeCount() minus 1, as ListView requires.
	 */
	private static final int VIEW_TYPE_LEFT = 0;
	private static final int VIEW_TYPE_RIGHT = 1;

	PrettyTime pt;
	OnDeleteMessageListener deleteMsgListener;
	OnAvatarClickListener onAvatarClickListener;

	BitmapDisplayer mDisplayer;

	public ConversationAdapter(Context context, List<Message> content) {
		super(context, content);
		this.pt = new PrettyTime();
		mDisplayer = new AvatarRoundDisplayer(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.default_avatar_size_extra_small));
	}

	/**
	 * Inserts messages at index, for example 0 to put older messages at the top. Null input is
	 * ignored, and the list is created if absent. It does not notify the list, so the caller must
	 * call notifyDataSetChanged afterward.
	 */
	public void addAll(int index, List<Message> content) {
		if (content == null) {
			return;
		}
		if (mContent == null) {
			mContent = new ArrayList<Message>();
		}
		mContent.addAll(index, content);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		final Message item = getItem(position);
		final User sender = item.getSender();
		// A null sender is treated as the current user. Otherwise the sender's remote id is
		// compared with the logged-in user's id.
		if (sender == null || BradaLorApplication.getCurrentUser().getId() == sender.getRemoteId().longValue()) {
			return VIEW_TYPE_RIGHT;
		} else {
			return VIEW_TYPE_LEFT;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Message item = getItem(position);
		final int viewType = getItemViewType(position);

		// The type-specific layout is inflated only for new rows. Recycled rows already carry a
		// holder for the same side, so one tag lookup serves both cases.
		if (convertView == null) {
			final ViewHolder holder = new ViewHolder();
			switch (viewType) {
			case VIEW_TYPE_LEFT:
				convertView = mInflater.inflate(R.layout.msg_center_conversation_item_left, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.conversation_item_left_avatar);
				holder.content = (TextView) convertView.findViewById(R.id.conversation_item_left_content);
				holder.time = (TextView) convertView.findViewById(R.id.conversation_item_left_time);
				convertView.setTag(holder);
				break;

			case VIEW_TYPE_RIGHT:
				convertView = mInflater.inflate(R.layout.msg_center_conversation_item_right, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.conversation_item_right_avatar);
				holder.content = (TextView) convertView.findViewById(R.id.conversation_item_right_content);
				holder.time = (TextView) convertView.findViewById(R.id.conversation_item_right_time);
				convertView.setTag(holder);
				break;
			}
		}

		final ViewHolder holder = (ViewHolder) convertView.getTag();

		final User sender = item.getSender();
		// Without a sender, the avatar is not loaded and keeps whatever image the view already
		// had.
		if (sender != null) {
			ImageLoaderUtils.displayPic(sender.getImage(), holder.avatar, true, true, R.drawable.thumbnail_a_default, mDisplayer, false);
		}

		holder.content.setText(item.getText());
		// Creation time is stored in seconds; multiplying by 1000 gives the milliseconds Date
		// expects.
		holder.time.setText(pt.format(new Date(item.getCreatedAt() * 1000)));

		// Only avatars of other users, on the left side, respond to clicks, and the listener gets
		// that sender.
		if (viewType == VIEW_TYPE_LEFT && onAvatarClickListener != null) {
			holder.avatar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onAvatarClickListener.onAvatarClick(sender);
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView content;
		TextView time;
	}

	public static interface OnDeleteMessageListener {
		public void onDeleteMessage(Message msg);
	}

	public void setOnDeleteMessageListener(OnDeleteMessageListener deleteMsgListener) {
		this.deleteMsgListener = deleteMsgListener;
	}

	public static interface OnAvatarClickListener {
		public void onAvatarClick(User user);
	}

	public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
		this.onAvatarClickListener = onAvatarClickListener;
	}
}
