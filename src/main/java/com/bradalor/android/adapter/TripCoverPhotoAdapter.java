/*
 * Feeds a grid for picking a trip cover from a list of photos and marks the one selected photo
 * with a mask and a checked box. getView loads each photo from its local path if there is one,
 * otherwise from its URL. The image view's tag remembers the path last loaded into it, so a
 * recycled cell that shows the same photo is not loaded again. setSelectedItem only stores the
 * photo, so the highlight moves only when cells are bound again.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bradalor.android.R;
import com.bradalor.android.customview.CheckBoxWithPaddingFix;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.model.Photo;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

public class TripCoverPhotoAdapter extends BaseAdapter {
	
	Context mContext;
	LayoutInflater mInflater;
	List<Photo> mPhotoList;
	
	Photo mSelectedItem;
	View mSelectedView;
	
	public TripCoverPhotoAdapter(Context context, List<Photo> photoList) {
		mContext = context;
		mPhotoList = photoList;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	
	@Override
	public int getCount() {
		// A null list is treated as empty, so the grid shows no cells.
		return mPhotoList == null ? 0 : mPhotoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPhotoList == null ? null : mPhotoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Photo item = (Photo) getItem(position);
		
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.picker_photo_item, null);
			holder = new ViewHolder();
			holder.mImage = (HeightFollowWidthImageViewNoProgress) convertView.findViewById(R.id.media_item_photo);
			holder.mMask = convertView.findViewById(R.id.media_item_photo_mask);
			holder.mSelectedImg = (CheckBoxWithPaddingFix) convertView.findViewById(R.id.media_item_photo_selected);
			// The box is always checked, so the selection is shown only by making the box and mask
			// visible.
			holder.mSelectedImg.setChecked(true);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A local file is preferred over the remote URL.
		String path = item.getLocalUrl() == null ? item.getUrl() : item.getLocalUrl();
		
		// A null path always triggers a load, because null never equals the tag.
		if (path == null || !path.equals(holder.mImage.getTag())) {
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory each thumbnail
			// needs.
			ImageLoaderUtils.displayPic(path, holder.mImage, true, false, true, Bitmap.Config.RGB_565, null, false);
			holder.mImage.setTag(path);
		}
		
		// The selection is matched by reference, so an equal Photo object that is a different
		// instance is not highlighted.
		if (mSelectedItem == item) {
			holder.mSelectedImg.setVisibility(View.VISIBLE);
			holder.mMask.setVisibility(View.VISIBLE);
		} else {
			holder.mSelectedImg.setVisibility(View.GONE);
			holder.mMask.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	public void setSelectedItem(Photo item) {
		mSelectedItem = item;
	}
	
	public class ViewHolder {
		HeightFollowWidthImageViewNoProgress mImage;
		CheckBoxWithPaddingFix mSelectedImg;
		View mMask;
	}

}
