package com.bradalor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.model.LikedPicture;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

/**
 * Grid of liked pictures, one square thumbnail a cell, with GridFooterAdapter's footer.
 */
public class UserLikedPicturesAdapter extends GridFooterAdapter<LikedPicture> {

	public UserLikedPicturesAdapter(Context context, List<LikedPicture> list, int numColumns) {
		super(context, list, numColumns);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The footer and its placeholders come from GridFooterAdapter, which gives null for an
		// item.
		View view = super.getView(position, convertView, parent);
		if (view != null) {
			return view;
		}
		HeightFollowWidthImageViewNoProgress image = (HeightFollowWidthImageViewNoProgress) convertView;
		if (image == null) {
			image = new HeightFollowWidthImageViewNoProgress(mContext);
		}
		ImageLoaderUtils.displayPic(getItem(position).getImageUrl() + "-thumb", image, true, true,
				R.drawable.small_logo, null, true);
		return image;
	}

}
