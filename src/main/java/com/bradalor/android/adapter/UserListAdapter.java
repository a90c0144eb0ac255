package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.displayer.AvatarRoundDisplayer;
import com.bradalor.android.model.User;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.List;

/**
 * List of users: a round avatar and the name in each row.
 */
public class UserListAdapter extends AbstractListAdapter<User> {

	BitmapDisplayer mDisplayer;

	public UserListAdapter(Context context, List<User> list) {
		super(context, list);
		mDisplayer = new AvatarRoundDisplayer(context, context.getResources()
				.getDimensionPixelSize(R.dimen.default_avatar_size_small));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.user_list_item, null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.user_list_item_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.user_list_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = getItem(position);
		ImageLoaderUtils.displayPic(user.getImage(), holder.avatar, true, true,
				R.drawable.thumbnail_a_default, mDisplayer, false);
		holder.name.setText(user.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		TextView name;
	}

}
