/*
 * Array-backed adapter for a horizontal list of contributor avatars. Each User's image is loaded
 * into a fixed square view and drawn through a round avatar displayer that is built once in the
 * constructor and shared by all rows.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bradalor.android.R;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import it.sephiroth.android.library.widget.AbsHListView;

public class DestinationContributorAdapter extends ArrayAdapter<User>{
    
    Context context;
    int avatarSize;

	public DestinationContributorAdapter(Context context){
		// The resource id is 0 because getView inflates its own layout instead of relying on
		// ArrayAdapter's default view.
		super(context, 0);
		this.context = context;
		avatarSize = context.getResources().getDimensionPixelSize(R.dimen.default_avatar_size_small);
		// The extra-small avatar dimension is passed to the round displayer as its corner size.
		int conerSize = context.getResources().getDimensionPixelSize(R.dimen.default_avatar_size_extra_small);
		mDisplayer = new AvatarRoundDisplayer(context, conerSize);
	}
	BitmapDisplayer mDisplayer;
	
	static class ViewHolder{
		ImageView userView;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       ViewHolder holder;
       if(convertView == null){
           convertView = LayoutInflater.from(context).inflate(R.layout.act_destination_contributor, null);
           holder = new ViewHolder();
           holder.userView = (ImageView) convertView.findViewById(R.id.user_avatar);
           // The parent is a horizontal list, so its own LayoutParams type is used. The square
           // size is set only at inflation, and recycled views keep it.
           holder.userView.setLayoutParams(new AbsHListView.LayoutParams(avatarSize, avatarSize));
           convertView.setTag(holder);
       }else{
           holder = (ViewHolder) convertView.getTag();
       }
       User user = getItem(position);
       // The default thumbnail drawable and the shared round displayer are passed with every load.
       ImageLoaderUtils.displayPic(user.getImage(), holder.userView, true, true, R.drawable.thumbnail_a_default, mDisplayer, true);
        
        return convertView;
    }
	
	

}
