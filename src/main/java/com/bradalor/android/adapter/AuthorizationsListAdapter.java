/*
 * Fills settings rows for a user's third-party authorizations with an avatar, a name, a
 * provider-specific hint and a marker for the represented account. The provider name, compared
 * case-insensitively, picks both the hint string and a bundled fallback avatar. Rows are reused
 * through a ViewHolder kept in the view's tag.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class AuthorizationsListAdapter extends
		AbstractListAdapter<CurrentUser.Authorization> {

	public AuthorizationsListAdapter(Context context, List<CurrentUser.Authorization> data) {
		super(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.authorization_list_item,
					null);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.settings_authorization_item_avatar);
			holder.selected = (ImageView) convertView
					.findViewById(R.id.settings_authorization_item_selected);
			holder.name = (TextView) convertView
					.findViewById(R.id.settings_authorization_item_name);
			holder.summary = (TextView) convertView
					.findViewById(R.id.settings_authorization_item_hint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CurrentUser.Authorization d = getItem(position);

		// -1 marks that no bundled avatar applies; it stays -1 when the provider name matches none
		// of the four known values.
		int defaultAvator = -1;
		if ("weibo".equalsIgnoreCase(d.getProviderName())) {
			holder.summary.setText(R.string.settings_authorization_weibo_hint);
			defaultAvator = R.drawable.sinaweibo_setting;
		} else if ("qq_connect".equalsIgnoreCase(d.getProviderName())) {
			holder.summary
					.setText(R.string.settings_authorization_qq_zone_hint);
			defaultAvator = R.drawable.qqzone_setting;
		} else if ("douban".equalsIgnoreCase(d.getProviderName())) {
			holder.summary.setText(R.string.settings_authorization_douban_hint);
			defaultAvator = R.drawable.douban_setting;
		} else if ("renren".equalsIgnoreCase(d.getProviderName())) {
			holder.summary.setText(R.string.settings_authorization_renren_hint);
			defaultAvator = R.drawable.renren_setting;
		}

		// The bundled drawable is used only when there is no image URL and the provider is known;
		// otherwise the URL goes to the loader, even when it is null for an unknown provider.
		if (d.getImage() == null && defaultAvator != -1) {
			holder.avatar.setImageResource(defaultAvator);
		} else {
			ImageLoaderUtils.displayPic(d.getImage(), holder.avatar, true,
					true, null, false);
		}
		holder.name.setText(d.getName());
		// Visibility is set in both branches because a recycled row may still show the marker from
		// the item it displayed before.
		if (d.isRepresent()) {
			holder.selected.setVisibility(View.VISIBLE);
		} else {
			holder.selected.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		ImageView selected;
		TextView name;
		TextView summary;
	}
}
