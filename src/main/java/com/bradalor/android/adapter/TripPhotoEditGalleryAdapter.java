/*
 * Supplies ViewPager pages for editing a gallery of notes. Each note becomes either a zoomable
 * photo page, with a play button when it has audio, or a video page with a thumbnail, an inline
 * player and a play button. instantiateItem builds each page, adds it to the container and returns
 * the page view itself as its key, and destroyItem removes it. Taps go to the page click listener
 * inherited from the superclass, while play buttons and player state changes go to the
 * OnMediaPlayClickListener. Both listeners are checked when a page is built, so a listener set
 * later is not wired onto pages that already exist.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bradalor.android.R;
import com.bradalor.android.customview.HeightFollowWidthVideoLayout;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Video;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class TripPhotoEditGalleryAdapter extends PagerAdapterWithPageClickeListener {

	Context mContext;

	LayoutInflater mInflater;

	List<Note> mNotes;

	/**
	 * The adapter only forwards to these callbacks the button, progress bars, player view and note
	 * involved; starting the actual playback is up to the host.
	 */
	public interface OnMediaPlayClickListener {

		public void onItemAudioPlayClick(final ImageButton playButton,
				final ProgressBar dld, final Note note);

		public void onItemVideoPlayClick(final ImageButton playButton,
				final ProgressBar dld, final VideoViewDisplay videoView,
				final ProgressBar dld1, final Note note);

		public void onItemVideoPlayStart();

		public void onItemVideoPlayStop();

	}

	OnMediaPlayClickListener mOnMediaPlayClickListener;

	public TripPhotoEditGalleryAdapter(Context context, List<Note> notes) {
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mNotes = notes;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view) {
		container.removeView((View) view);
	}

	@Override
	public int getCount() {
		return mNotes.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	/**
	 * Returns null for a null list or for a position outside 0..size-1, where mNotes.get would
	 * throw.
	 */
	public Note getNote(int position) {
		return mNotes == null || position < 0 || position >= mNotes.size() ? null
				: mNotes.get(position);
	}

	@Override
	public Object instantiateItem(final ViewGroup container, final int position) {

		final Note note = mNotes.get(position);
		final Photo photo = note.getCurrentPhoto();
		final Video video = note.getCurrentVideo();

		View view = null;

		if (photo != null) {

			view = mInflater.inflate(R.layout.trip_edit_gallery_item_photo,
					null);
			PhotoView photoImg = (PhotoView) view
					.findViewById(R.id.trip_edit_gallery_item_photo_img);
			final ImageButton playButton = (ImageButton) view
					.findViewById(R.id.trip_edit_gallery_item_photo_play);
			if (photo != null) {

				// The local file is used when set; the fourth argument to displayPic is true only
				// for the remote URL.
				boolean isLocalImage = photo.getLocalUrl() != null;
				ImageLoaderUtils.displayPic(isLocalImage ? photo.getLocalUrl()
						: photo.getUrl(), photoImg, true, isLocalImage ? false : true, null, false);
			}

			// The image gets its own tap callback because the PhotoView attacher handles touches
			// on the image itself.
			if (mPageClickListener != null) {
				photoImg.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View arg0, float arg1, float arg2) {
						mPageClickListener.onPageClick(container, position,
								arg0);
					}
				});
			}

			// The play button on a photo page shows only for notes with a current audio, and no
			// progress bar is passed for audio.
			if (note.getCurrentAudio() != null) {
				playButton.setVisibility(View.VISIBLE);
				playButton.setImageResource(R.drawable.icon_play_audio_frequency);
				if (mOnMediaPlayClickListener != null) {
					playButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnMediaPlayClickListener.onItemAudioPlayClick(
									playButton, null, note);
						}
					});
				}
			}else{
				playButton.setVisibility(View.GONE);
			}

		} else if (video != null) {
			view = mInflater.inflate(R.layout.trip_edit_gallery_item_video,
					null);
			final ImageView videoImg = (ImageView) view
					.findViewById(R.id.trip_edit_gallery_item_video_img);
			final VideoViewDisplay videoView = (VideoViewDisplay) view
					.findViewById(R.id.trip_edit_gallery_item_video_display);
			final ImageButton playButton = (ImageButton) view
					.findViewById(R.id.trip_edit_gallery_item_video_play);
			final HeightFollowWidthVideoLayout videoContainer = (HeightFollowWidthVideoLayout) view
					.findViewById(R.id.trip_edit_gallery_item_video_container);
			final ProgressBar dlProgress = (ProgressBar) view
					.findViewById(R.id.trip_edit_gallery_item_video_dld_progress);

			// Width over height as a float, e.g. 1920x1080 gives about 1.78, so the container
			// derives its height from its width. The 1.0F factor avoids integer division, which
			// would give 1.
			float ratio = 1.0F * note.getCurrentVideo()
					.getVideoWidth().intValue()
					/ note.getCurrentVideo().getVideoHeight().intValue();
			videoContainer.setWHRatio(ratio);

			// A remote video's thumbnail is loaded from its URL with an image query appended; a
			// local file is thumbnailed through VideoThumb.
			if(video.getLocalUrl() == null){
				ImageLoaderUtils.displayPic(video.getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto", videoImg, true, true, null, false);
			}else{
				VideoThumb.displayThumb(mContext, videoImg, video.getLocalUrl());
			}

			playButton.setImageResource(R.drawable.icon_vertica_play);
			if (mOnMediaPlayClickListener != null) {
				playButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						mOnMediaPlayClickListener.onItemVideoPlayClick(
								playButton, dlProgress, videoView, null, note);
					}
				});
			}
			// Completion and stop both run the pause path, which restores the play icon and shows
			// the button. Start hides the button but keeps its space. The host listener is checked
			// when each callback fires, not when the page is built.
			videoView
					.setMediaControllListener(new VideoViewDisplay.MediaControllListener() {
						@Override
						public void onComplete() {
							onPause();
						}

						@Override
						public void onPause() {
							playButton
									.setImageResource(R.drawable.icon_vertica_play);
							playButton.setVisibility(View.VISIBLE);
							if (mOnMediaPlayClickListener != null) {
								mOnMediaPlayClickListener.onItemVideoPlayStop();
							}
						}

						@Override
						public void onStart() {
							playButton
									.setImageResource(R.drawable.icon_pause_audio_frequency);
							playButton.setVisibility(View.INVISIBLE);
							if (mOnMediaPlayClickListener != null) {
								mOnMediaPlayClickListener.onItemVideoPlayStart();
							}
						}

						@Override
						public void onStop() {
							onPause();
						}
					});

		}

		// Whole-page clicks also reach the page click listener; the page is made focusable and
		// clickable so it receives them.
		if (mPageClickListener != null) {
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mPageClickListener.onPageClick(container, position, v);
				}
			});
		}

		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	/**
	 * This only removes the item from the list; the pages change once the host calls
	 * notifyDataSetChanged.
	 */
	public void remoteNote(int position) {
		mNotes.remove(position);
	}

	public void setContent(List<Note> datas) {
		mNotes = datas;
	}

	public void setOnMediaPlayClickListener(
			OnMediaPlayClickListener onMediaPlayClickListener) {
		mOnMediaPlayClickListener = onMediaPlayClickListener;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

}
