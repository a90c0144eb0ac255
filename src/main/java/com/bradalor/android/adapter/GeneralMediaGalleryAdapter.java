/*
 * Supplies the pages of a ViewPager gallery from a list of media items, and builds a fresh view
 * for each position. An item with an image URL gets an image page. Otherwise an item with a video
 * URL gets a video page. Otherwise the item gets a text page showing its description. Each built
 * page is tagged with its item and gets the optional page-click handler; masked pages also get
 * like and comment counters wired to the operation listener. Because getItemPosition always
 * answers POSITION_NONE, every page is rebuilt after a data change, and nearly all listeners are
 * read when a page is built, the video play button being the one that reads its listener on click.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.GalleryImageView;
import com.bradalor.android.customview.GalleryVideoView;
import com.bradalor.android.customview.ImageViewWithProgress;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.customview.trainflow.TrainItemDescriptionView;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.model.Note;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Collection;

public class GeneralMediaGalleryAdapter extends PagerAdapterWithPageClickeListener {
	Context mContext;
	ArrayList<GeneralMediaItemInterface> mItems;
	/**
	 * Pixel padding put on all four sides of a text-only page's content; it is read once from
	 * resources in the constructor.
	 */
	int textCchildPadding;
	/**
	 * Used only for its measured size and padding when fitting a video thumbnail.
	 */
	ViewPager mViewPager;
	
	public GeneralMediaGalleryAdapter(Context c,ViewPager vp,ArrayList<GeneralMediaItemInterface> l){
		mContext = c;
		mViewPager = vp;
		// The adapter keeps the caller's list itself, so outside changes to it and addAll/addItem
		// all change what getCount reports; the pager must still be told through
		// notifyDataSetChanged.
		mItems = l;
		textCchildPadding = c.getResources().getDimensionPixelSize(R.dimen.train_flow_item_text_padding_fullscreen);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the page view returned by instantiateItem, so removing it detaches that
		// page.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// Reporting every page as gone makes the ViewPager destroy and re-instantiate all pages on
		// notifyDataSetChanged, so counts and like state are redrawn from the items.
		return POSITION_NONE;
	}
	
	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

			final GeneralMediaItemInterface item = mItems.get(position);
			View page = null;
			
			// Branch order decides the page type: an item with both an image URL and a video URL
			// gets an image page, and one with neither gets a text page.
			if(!TextUtils.isEmpty(item.getImageUrl())){
				
				final GalleryImageView imageView = new GalleryImageView(mContext);
				// Image pages hide the audio control and the outer progress bar; loading feedback
				// is left to the photo view.
				imageView.getAudioPlayView().setVisibility(View.GONE);
				imageView.getProgressBar().setVisibility(View.GONE);
				ImageLoaderUtils.displayPic(item.getImageUrl(), imageView.getPhotoView(), true,true,true, Config.RGB_565, null, new ImageLoadingListener() {
	
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// A new load clears any earlier failure message.
						imageView.getPhotoView().getLoadInfoView().setVisibility(View.GONE);;
					}
	
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On failure the photo view shows an error text in place of the picture
						// and stops its spinner.
						imageView.getPhotoView().getLoadInfoView().setVisibility(View.VISIBLE);
						imageView.getPhotoView().getLoadInfoView().setText(R.string.load_img_failed_error);
						imageView.getPhotoView().getProgressBar().setVisibility(View.GONE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {
						
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
	
					}
				},false);
				
				imageView.setText(item.getDesc());
				
				// The listener is read here, not at click time, so a listener set after this page
				// was built never receives its more clicks.
				if(mOnMaskItemClickListener!=null){
					imageView.getMoreMask().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemMoreClick(imageView.getMaskView(),imageView.getMoreMask(),item);
						}
					});
				}
				
				page = imageView;
				
			} else if(!TextUtils.isEmpty(item.getVideoUrl())){
				
				final GalleryVideoView videoPage = new GalleryVideoView(mContext);
				// The thumbnail is loaded from the video URL with a fixed query suffix appended,
				// so the frame image is fetched separately from the video itself.
				ImageLoaderUtils.displayPic(item.getVideoUrl()+"?vframe/jpg/offset/0/w/800/rotate/auto", videoPage.getPhotoView(), true,true,true,Config.RGB_565,null,
						new ImageLoadingListener() {
		
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								videoPage.getPhotoView().getLoadInfoView().setVisibility(View.GONE);;
							}
		
							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								videoPage.getPhotoView().getLoadInfoView().setVisibility(View.VISIBLE);
								videoPage.getPhotoView().getLoadInfoView().setText(R.string.load_video_img_failed_error);
								videoPage.getPhotoView().getProgressBar().setVisibility(View.GONE);
							}
							
							@Override
							public void onLoadingComplete(String imageUri, View v, Bitmap bitmap) {

								if(bitmap!=null){
									int w = bitmap.getWidth();
									int h = bitmap.getHeight();
									
									int sw,sh;
									
									// fit the video frame inside the pager, keeping its aspect ratio
									if((float)w/h > (float)mViewPager.getMeasuredWidth()/mViewPager.getMeasuredHeight()){
										sw = mViewPager.getMeasuredWidth() - mViewPager.getPaddingLeft() - mViewPager.getPaddingRight();
										sh = (int) (((float)h/(float)w)*sw);
									} else{
										sh = mViewPager.getMeasuredHeight() - mViewPager.getPaddingTop() - mViewPager.getPaddingBottom();
										sw = (int)(((float)w/(float)h) * sh);
									}
									
									// Video and background frame get the same centred size, so the
									// video plays exactly over its thumbnail.
									FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(sw, sh);
									FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(
											sw, sh);
									blp.gravity = Gravity.CENTER;
									vlp.gravity = Gravity.CENTER;
									videoPage.getVideoView().setLayoutParams(vlp);
									videoPage.getPhotoView().setLayoutParams(blp);
								}
								
							}
							
							@Override
							public void onLoadingCancelled(String imageUri, View view) {
		
							}
				},false);
				
				// Unlike the other handlers, this one checks the operation listener at click time,
				// so it works even if the listener is set after the page was built.
				videoPage.getPlayView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(mOnMaskItemClickListener!=null){
							mOnMaskItemClickListener.onItemVideoPlayClick(videoPage.getPlayView(), videoPage.getDownloadProgressBar(), videoPage.getVideoView(), videoPage.getProgressBar(), item);
						}
					}
				});
				
				final VideoViewDisplay videoView = videoPage.getVideoView();
				final ProgressBar videoProgressBar = videoPage.getProgressBar();
				final ImageButton playView = videoPage.getPlayView();
				final ImageViewWithProgress bgView = videoPage.getPhotoView();
				// The playback bar starts empty; its maximum is only set once playback starts.
				videoProgressBar.setProgress(0);
				videoPage.getVideoView().seekTo(1);
				// These callbacks keep the play button, progress bar and thumbnail in step with
				// playback, all timed by the one UPDATE_DURATION of 200 ms.
				videoPage.getVideoView().setMediaControllListener(new VideoViewDisplay.MediaControllListener() {
					int UPDATE_DURATION = 200;
					@Override
					public void onStop() {
						onPause();
					}
					// Polls the position every 200 ms and reschedules itself only while the video
					// is playing, so it stops on its own once playback ends.
					Runnable updateProgressTask = new Runnable() {
						
						@Override
						public void run() {
							if(videoView.isPlaying()){
								videoProgressBar.setProgress(videoView.getCurrentPosition());
								videoProgressBar.postDelayed(this, UPDATE_DURATION);
							}
						}
					};
					
					@Override
					public void onStart() {
						// The thumbnail stays over the video for 200 ms after start before it is
						// hidden.
						bgView.postDelayed(new Runnable() {
							@Override
							public void run() {
								bgView.setVisibility(View.GONE);
							}
						}, UPDATE_DURATION);
						// Max is the duration and progress is the current position, both from the
						// video view, so the bar fills in proportion to playback.
						videoProgressBar.setMax(videoPage.getVideoView().getDuration());
						videoProgressBar.postDelayed(updateProgressTask, UPDATE_DURATION);
						playView.setImageResource(R.drawable.icon_pause_audio_frequency);
						// The pause icon is set but the button is hidden while playing; onPause
						// shows it again with the play icon.
						playView.setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onPause() {
						// Removing the pending poll stops progress updates while the bar keeps its
						// last position.
						videoProgressBar.removeCallbacks(updateProgressTask);						
						playView.setImageResource(R.drawable.icon_vertica_play);
						playView.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onComplete() {
						// Filling the bar first shows completion even if the last poll fell short
						// of the end.
						videoProgressBar.setProgress(videoProgressBar.getMax());
						onPause();
					}
				});
				
				if(mOnMaskItemClickListener!=null){
					videoPage.getMoreMask().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnMaskItemClickListener.onItemMoreClick(videoPage.getMaskView(),videoPage.getMoreMask(),item);
						}
					});
				}
				
				page = videoPage;
			} else{

				// Items with neither URL show only their description as padded text.
				final TrainItemDescriptionView descriptionPage = new TrainItemDescriptionView(mContext);
				
				descriptionPage.setTextViewTextAppearance(R.style.TextStyle3);
				descriptionPage.setContent(item.getDesc());
				descriptionPage.getContentView().setPadding(
						textCchildPadding,
						textCchildPadding,textCchildPadding,textCchildPadding);

				page = descriptionPage;
				
			}
			
			page.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));

			// Page clicks are wired only if a page listener exists when the page is built; the
			// callback gets the container and this page's position.
			if(mPageClickListener!=null){
				page.setFocusable(true);
				page.setClickable(true);
				page.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPageClickListener.onPageClick(container, position, v);
					}
				});
			}
			
			if(page instanceof TrainItemMaskedView){
				final TrainItemMaskedView mv = (TrainItemMaskedView)page;
				
				// The more control is enabled for image and video pages only, so any other masked
				// page never shows it.
				boolean moreMaskEnable = mv instanceof GalleryImageView || mv instanceof GalleryVideoView;
						
				mv.setMoreMaskEnable(moreMaskEnable);
				
				final TextView like = mv.getLikeMask();
				// Likes show only for items with a positive likeable id; otherwise the control is
				// hidden.
				if(item.getLikeableId()!=null && item.getLikeableId()>0){

					// A count of 5 shows "5"; a null or zero count shows an empty label rather
					// than 0.
					like.setText(""+(item.getLikesCount()!=null&&item.getLikesCount()!=0?item.getLikesCount():""));
					if(mOnMaskItemClickListener!=null){
						like.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mOnMaskItemClickListener.onItemLikeClick(mv.getMaskView(), like, item);
							}
						});
					}
					
					// Selected state marks whether the current user already liked the item.
					like.setSelected(item.getCurrentUserLike());
					like.setVisibility(View.VISIBLE);
				} else{
					like.setVisibility(View.GONE);
				}
				
				final TextView comment = mv.getCommentMask();
				// Comments follow the same rule as likes: hidden without a positive commentable
				// id, an empty label for a null or zero count, and selected when the current user
				// has commented.
				if(item.getCommentableId()!=null && item.getCommentableId()>0){

					comment.setText(""+(item.getCommentsCount()!=null && item.getCommentsCount()!=0?item.getCommentsCount():""));
					if(mOnMaskItemClickListener!=null){
						comment.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mOnMaskItemClickListener.onItemCommentClick(mv.getMaskView(), comment, item);
							}
						});
					}
					comment.setSelected(item.getCurrentUserComment());
					comment.setVisibility(View.VISIBLE);
				} else{
					comment.setVisibility(View.GONE);
				}
				
			}
			
			// The tag lets code holding only the view find the item it shows.
			page.setTag(item);
			// Added at index 0, the new page goes to the front of the container's child order.
			container.addView(page,0);
			
			// The page view itself is the key object that isViewFromObject compares against.
			return page;
		
		
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}
	
	OnOperationItemClickListener mOnMaskItemClickListener;
	
	/**
	 * Callbacks for the controls on a page; each receives the views involved, so the handler can
	 * update them, together with the item.
	 */
	public static interface OnOperationItemClickListener{
		public void onItemVideoPlayClick(View playView,ProgressBar downloadProgressBar,VideoViewDisplay videoView,ProgressBar playProgressBar,GeneralMediaItemInterface item);
		public void onItemAudioPlayClick(ImageButton playButton,ProgressBar progressBar,GeneralMediaItemInterface item);
		public void onItemLikeClick(View maskView, TextView likeTextView,GeneralMediaItemInterface item);
		public void onItemCommentClick(View maskView, TextView commentTextView,GeneralMediaItemInterface item);
		public void onItemMoreClick(View maskView, View moreView,GeneralMediaItemInterface item);
	}
	
	public void setOnOperationItemClickListener(OnOperationItemClickListener l){
		mOnMaskItemClickListener = l;
	}
	
	/**
	 * Neither add method notifies the pager, so call notifyDataSetChanged afterwards.
	 */
	public void addAll(Collection<GeneralMediaItemInterface> note){
		mItems.addAll(note);
	}
	
	public void addItem(GeneralMediaItemInterface item){
		mItems.add(item);
	}

	public GeneralMediaItemInterface getItem(int pos){
		return mItems.get(pos);
	}
	
	/**
	 * Returns -1 when the note is not in the list; matching uses the items' equals.
	 */
	public int indexOf(Note item){
		return mItems.indexOf(item);
	}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}
	
}
