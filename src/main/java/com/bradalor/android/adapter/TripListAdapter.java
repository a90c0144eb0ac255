/*
 * Binds a ListView whose items are either Trip objects or Lists of Banner. getItemViewType treats
 * any List as a banner row, and getView inflates or recycles the matching layout, keeping a
 * ViewHolder or BannerHolder in the row's tag. Trip rows load a cover and an avatar through
 * ImageLoaderUtils, show lock, featured and optional download icons, and build a title and a
 * summary line. Banner rows show the first one or two banners of the list side by side. Download
 * taps go through one shared listener that reads the Trip from the icon's tag and hands it to
 * CYJDownloadAgent.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.UserActivity;
import com.bradalor.android.customview.DownloadImageView;
import com.bradalor.android.customview.HeightFollowWidthImageView;
import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.displayer.AvatarRoundBorderDisplayer;
import com.bradalor.android.model.Banner;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

import java.util.List;

public class TripListAdapter  extends AbstractListAdapter{
	/**
	 * The two type ids must stay within 0 to getViewTypeCount()-1, as ListView requires.
	 */
	private static int VIEW_TYPE_TRIP = 0;
	private static final int VIEW_TYPE_BANNER = 1;
	public interface OnBannerItemClickListener{
		void onBannerItemClick(Banner banner);
	}
	
	/**
	 * Only the second constructor can turn this on.
	 */
	boolean showDownloadIcon = false;
	BitmapDisplayer mDisplayer;
	int paddingHorizontal;
	int paddingFirst;
	boolean showAvatar;
	OnBannerItemClickListener onBannerItemClickListener;
	
	/**
	 * With this constructor the download icon stays hidden.
	 */
	public TripListAdapter(Context context,List tripList) {
		super(context,tripList);
		init();
	}	
	
	/**
	 * Starts with a null item list.
	 */
	public TripListAdapter(Context context, boolean showDownloadIcon) {
		super(context,null);
		this.showDownloadIcon = showDownloadIcon;
		init();
	}

	/**
	 * The avatar displayer is sized to the small avatar dimension. paddingFirst is the small
	 * padding minus the small list spacing, so 12 px and 4 px give 8 px, and it can be negative.
	 */
	void init(){
		showAvatar = true;
		mDisplayer = new AvatarRoundBorderDisplayer(mContext, mContext.getResources().getDimensionPixelSize(R.dimen.default_avatar_size_small));		
		paddingHorizontal = mContext.getResources().getDimensionPixelSize(R.dimen.default_padding_small);
		paddingFirst = paddingHorizontal - mContext.getResources().getDimensionPixelSize(R.dimen.default_list_spacing_small);
	}
	
	
//	click listener for the download icon-----------------
	 private View.OnClickListener clickListener = new View.OnClickListener() {
		 
		// Shared by every row's download icon; getView stores the row's Trip as the tag, and the
		// icon's current state goes with it so the agent can choose the operation.
		@Override
		public void onClick(View v) {
			Trip trip = (Trip)v.getTag();
			DownloadImageView dTv = (DownloadImageView)v;
			if(trip!=null && dTv!=null){
				CYJDownloadAgent.getInstance().operateDownloadTask(trip, dTv.getState());
			}
		}
	};
	 
