package com.bradalor.android.customview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view that keeps the URI it was given and reports start, pause, stop and completion to a
 * MediaControllListener, so a page can switch its play button and progress bar.
 */
public class VideoViewDisplay extends VideoView {

	public interface MediaControllListener {
		void onStart();

		void onPause();

		void onStop();

		void onComplete();
	}

	MediaControllListener mMediaControllListener;
	Uri mUri;

	public VideoViewDisplay(Context context) {
		this(context, null);
	}

	public VideoViewDisplay(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoViewDisplay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (mMediaControllListener != null) {
					mMediaControllListener.onComplete();
				}
			}
		});
	}

	/**
	 * The URI last given to setVideoURI, or null.
	 */
	public Uri getUri() {
		return mUri;
	}

	@Override
	public void pause() {
		super.pause();
		if (mMediaControllListener != null) {
			mMediaControllListener.onPause();
		}
	}

	public void setMediaControllListener(MediaControllListener listener) {
		mMediaControllListener = listener;
	}

	@Override
	public void setVideoURI(Uri uri) {
		mUri = uri;
		super.setVideoURI(uri);
	}

	@Override
	public void start() {
		super.start();
		if (mMediaControllListener != null) {
			mMediaControllListener.onStart();
		}
	}

	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if (mMediaControllListener != null) {
			mMediaControllListener.onStop();
		}
	}

}
