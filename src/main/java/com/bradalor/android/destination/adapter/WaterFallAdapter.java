/*
 * Supplies image tiles for a two-column photo grid, each sized to a fixed column width and to the
 * height that keeps the photo's aspect ratio. The column width is computed once from the screen
 * width in the constructor. getView reloads an image only when the URL stored on the ImageView
 * differs, and a loading listener switches the scale type once a bitmap arrives.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.DestinationPhoto;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class WaterFallAdapter extends AbstractListAdapter<DestinationPhoto>{
	
	int width;
	int margin;
	
	public WaterFallAdapter(Context context) {
		// Passes null as the initial item list.
		super(context, null);
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics);
		// Two columns after 30dp of total spacing: on a 1080px screen at density 3, (1080 - 90) /
		// 2 = 495 pixels.
		width = (displayMetrics.widthPixels - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, displayMetrics)) / 2;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_destination_photo_item, null);
			holder = new ViewHolder();
			holder.mImageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		DestinationPhoto photo = getItem(position);
		
		// Scales the photo's height by the column width: a 600x800 photo becomes 495 / 600 * 800 =
		// 660 pixels tall.
		int actualHeight = (int) ((float) width / photo.getImageWidth() * photo.getImageHeight());
		// The cast requires the ImageView's parent in the item layout to be a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) holder.mImageView.getLayoutParams();
		lp.width = width;
		lp.height = actualHeight;
		holder.mImageView.setLayoutParams(lp);
		// A fixed "-300w" suffix is added to the photo URL before loading.
		String imageUrl = photo.getImageUrl()+"-300w";
        String url = (String) holder.mImageView.getTag(R.id.tag_image_url);
        // The last requested URL is kept under tag_image_url and compared case-insensitively, so a
        // recycled tile that already shows this image is not reloaded.
        if (!imageUrl.equalsIgnoreCase(url)) {
        	final ImageView img = holder.mImageView;
        	ImageLoadingListener il = new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// Keeps the placeholder centred inside the tile while the image loads.
					img.setScaleType(ScaleType.CENTER_INSIDE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					if(loadedImage != null){
						// FIT_XY fills the box exactly, and the box already has the photo's aspect
						// ratio, so nothing is visibly distorted. If loading fails or is
						// cancelled, the scale type stays CENTER_INSIDE.
						img.setScaleType(ScaleType.FIT_XY);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}					
			};
			// RGB_565 decodes the image without alpha at 16 bits per pixel, which uses half the
			// memory of ARGB_8888.
			ImageLoaderUtils.displayPic(imageUrl, img, true, true, R.drawable.small_logo, true, Config.RGB_565, null, il,false);
            holder.mImageView.setTag(R.id.tag_image_url, imageUrl);
        }
		
		return convertView;
	}

	static class ViewHolder{
		ImageView mImageView;
	}
}
