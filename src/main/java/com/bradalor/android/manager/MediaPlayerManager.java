/*
 * Plays one note's audio at a time through a single MediaPlayer held by a singleton, preferring
 * the note's local file over its URL. startPlaying either resumes the current note or releases the
 * old player and prepares a new one asynchronously. onPrepared sets the bar's maximum to the
 * duration and calls play, which starts playback and schedules mProgressUpdater on the main looper
 * every 200 ms. Pausing and completion stop the updater, and releaseMediaPlayer also forgets the
 * note and the prepared flag.
 */
package com.bradalor.android.manager;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ProgressBar;

import com.bradalor.android.model.Audio;
import com.bradalor.android.model.Note;

import java.io.IOException;

/**
 * Plays the audio of one note at a time, its local file if it has one, else its URL, and moves a
 * progress bar (in milliseconds) while it plays. Starting the note that is paused resumes it;
 * starting another note drops the one before.
 */
public class MediaPlayerManager {

	public interface OnStartListener {
		void onStart(MediaPlayer mp);
	}

	static final String TAG = "MediaPlayerManager";
	static final int UPDATE_DURATION = 200;

	private static MediaPlayerManager sInstance;

	MediaPlayer mMediaPlayer;
	Note mCurrentAudioNote;
	/**
	 * False from player creation until onPrepared; play must not run before then, since
	 * MediaPlayer.start is only valid on a prepared player.
	 */
	boolean mPrepared;
	ProgressBar mProgressBar;
	OnStartListener mOnStartListener;
	MediaPlayer.OnCompletionListener mOnCompletionListener;
	final Handler mHandler = new Handler(Looper.getMainLooper());

	final Runnable mProgressUpdater = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself only while playing, so a pause or the end of the clip stops the
			// loop; a 60000 ms clip gets about 300 updates.
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
				mProgressBar.setProgress(mMediaPlayer.getCurrentPosition());
				mHandler.postDelayed(this, UPDATE_DURATION);
			}
		}
	};

	public static synchronized MediaPlayerManager getInstance() {
		if (sInstance == null) {
			sInstance = new MediaPlayerManager();
		}
		return sInstance;
	}

	public MediaPlayer getMediaPlayer() {
		return mMediaPlayer;
	}

	public Note getmCurrentAudioNote() {
		return mCurrentAudioNote;
	}

	public void pausePlaying() {
		mHandler.removeCallbacks(mProgressUpdater);
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public void releaseMediaPlayer() {
		mHandler.removeCallbacks(mProgressUpdater);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mCurrentAudioNote = null;
		mPrepared = false;
	}

	public void startPlaying(Note note, ProgressBar progressBar,
			MediaPlayer.OnCompletionListener onCompletionListener,
			OnStartListener onStartListener) {
		mProgressBar = progressBar;
		mOnStartListener = onStartListener;
		mOnCompletionListener = onCompletionListener;
		// Notes are compared by reference; a match keeps the existing player, and the bar and
		// listeners stored just above replace the earlier ones.
		if (note == mCurrentAudioNote && mMediaPlayer != null) {
			// Still preparing: it starts when ready.
			if (mPrepared) {
				play();
			}
			return;
		}
		releaseMediaPlayer();
		Audio audio = note == null ? null : note.getCurrentAudio();
		if (audio == null) {
			return;
		}
		// A null local path falls back to the remote URL.
		String source = audio.getLocalUrl() != null ? audio.getLocalUrl() : audio.getUrl();
		mCurrentAudioNote = note;
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				mProgressBar.setMax(mp.getDuration());
				play();
			}
		});
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mHandler.removeCallbacks(mProgressUpdater);
				if (mOnCompletionListener != null) {
					mOnCompletionListener.onCompletion(mp);
				}
			}
		});
		try {
			mMediaPlayer.setDataSource(source);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			// A bad source releases the player at once, leaving no current note, so the next call
			// for this note builds a fresh player.
			Log.e(TAG, "cannot play " + source, e);
			releaseMediaPlayer();
		}
	}

	void play() {
		mMediaPlayer.start();
		if (mOnStartListener != null) {
			mOnStartListener.onStart(mMediaPlayer);
		}
		// Removing first keeps only one pending updater, so resuming twice does not double the
		// update rate.
		mHandler.removeCallbacks(mProgressUpdater);
		mHandler.postDelayed(mProgressUpdater, UPDATE_DURATION);
	}

}