//	end of download click listener----------------
	 

	@Override
	public int getViewTypeCount() {
		// One type for trip rows and one for banner rows.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Any List item counts as a banner row, and everything else is cast to Trip in getView.
		return getItem(position) instanceof List ? VIEW_TYPE_BANNER : VIEW_TYPE_TRIP;
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		int type = getItemViewType(position);
		ViewHolder holder;
		BannerHolder bannerHolder;
		if(type == VIEW_TYPE_TRIP){
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.trip_list_item, null);
				holder = new ViewHolder();
				holder.coverView = (HeightFollowWidthImageView) convertView.findViewById(R.id.trip_item_cover);
				holder.lockView = (ImageView) convertView.findViewById(R.id.trip_item_lock);
				holder.downloadView = (DownloadImageView) convertView.findViewById(R.id.download);
				holder.featuredView = (ImageView) convertView.findViewById(R.id.trip_item_featured);
				holder.avatarView = (ImageView) convertView.findViewById(R.id.trip_item_avatar);
				holder.titleView = (TextView) convertView.findViewById(R.id.trip_item_name);
				holder.summaryView = (TextView) convertView.findViewById(R.id.trip_item_summary);
				holder.hazyLayer = convertView.findViewById(R.id.trip_item_hazy_layer);
				// The cover's width-to-height ratio is set only once, when the row is inflated.
				holder.coverView.setWHRatio(1.67f);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final Trip trip = (Trip)item;
			String coverUrl = trip.getFrontCoverPhotoUrl();
			// Only http paths get the "-600x400" size suffix, and never twice: a remote path p
			// becomes p-600x400, while local paths are left unchanged.
			if (ImageLoaderUtils.isHttpPath(coverUrl)) {
				if (!coverUrl.endsWith("-600x400")) {
					coverUrl += "-600x400";
				}
			}
			
			// Visibility is set on every bind because a recycled row may come from a different
			// trip.
			holder.downloadView.setVisibility(showDownloadIcon?View.VISIBLE:View.GONE);
			if (showDownloadIcon){
				holder.downloadView.setDownloadID(trip.getRemoteId());
				holder.downloadView.setShowfinishedIcon(false);
				holder.downloadView.setTag(trip);
				holder.downloadView.setOnClickListener(clickListener);
				// The task state is looked up only while the download service is connected.
				if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
					int state = CYJDownloadAgent.getInstance().getTaskState(trip.getRemoteId());
					holder.downloadView.setState(state);
				}
			}
			
			final View hazyLayer = holder.hazyLayer;
			// Recycled rows first have the hazy layer hidden and the progress reset; the layer is
			// shown again only after the cover finishes loading.
			holder.hazyLayer.setVisibility(View.GONE);
			holder.coverView.getProgressBar().setProgress(0);
			ImageLoaderUtils.displayPic(coverUrl, holder.coverView, true, true, true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1,
											  Bitmap arg2) {
					hazyLayer.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			}, false);

			// A tap on the avatar opens UserActivity with the trip's user in the "user" extra.
			if(showAvatar){
				ImageLoaderUtils.displayPic(trip.getCurrentUser().getImage(), 
											holder.avatarView, 
											true, 
											true, 
											R.drawable.thumbnail_a_default, 
											mDisplayer,
											false);
				holder.avatarView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,UserActivity.class);
						intent.putExtra("user", trip.getCurrentUser());
						mContext.startActivity(intent);
					}
				});
			} else {
				holder.avatarView.setVisibility(View.GONE);
			}

			// The lock icon shows only for private trips that also have a non-empty password.
			if(trip.getPrivacy() && !TextUtils.isEmpty(trip.getPassword())){
				holder.lockView.setVisibility(View.VISIBLE);
			} else {
				holder.lockView.setVisibility(View.GONE);
			}
			if(trip.isFeatured()){
				holder.featuredView.setVisibility(View.VISIBLE);
			} else {
				holder.featuredView.setVisibility(View.GONE);
			}
			String tripTitle  = trip.getName();
			// Trips in a series get their 1-based position appended, so serial position 2 gives
			// "Name(3)".
			if(trip.getSerialId() != null && trip.getSerialId() > 0){
				tripTitle += String.format("(%d)", trip.getSerialPosition() + 1);
			}
			holder.titleView.setText(tripTitle);
			// A null photo count shows as 0, and a missing start date drops the date and its " / "
			// separator from the summary.
			int photoCount = trip.getPhotosCount() == null ? 0 : trip.getPhotosCount();
			int dayCount = trip.getDays();
			String dateStr = trip.getStartDate() == null ? "" : DateUtils.longString(mContext, trip.getStartDate())
																		+ " / ";
			holder.summaryView.setText(String.format(mContext.getString(R.string.user_home_list_trip_infos), dateStr, dayCount, photoCount));
		} else {
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.featured_article_banner_item, null);
				bannerHolder = new BannerHolder();
				bannerHolder.cover = (HeightFollowWidthImageViewNoProgress) convertView.findViewById(R.id.article_banner_item_cover);
				bannerHolder.cover2 = (HeightFollowWidthImageViewNoProgress) convertView.findViewById(R.id.article_banner_item_cover_2);
				convertView.setTag(bannerHolder);
			} else {
				bannerHolder = (BannerHolder) convertView.getTag();
			}
			// The first banner is always read, so a banner item must hold at least one Banner.
			final List<Banner> banners = (List<Banner>)item;
			final HeightFollowWidthImageViewNoProgress img = bannerHolder.cover;
			// The fixed query suffix is appended to the image URL. The image stays centred inside
			// while loading and switches to centre-crop once a bitmap arrives.
			ImageLoaderUtils.displayPic( banners.get(0).getImageUrl() + "?imageView2/1/w/441/h/300/format/jpg" , img, true,true, true,Config.RGB_565,null,new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					img.setScaleType(ScaleType.CENTER_INSIDE);
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					if(arg2 != null)
					img.setScaleType(ScaleType.CENTER_CROP);
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					
				}			
			},false);
			// The listener is read at bind time, so one set later applies only to rows bound after
			// that.
			if(onBannerItemClickListener != null){
				bannerHolder.cover.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						onBannerItemClickListener.onBannerItemClick(banners.get(0));
					}
				});
			}
			

			// Banners after the second are ignored; with a single banner the second cover is made
			// INVISIBLE, so it still takes up its space.
			if(banners.size() > 1){
				final Banner secondBanner = banners.get(1);
				final HeightFollowWidthImageViewNoProgress img2 = bannerHolder.cover2;
				ImageLoaderUtils.displayPic(secondBanner.getImageUrl() + "?imageView2/1/w/441/h/300/format/jpg", img2, true,true, true,Config.RGB_565,null,new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						img2.setScaleType(ScaleType.CENTER_INSIDE);
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if(arg2 != null)
						img2.setScaleType(ScaleType.CENTER_CROP);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						
					}			
				},false);
				if(onBannerItemClickListener != null){
					bannerHolder.cover2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							onBannerItemClickListener.onBannerItemClick(secondBanner);
						}
					});
				}
				bannerHolder.cover2.setVisibility(View.VISIBLE);
			} else
				bannerHolder.cover2.setVisibility(View.INVISIBLE);
		}
		// Horizontal padding applies to every row, but paddingFirst is applied only as the top of
		// the first row and the bottom of the last row, so a single row gets both.
		convertView.setPadding(paddingHorizontal, position == 0 ? paddingFirst : 0, paddingHorizontal, position == (getCount() - 1) ? paddingFirst : 0);
		return convertView;
	}

	/**
	 * Read during getView, so the change shows only on rows bound after it.
	 */
	public void setShowAvatar(boolean showAvatar) {
		this.showAvatar = showAvatar;
	}

	/**
	 * Caches a trip row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		View hazyLayer;
		HeightFollowWidthImageView coverView;
		DownloadImageView downloadView;
		ImageView lockView;
		ImageView featuredView;
		ImageView avatarView;
		TextView titleView;
		TextView summaryView;
	}
	
	/**
	 * Caches the two banner image views of a banner row.
	 */
	class BannerHolder{
		HeightFollowWidthImageViewNoProgress cover;
		HeightFollowWidthImageViewNoProgress cover2;
	}

	public void setOnBannerItemClickListener(OnBannerItemClickListener onBannerItemClickListener) {
		this.onBannerItemClickListener = onBannerItemClickListener;
	}
}
