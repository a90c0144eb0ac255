/*
 * Binds message rows for a message list and reuses row views through a ViewHolder. For each
 * message it picks the other party: the sender, or the receiver when there is no sender or the
 * sender is the current user. It shows that user's round avatar and name, the message text and a
 * relative time. Avatar and delete clicks are forwarded to optional listeners, and a row gets a
 * handler only if its listener is set when the row is bound.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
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

import java.util.Date;
import java.util.List;

import org.ocpsoft.prettytime.PrettyTime;

public class MessageAdapter extends AbstractListAdapter<Message> {

    BitmapDisplayer mDisplayer ;
    PrettyTime pt = new PrettyTime();
    OnAvatarClickListener onAvatarClickListener;
    OnDeleteMessageListener deleteMsgListener;

    public MessageAdapter(Context context, List<Message> list) {
        super(context, list);
        // Avatars are drawn round at the extra-small avatar size.
        mDisplayer = new AvatarRoundDisplayer(context,context.getResources().getDimensionPixelSize(R.dimen.default_avatar_size_extra_small));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final Message item = getItem(position);
        ViewHolder holder;
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.msg_center_message_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.msg_item_avatar);
            holder.username = (TextView) convertView.findViewById(R.id.msg_item_username);
            holder.content = (TextView) convertView.findViewById(R.id.msg_item_content);
            holder.time = (TextView) convertView.findViewById(R.id.msg_item_time);
            holder.delete = convertView.findViewById(R.id.msg_item_delete);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        // show the other party of the conversation
        User user = item.getSender();
        if(user==null || BradaLorApplication.getCurrentUser().getId()==user.getRemoteId()){
        	user = item.getReceiver();
		}
        if(user!=null){
        	ImageLoaderUtils.displayPic(user.getImage(), holder.avatar, true,true,R.drawable.thumbnail_a_default, mDisplayer, false);
        	holder.username.setText(user.getName());
        	
        	final User user1 = user;
        	// When a listener exists, each bind replaces the row's avatar handler with one bound
        	// to this row's user.
        	if(onAvatarClickListener!=null){
        		holder.avatar.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onAvatarClickListener.onAvatarClick(user1);
					}
				});
        	}
        	
        }
        holder.content.setText(item.getText());
        // The created-at value is in seconds while Date takes milliseconds, so 1500 becomes
        // 1,500,000 ms; PrettyTime then renders it relative to now, such as "3 minutes ago".
        holder.time.setText(pt.format(new Date(item.getCreatedAt()*1000L)));
        
        // The delete handler captures this row's message, replacing the one from the row's earlier
        // use.
        if(deleteMsgListener!=null){
        	holder.delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteMsgListener.onDeleteMessage(item);
				}
			});
        }
        
        return convertView;
    }

    /**
     * Caches the row's child views in the row tag so reuse skips findViewById.
     */
    static class ViewHolder{
        ImageView avatar;
        TextView username;
        TextView content;
        TextView time;
        View delete;
    }
    
    public void setOnAvatarClickListener(OnAvatarClickListener onAvatarClickListener) {
		this.onAvatarClickListener = onAvatarClickListener;
	}
    public void setOnDeleteMessageListener(OnDeleteMessageListener l){
    	this.deleteMsgListener = l;
    }
    
    public static interface OnAvatarClickListener{
    	public void onAvatarClick(User user);
    }
    
    public static interface OnDeleteMessageListener{
    	public void onDeleteMessage(Message msg);
    }
    
}
