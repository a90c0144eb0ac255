/*
 * Shows points of interest in list rows, reusing each row's views through a ViewHolder kept in the
 * row's tag. On every bind it fills the name, the summary, the cover image, the rating and one
 * count view. The count view shows either a rounded distance or a trip count, chosen by
 * isShowDistance. That flag starts false and is read fresh in getView, so a call to
 * setShowDisatcne takes effect when rows are next bound.
 */
package com.bradalor.android.destination.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.adapter.AbstractListAdapter;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class DestinationPOIAdapter extends AbstractListAdapter<DestinationPOIItem> {

	/**
	 * Holds the child views found at inflation, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView mTripCount;
		ImageView mCoverImage;
		RatingBar mScoreImage;
		TextView mTextName;
		TextView mTextDesc;
	}
	
	private final String imageSize = "?imageView2/2/w/200";;// 设置图片大小
	private boolean isShowDistance;
	private Context context;

	public DestinationPOIAdapter(Context context, List<DestinationPOIItem> data) {
		super(context, data);
		this.context = context;
		this.isShowDistance = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// views are looked up once. Otherwise the holder stored in the tag is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.act_destination_poi_item, null);
			holder = new ViewHolder();
			holder.mTripCount = (TextView) convertView.findViewById(R.id.count);
			holder.mCoverImage = (ImageView) convertView.findViewById(R.id.image_view);
			holder.mScoreImage = (RatingBar) convertView.findViewById(R.id.score_image);
			holder.mTextName = (TextView) convertView.findViewById(R.id.name);
			holder.mTextDesc = (TextView) convertView.findViewById(R.id.desc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DestinationPOIItem item = getItem(position);

		holder.mTextName.setText(item.getName());
		holder.mTextDesc.setText(item.getDescriptionsSummary());
		final ImageView img = holder.mCoverImage;
		// The size suffix is appended as-is to every item's image URL.
		ImageLoaderUtils.displayPic(item.getImageUrl() + imageSize, img, true, true, R.drawable.small_logo, true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {
			
			// The image is center-inside while loading, and only a non-null bitmap switches it to
			// center-crop. A failed load leaves it center-inside.
			@Override
			public void onLoadingStarted(String imageUri, View view) {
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
					img.setScaleType(ScaleType.CENTER_CROP);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		}, true);
		if(isShowDistance){
			double distance = item.getDistance();
			// Locale.US keeps a dot separator so Double.valueOf can parse the text back. For
			// example, 2.345 becomes "2.3", while 0.04 becomes ".0", which parses to 0.0 and is
			// then raised to 0.1 below.
			DecimalFormat df = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));
			distance = Double.valueOf(df.format(distance));
			//距离小于0.1时显示为0.1
			if(distance < 0.1){
				distance = 0.1;
			}
			// Each branch sets visibility because a recycled row may have hidden this view
			// earlier.
			holder.mTripCount.setVisibility(View.VISIBLE);
			holder.mTripCount.setText(String.format(context.getResources().getString(R.string.around_poi_distance), distance));			
		}else{
			int tripsCount = item.getAttractionTripsCount();
			if(tripsCount <= 0){
				holder.mTripCount.setVisibility(View.GONE);
			}else{
				holder.mTripCount.setVisibility(View.VISIBLE);
				holder.mTripCount.setText(String.format(context.getResources().getString(R.string.trip_poi_count), tripsCount));
			}
		}

		
		// parseFloat throws on a null or non-numeric score. The catch then sets zero, so a
		// recycled row never keeps the stars of its previous item.
		try {
			holder.mScoreImage.setRating(Float.parseFloat(item.getUserScore()));
		} catch (Exception e) {
			holder.mScoreImage.setRating(0);
		}

		return convertView;
	}
	
	public void setShowDisatcne(boolean isShowDisatcne){
		this.isShowDistance = isShowDisatcne;
	}

}
