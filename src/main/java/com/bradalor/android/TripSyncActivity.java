/*
 * Syncs one locally stored trip with the server and then moves its media files in both directions.
 * onCreate loads the trip and calls sync, which posts the trip and its delete records as JSON; on
 * success a worker thread merges the returned structure into the local database and fills six
 * lists of notes whose photo, audio or video must be uploaded or downloaded. checkIfGoToSyncMedia
 * then starts syncPhotos at once on wifi or when the estimate is zero, otherwise it waits for a
 * click. syncPhotos runs a producer that fills the bounded mPool and a consumer that hands tasks
 * to the main-thread handler, which starts the HTTP transfers. Each transfer callback counts the
 * task, animates the ring and calls checkProgress, which ends the run in STATE_FINISHED or
 * STATE_ERROR.
 */
package com.bradalor.android;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.customview.HoloCircularProgressBar;
import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.Audio;
import com.bradalor.android.model.DaoSession;
import com.bradalor.android.model.DeleteInfo;
import com.bradalor.android.model.DeleteInfoDao;
import com.bradalor.android.model.Memo;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.NodeDao;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.NoteDao;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.SyncMapping;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.TipText;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripDayDao;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.Video;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.FileUtils;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.NetworkUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides click handling it receives the dialog callbacks, which react to REQUEST_CODE_ERROR and
 * to nothing else.
 */
public class TripSyncActivity extends BaseBackActivity implements
		OnClickListener, ISimpleDialogListener,
		ISimpleDialogCancelListener {

	/**
	 * Capacity of mPool and the number of peeks in findNextTask. A task leaves the queue only when
	 * its transfer callback removes it, so at most three tasks are waiting or in flight, and the
	 * producer blocks on put until a slot frees.
	 */
	private static final int POOL_MAX_CAPABILITY = 3;

	/**
	 * Request code matched by onPositiveButtonClicked, which reruns sync, and by
	 * onNegativeButtonClicked, which closes the screen.
	 */
	private static final int REQUEST_CODE_ERROR = 100;

	private HoloCircularProgressBar mHoloCircularProgressBar;

	private TextView mProgressText;

	/**
	 * Status line naming the current phase, e.g. the upload message filled with "item 2 of 5".
	 */
	TextView mInfo;

	/**
	 * A single button whose role follows mState: stop while syncing, start on mobile data when
	 * idle, continue after a partial failure, close when finished.
	 */
	Button mSyncBtn;
	
	Button mShareBtn;

	Button mReturnBtn;

	View mWarning3G;
	
	View mFailedInfo;

	/**
	 * Client for the upload calls; stopTask cancels the requests tagged with this activity on it.
	 * Its user agent is set in onCreate.
	 */
	AsyncHttpClient mClient;

	/**
	 * Client for the media downloads, with a 10000 ms timeout set in onCreate.
	 */
	AsyncHttpClient mAsyncHttpClient;

	BradaLorApplication mApplication;

	CacheManager mCacheManager;

	FileNameGenerator fileNameGenerator;

	/**
	 * Local trip loaded from the "trip_id" extra; when it is null onCreate finishes before any
	 * sync starts.
	 */
	Trip mTrip;

	/**
	 * Trip returned by the server after the merge, carrying the local id. It stays null until the
	 * merge finishes, which stopTask checks before marking the trip unsynced.
	 */
	Trip mRemoteTrip;

	View mProgressContainer;
	
	View mResultSucess;
	
	/**
	 * Notes whose local photo has no remote id yet. The merge fills them and checkProgress
	 * compares their size with mUploadedCounts; the other five lists work the same way for their
	 * media kind and direction.
	 */
	List<Note> mPhotoUploads;
	
	List<Note> mPhotoDownloads;
	
	List<Note> mAudioUploads;
	
	List<Note> mAudioDownloads;

	List<Note> mVideoUploads;
	
	List<Note> mVideoDownloads;
	
	/**
	 * Pending delete records for this trip. They are loaded only when the trip has a nonzero
	 * remote id and are sent as JSON with the sync request.
	 */
	List<DeleteInfo> mDeleteInfo;

	/**
	 * Photo uploads finished so far, failed ones included, so that the phase can reach
	 * mPhotoUploads.size() and checkProgress can complete.
	 */
	int mUploadedCounts = 0;

	int mDownloadedCounts = 0;
	
	int mUploadedAudioCounts = 0;

	int mDownloadedAudioCounts = 0;

	int mUploadedVideoCounts = 0;

	int mDownloadedVideoCounts = 0;
	
	/**
	 * Failed transfers in this run. A nonzero value when every phase is done sends checkProgress
	 * down the error branch.
	 */
	int mErrorOccurs = 0;

	/**
	 * Shared by the producer thread, which puts tasks, the consumer thread, which peeks, and the
	 * main-thread callbacks, which remove finished tasks.
	 */
	BlockingQueue<Task> mPool = new ArrayBlockingQueue(POOL_MAX_CAPABILITY);

	/**
	 * Executor created for each successful sync response; it runs the merge, the producer and the
	 * consumer, and shutdownNow ends the producer and consumer loops that test isShutdown.
	 */
	ExecutorService mService;

	/**
	 * Holds one of the four STATE_ constants below; onClick and onBackPressed branch on it.
	 */
	int mState = STATE_IDLE;
	
	/**
	 * Taken from the "publish" intent extra. When true, a clean finish calls publishTrip before
	 * showing the result.
	 */
	boolean publish;

	static final int STATE_IDLE = 0;

	static final int STATE_SYNCING = 1;

	static final int STATE_FINISHED = 2;

	static final int STATE_ERROR = 3;
	
	/**
	 * Animation currently driving the ring; animate cancels it before starting a new one, so the
	 * latest target wins.
	 */
	private ObjectAnimator mProgressBarAnimator;

	/**
	 * Read from "upload_token" in the sync response and passed to each upload call.
	 */
	String uploadToken;

	/**
	 * Main-thread handler that turns each task message from the consumer thread into an HTTP
	 * transfer, so the callbacks and view updates run on the main thread.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Messages with what == 1 carry a Task in obj; the consumer sends no other code.
			if (msg.what == 1) {
				final Task task = (Task) msg.obj;
				if (task.type == Task.UPLOAD_PHOTO) {
					// The first task of a kind resets the ring to 0% and shows "1 of n" for the
					// new phase.
					if (mUploadedCounts == 0) {
						mHoloCircularProgressBar.setProgress(0);
						mProgressText.setText(String.format("%d%%", 0));
						mInfo.setText(String.format(
								getString(R.string.sync_trip_upload_photo),
								1 + mUploadedCounts, mPhotoUploads.size()));
					}
					final Note note = task.note;
					final Photo photo = note.getCurrentPhoto();
					String fileName = FileUtils.getFileName(
							photo.getLocalUrl(), true);
					// Cover match, in order of preference: first the server cover photo id, when
					// both it and the photo's remote id are set. Then the local cover id, then the
					// local cover file path. The last branch treats a null getFrontCoverPhotoUrl()
					// as no match.
					final boolean isPhotoFrontCover;
					if (mRemoteTrip.getFrontCoverPhotoId() != null
							&& photo.getRemoteId() != null
							&& photo.getRemoteId() != 0) {
						isPhotoFrontCover = mRemoteTrip.getFrontCoverPhotoId()
								.equals(photo.getRemoteId());
					} else if (mTrip.getFrontCoverLocalId() != null) {
						isPhotoFrontCover = mTrip.getFrontCoverLocalId()
								.equals(photo.getId());
					} else {
						isPhotoFrontCover = mTrip.getFrontCoverPhotoUrl() != null
								&& mTrip.getFrontCoverPhotoUrl()
								.equals(photo.getLocalUrl());
					}
					// The upload key is built from the note's updatedAt and the photo's file name,
					// including its extension.
					String key = BradaLorClient.generateUploadPhotoKey(
							note.getUpdatedAt(), fileName);
					Calendar cal = Calendar.getInstance();
					// 加上本地时区的偏移
					long recordedAt = photo.getExifDateTimeOriginal();
					cal.setTimeInMillis(recordedAt);
					// getRawOffset is the zone's standard offset without daylight saving; in a
					// UTC+8 zone 28,800,000 ms are added to the EXIF time.
					recordedAt += cal.getTimeZone().getRawOffset();
					BradaLorClient.uploadPhoto(TripSyncActivity.this, mClient, uploadToken,
							key, photo.getExifLat(), photo.getExifLng(),
							recordedAt, String.valueOf(note.getRemoteId()),
							isPhotoFrontCover, photo.getLocalUrl(),
							new JsonHttpResponseHandler() {
								public void onSuccess(int statusCode,
										Header[] headers,
										org.json.JSONObject response) {
									// The counter goes up before the reply is parsed, so a reply
									// without "id" or "url" still counts as a finished upload.
									mUploadedCounts++;
									try {
										// The server id and url are stored on the photo and the
										// row is updated.
										photo.setRemoteId(response
												.getLong("id"));
										photo.setUrl(response
												.getString("url"));
										// When this photo is the cover, the remote trip records
										// its server id, local path and local id so later cover
										// lookups find it.
										if (isPhotoFrontCover) {
											mRemoteTrip
													.setFrontCoverPhotoId(photo
															.getRemoteId());
											mRemoteTrip.setFrontCoverPhotoUrl(photo.getLocalUrl());
											mRemoteTrip
													.setFrontCoverLocalId(photo
															.getId());
											mApplication.getDaoSession()
													.update(mRemoteTrip);
										}
										mApplication.getDaoSession().update(
												photo);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									// Progress is the finished count over the list size: 2 of 5
									// gives 0.4, animated over 100 ms and then shown as "40%".
									animate(
											mHoloCircularProgressBar,
											null,
											mUploadedCounts
													* ((float) 1 / (float) mPhotoUploads
															.size()), 100);
									// The next item's label is shown only while items remain, so
									// the last one leaves "n of n" on screen.
									if (mUploadedCounts < mPhotoUploads.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_upload_photo),
														1 + mUploadedCounts,
														mPhotoUploads.size()));
									}
									checkProgress();
									// Removing the task frees a slot in mPool for the blocked
									// producer.
									mPool.remove(task);
								};

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										org.json.JSONObject errorResponse) {
									// A failure also counts as done so the phase can finish;
									// mErrorOccurs marks the whole run as partly failed.
									mUploadedCounts++;
									mErrorOccurs++;
									animate(
											mHoloCircularProgressBar,
											null,
											mUploadedCounts
													* ((float) 1 / (float) mPhotoUploads
															.size()), 100);
									if (mUploadedCounts < mPhotoUploads.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_upload_photo),
														1 + mUploadedCounts,
														mPhotoUploads.size()));
									}
									checkProgress();
									mPool.remove(task);
								};
							});
				} else if (task.type == Task.DOWNLOAD_PHOTO) {
					if (mDownloadedCounts == 0) {
						mHoloCircularProgressBar.setProgress(0);
						mProgressText.setText(String.format("%d%%", 0));
						mInfo.setText(String.format(
								getString(R.string.sync_trip_download_photo),
								1 + mDownloadedCounts, mPhotoDownloads.size()));
					}
					final Photo photo = task.note.getCurrentPhoto();
					// The target file is named by the cache's file name generator from the remote
					// url plus ".jpg", so the same url maps to the same file.
					final File file = new File(mCacheManager
							.getIndividualCacheDirectory().getAbsolutePath(),
							fileNameGenerator.generate(photo.getUrl()) + ".jpg");
					mAsyncHttpClient.get(photo.getUrl(),
							new FileAsyncHttpResponseHandler(file) {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										File file) {
									mDownloadedCounts++;
									mErrorOccurs++;
									animate(
											mHoloCircularProgressBar,
											null,
											mDownloadedCounts
													* ((float) 1 / (float) mPhotoDownloads
															.size()), 100);
									if (mDownloadedCounts < mPhotoDownloads
											.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_download_photo),
														1 + mDownloadedCounts,
														mPhotoDownloads.size()));
									}
									checkProgress();
									mPool.remove(task);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, File response) {
									mDownloadedCounts++;
									animate(
											mHoloCircularProgressBar,
											null,
											mDownloadedCounts
													* ((float) 1 / (float) mPhotoDownloads
															.size()), 100);
									if (mDownloadedCounts < mPhotoDownloads
											.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_download_photo),
														1 + mDownloadedCounts,
														mPhotoDownloads.size()));
									}
									// The photo now points at the downloaded file and its row is
									// updated.
									photo.setLocalUrl(file.getAbsolutePath());
									mApplication.getDaoSession().update(photo);

									// If the remote trip's cover url is this photo's remote url,
									// the cover is switched to the local file and local photo id.
									if (mRemoteTrip.getFrontCoverPhotoUrl() != null
											&& mRemoteTrip
													.getFrontCoverPhotoUrl()
													.equals(photo.getUrl())) {
										mRemoteTrip.setFrontCoverPhotoUrl(file
												.getAbsolutePath());
										mRemoteTrip.setFrontCoverLocalId(photo
												.getId());
										mApplication.getDaoSession().update(
												mRemoteTrip);
									}

									// The matching photo in mTrip's loaded tree is refreshed so it
									// sees the new local path.
									Photo destPhoto = TripHelper.getTripPhoto(
											mTrip, photo.getId(), true);
									if (destPhoto != null) {
										mApplication.getDaoSession().refresh(
												destPhoto);
									}

									checkProgress();
									mPool.remove(task);
								}
							});
				} else if (task.type == Task.UPLOAD_AUDIO) {
					if (mUploadedAudioCounts == 0) {
						mHoloCircularProgressBar.setProgress(0);
						mProgressText.setText(String.format("%d%%", 0));
						mInfo.setText(String.format(
								getString(R.string.sync_trip_upload_audio),
								1 + mUploadedAudioCounts, mAudioUploads.size()));
					}
					final Note note = task.note;
					final Audio audio = note.getCurrentAudio();
					// The upload sends the note's remote id as a string with the audio length,
					// recording time and local file.
					BradaLorClient.uploadAudio(TripSyncActivity.this, mClient, uploadToken,
							String.valueOf(note.getRemoteId()), audio.getTimeLength(), 
							audio.getRecordedAt(), audio.getLocalUrl(),
							new JsonHttpResponseHandler() {
								public void onSuccess(int statusCode,
										Header[] headers,
										org.json.JSONObject response) {
									mUploadedAudioCounts++;
									try {
										audio.setRemoteId(response.getLong("id"));
										audio.setUrl(response.getString("url"));
										mApplication.getDaoSession().update(audio);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									animate(
											mHoloCircularProgressBar,
											null,
											mUploadedAudioCounts
													* ((float) 1 / (float) mAudioUploads
															.size()), 100);
									if (mUploadedAudioCounts < mAudioUploads.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_upload_audio),
														1 + mUploadedAudioCounts,
														mAudioUploads.size()));
									}
									checkProgress();
									mPool.remove(task);
								};

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										org.json.JSONObject errorResponse) {
									mUploadedAudioCounts++;
									mErrorOccurs++;
									animate(
											mHoloCircularProgressBar,
											null,
											mUploadedAudioCounts
													* ((float) 1 / (float) mAudioUploads
															.size()), 100);
									if (mUploadedAudioCounts < mAudioUploads.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_upload_audio),
														1 + mUploadedAudioCounts,
														mAudioUploads.size()));
									}
									checkProgress();
									mPool.remove(task);
								};
							});
				} else if (task.type == Task.DOWNLOAD_AUDIO) {
					if (mDownloadedAudioCounts == 0) {
						mHoloCircularProgressBar.setProgress(0);
						mProgressText.setText(String.format("%d%%", 0));
						mInfo.setText(String.format(
								getString(R.string.sync_trip_download_audio),
								1 + mDownloadedAudioCounts, mAudioDownloads.size()));
					}
					final Audio audio = task.note.getCurrentAudio();
					// Audio lands in the same cache directory, named from its url plus ".m4a".
					String absoluteFileName = mCacheManager
							.getIndividualCacheDirectory().getAbsolutePath() 
							+ File.separator
							+ fileNameGenerator.generate(audio.getUrl()) + ".m4a";
					mAsyncHttpClient.get(audio.getUrl(),
							new FileAsyncHttpResponseHandler(new File(absoluteFileName)) {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										File file) {
									mDownloadedAudioCounts++;
									mErrorOccurs++;
									animate(
											mHoloCircularProgressBar,
											null,
											mDownloadedAudioCounts
													* ((float) 1 / (float) mAudioDownloads
															.size()), 100);
									if (mDownloadedAudioCounts < mAudioDownloads
											.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_download_audio),
														1 + mDownloadedAudioCounts,
														mAudioDownloads.size()));
									}
									checkProgress();
									mPool.remove(task);
								}

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, File response) {
									mDownloadedAudioCounts++;
									animate(
											mHoloCircularProgressBar,
											null,
											mDownloadedAudioCounts
													* ((float) 1 / (float) mAudioDownloads
															.size()), 100);
									if (mDownloadedAudioCounts < mAudioDownloads
											.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_download_audio),
														1 + mDownloadedAudioCounts,
														mAudioDownloads.size()));
									}
									// The audio row is updated to point at the downloaded file.
									audio.setLocalUrl(absoluteFileName);
									mApplication.getDaoSession().update(audio);
									checkProgress();
									mPool.remove(task);
								}
							});
				} else if (task.type == Task.UPLOAD_VIDEO) {
					if (mUploadedVideoCounts == 0) {
						mHoloCircularProgressBar.setProgress(0);
						mProgressText.setText(String.format("%d%%", 0));
						mInfo.setText(String.format(
								getString(R.string.sync_trip_upload_vedio),
								1 + mUploadedVideoCounts,
								mVideoUploads.size()));
					}
					final Note note = task.note;
					final Video video = note.getCurrentVideo();
					// Null latitude, longitude, width or height are sent as 0.
					BradaLorClient.uploadVideo(TripSyncActivity.this, mClient, uploadToken,
							String.valueOf(note.getRemoteId()), video.getTimeLength(),
							video.getRecordedAt(), video.getLocalUrl(),
							video.getLat() == null ? 0 : video.getLat(), 
							video.getLng() == null ? 0 : video.getLng(),
							video.getVideoWidth() == null ? 0 : video.getVideoWidth(),
							video.getVideoHeight() == null ? 0 : video.getVideoHeight(),
							new JsonHttpResponseHandler() {

								public void onSuccess(int statusCode,
										final Header[] headers,
										org.json.JSONObject response) {
									mUploadedVideoCounts++;
									try {
										video.setRemoteId(response.getLong("id"));
										video.setUrl(response.getString("url"));
										mApplication.getDaoSession().update(video);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									animate(
											mHoloCircularProgressBar,
											null,
											mUploadedVideoCounts
													* ((float) 1 / (float) mVideoUploads
															.size()), 100);
									if (mUploadedVideoCounts < mVideoUploads.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_upload_vedio),
														1 + mUploadedVideoCounts,
														mVideoUploads.size()));
									}
									checkProgress();
									mPool.remove(task);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										JSONObject errorResponse) {
									// The base handler runs first, then the task is counted and
									// the ring moved like the other failure paths.
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									mUploadedVideoCounts++;
									animate(
											mHoloCircularProgressBar,
											null,
											mUploadedVideoCounts
													* ((float) 1 / (float) mVideoUploads
															.size()), 100);
									if (mUploadedVideoCounts < mVideoUploads.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_upload_vedio),
														1 + mUploadedVideoCounts,
														mVideoUploads.size()));
									}
									mErrorOccurs++;
									checkProgress();
									mPool.remove(task);
								}


							});
				} else if (task.type == Task.DOWNLOAD_VIDEO) {
					if (mDownloadedVideoCounts == 0) {
						mHoloCircularProgressBar.setProgress(0);
						mProgressText.setText(String.format("%d%%", 0));
						mInfo.setText(String.format(
								getString(R.string.sync_trip_download_vedio),
								1 + mDownloadedVideoCounts, mVideoDownloads.size()));
					}
					final Video video = task.note.getVideo();
					// The download url is the stored url with "?avthumb/mp4" appended, and the
					// cache file name is generated from that full url plus ".mp4".
					String videoUrl = video.getUrl() + "?avthumb/mp4";
					String absoluteFileName = mCacheManager.getIndividualCacheDirectory()
							.getAbsolutePath() + File.separator
							+ fileNameGenerator.generate(videoUrl) + ".mp4";
					mAsyncHttpClient.get(videoUrl, 
							new FileAsyncHttpResponseHandler(new File(absoluteFileName)) {

								@Override
								public void onFailure(int statusCode,
										Header[] headers, Throwable throwable,
										File file) {
									mDownloadedVideoCounts++;
									mErrorOccurs++;
									animate(
											mHoloCircularProgressBar,
											null,
											mDownloadedVideoCounts
													* ((float) 1 / (float) mVideoDownloads
															.size()), 100);
									if (mDownloadedVideoCounts < mVideoDownloads.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_download_vedio),
														1 + mDownloadedVideoCounts,
														mVideoDownloads.size()));
									}
									checkProgress();
									mPool.remove(task);
								}

								@Override
								public void onSuccess(int statusCode, Header[] headers,
										File response) {
									mDownloadedVideoCounts++;
									animate(
											mHoloCircularProgressBar,
											null,
											mDownloadedVideoCounts
													* ((float) 1 / (float) mVideoDownloads
															.size()), 100);
									if (mDownloadedVideoCounts < mVideoDownloads.size()) {
										mInfo.setText(String
												.format(getString(R.string.sync_trip_download_vedio),
														1 + mDownloadedVideoCounts,
														mVideoDownloads.size()));
									}
									// The video row is updated to point at the downloaded file.
									video.setLocalUrl(absoluteFileName);
									mApplication.getDaoSession().update(video);
									checkProgress();
									mPool.remove(task);
								}
							});
				}
			}
		};
	};
	/**
	 * Created during activity construction on the main thread; worker threads use it to post view
	 * changes and to start checkIfGoToSyncMedia.
	 */
	Handler mHandler = new Handler();

	/**
	 * Animates the {@link HoloCircularProgressBar}. 
	 * @param progressBar The {@link HoloCircularProgressBar}.
	 * @param listener An {@link AnimatorListener} for the animation.
	 * @param progress from the old progress to the target progress
	 * @param duration of the animation in milliseconds.
	 */
	private void animate(final HoloCircularProgressBar progressBar, final AnimatorListener listener,
						 final float progress, final int duration) {
		// Posting runs the animation on mHandler's thread whichever thread calls animate.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mProgressBarAnimator != null) {
					mProgressBarAnimator.cancel();
				}
				
				// The animator drives the bar's "progress" property from its current value to the
				// target.
				mProgressBarAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
				mProgressBarAnimator.setDuration(duration);
				
				mProgressBarAnimator.addListener(new AnimatorListener() {

					@Override
					public void onAnimationCancel(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// At the end the bar is set to the exact target and the percent text uses
						// the truncated value, so 1/3 shows "33%".
						progressBar.setProgress(progress);
						mProgressText.setText(String.format("%d%%", (int)(progress * 100)));

					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationStart(Animator animation) {
					}
				});
				// The caller's listener is added after the built-in one; sendResult uses it to
				// swap views at the end.
				if (listener != null) {
					mProgressBarAnimator.addListener(listener);
				}
				mProgressBarAnimator.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float updatedProgress = (Float) animation.getAnimatedValue();
						// Each frame writes the animated value to the bar.
						progressBar.setProgress(updatedProgress);
					}
				});
				mProgressBarAnimator.start();
			}
		});
	}

	/**
	 * The run is complete when each counter has reached its list size, which holds at once when
	 * all six lists are empty. A clean run stops the executor, stamps the trip and optionally
	 * publishes it; a run with errors stops the tasks and offers to continue.
	 */
	private boolean checkProgress() {
		if (mDownloadedCounts >= mPhotoDownloads.size()
				&& mUploadedCounts >= mPhotoUploads.size()
				&& mDownloadedAudioCounts >= mAudioDownloads.size()
				&& mUploadedAudioCounts >= mAudioUploads.size()
				&& mDownloadedVideoCounts >= mVideoDownloads.size()
				&& mUploadedVideoCounts >= mVideoUploads.size()) {
			// Reloads mTrip from the database so it sees the rows written during the transfers.
			mTrip.refresh();
			if (mErrorOccurs == 0) {
				mState = STATE_FINISHED;
				if (mService != null && !mService.isShutdown()) {
					// Stops the producer and consumer, whose loops test isShutdown.
					mService.shutdownNow();
				}
				mTrip.resetTripDayList();
				mTrip.setUpdatedAt(DateUtils.currentSeconds());
				// updatedAt and syncAt are set to the same second before the trip is stored.
				mTrip.setSyncAt(mTrip.getUpdatedAt());
				mApplication.getDaoSession().update(mTrip);
				if (publish) {
					BradaLorClient.publishTrip(String.valueOf(mTrip.getRemoteId()),
						new ResponseCallback<Trip>(getApplicationContext()) {
						
						@Override
						public void onSuccess(JSONObject response, Trip result) {
							super.onSuccess(response, result);
							if (result != null) {
								mTrip.setUpdatedAt(result.getUpdatedAt());
								// syncAt is put one second after the server's updatedAt: an
								// updatedAt of 1000 gives a syncAt of 1001.
								mTrip.setSyncAt(result.getUpdatedAt() + 1);
								mTrip.setState(result.getState());
								mApplication.getDaoSession().update(mTrip);
							}
							sendResult();
						}
						
						@Override
						public void onFailure(int statusCode, Throwable error) {
							super.onFailure(statusCode, error);
							sendResult();
						}
					});
				} else {
					sendResult();
				}
					
			} else {
				
				// Cancels uploads and marks the trip unsynced before the error view is shown.
				stopTask();
				MobclickAgent.onEvent(this.getApplicationContext(), "sync_fail");
				mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// STATE_ERROR makes the sync button rerun the whole sync, not just the
							// failed transfers.
							mState = STATE_ERROR;
							mSyncBtn.setTextColor(getResources().getColor(R.color.color_blue));
							mSyncBtn.setText(R.string.sync_result_partly_failed_continue);
							mSyncBtn.setVisibility(View.VISIBLE);
							mReturnBtn.setVisibility(View.VISIBLE);
							mFailedInfo.setVisibility(View.VISIBLE);
						}
					});
			}
			return true;
		}
		return true;
	}

	/**
	 * peek does not remove, so each pass sees the head of the queue; the result is the head if it
	 * exists and is not yet executed, otherwise null.
	 */
	private Task findNextTask() {
		for (int i = 0; i < POOL_MAX_CAPABILITY; i++) {
			Task task = mPool.peek();
			if (task == null || task.executed) {
				continue;
			} else {
				return task;
			}
		}
		return null;
	}

	/**
	 * Returns the mappings whose model type and remote id match; a null list or type gives an
	 * empty list, not null.
	 */
	private List<SyncMapping> getMapping(List<SyncMapping> list, long id,
			String modelType) {
		List<SyncMapping> subList = new ArrayList<SyncMapping>();
		if (list != null && modelType != null) {
			for (SyncMapping syncMapping : list) {
				if (modelType.equals(syncMapping.getModeType())
						&& id == syncMapping.getRemoteId()) {
					subList.add(syncMapping);
				}
			}
		}
		return subList;
	}

	/**
	 * Fills the ring to 100% over 500 ms and then replaces the progress view with the success
	 * view; the share button appears only when the trip's state is "publish", ignoring case.
	 */
	private void sendResult(){
		animate(mHoloCircularProgressBar, new AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				mProgressContainer.setVisibility(View.GONE);
				mResultSucess.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationStart(Animator animation) {
			}
		}, 1, 500);
		mSyncBtn.setVisibility(View.GONE);
		mReturnBtn.setVisibility(View.VISIBLE);
		mShareBtn.setVisibility("publish".equalsIgnoreCase(mTrip.getState()) ? View.VISIBLE : View.GONE);
	}

	/**
	 * Restarts a run from scratch: lists, counters and buttons are reset, the trip and delete
	 * records are posted, and on success the merge runs on a new executor. On failure the ring is
	 * filled and the screen closes.
	 */
	void sync(final Trip trip) {
		mHoloCircularProgressBar.setProgress(0);
		mProgressText.setText(String.format("%d%%", 0));
		mPhotoUploads.clear();
		mPhotoDownloads.clear();
		mAudioUploads.clear();
		mAudioDownloads.clear();
		mVideoUploads.clear();
		mVideoDownloads.clear();
		mUploadedCounts = 0;
		mDownloadedCounts = 0;
		mUploadedAudioCounts = 0;
		mDownloadedAudioCounts = 0;
		mUploadedVideoCounts = 0;
		mDownloadedVideoCounts = 0;
		mErrorOccurs = 0;
		mSyncBtn.setVisibility(View.GONE);
		mShareBtn.setVisibility(View.GONE);
		mFailedInfo.setVisibility(View.GONE);
		mReturnBtn.setVisibility(View.GONE);
		mState = STATE_SYNCING;
		Gson gson = GsonHelper.getGsonInstance();
		// The trip is serialized with the shared Gson instance, including whatever relations are
		// loaded on it.
		String tripJson = gson.toJson(trip);
		String deleteInfoJson = null;
		if (mDeleteInfo != null) {
			deleteInfoJson = gson.toJson(mDeleteInfo);
		}
		this.mInfo.setText(R.string.sync_trip_structs);
		// The current time in millis is only the key under which the request handle is kept at the
		// end of this method.
		long id = System.currentTimeMillis();
		RequestHandle handle = BradaLorClient.syncTrip(tripJson, deleteInfoJson, new ResponseCallback<Trip>(
				this.getApplicationContext()) {

			@Override
			public void onSuccess(JSONObject response, final Trip result) {
				super.onSuccess(response, result);
				// Created here so that the merge and the later transfer threads share one executor
				// that stopTask and checkProgress can shut down.
				mService = Executors.newCachedThreadPool();
				
				Runnable updateDBTask = new Runnable() {

					@Override
					public void run() {
						try {
							uploadToken = response.getString("upload_token");
							Type listType = new TypeToken<List<SyncMapping>>() {
							}.getType();
							// The mappings link server remote ids to local ids per model type and
							// are read with getMapping.
							List<SyncMapping> syncMappings = gson
									.fromJson(response
											.getJSONArray("sync_mappings")
											.toString(), listType);

							if (result != null) {
								// Like and comment counts from "notes_likes_comments" are copied
								// onto the result's notes that indexOf finds through Note.equals.
								if (response != null && 
										response.has("notes_likes_comments")) {
									List<Note> tmpNotes = null;
									String json = response.getJSONArray("notes_likes_comments").toString();
									if (!TextUtils.isEmpty(json)) {
										tmpNotes = GsonHelper.getGsonInstance().fromJson(json, new TypeToken<List<Note>>() {}.getType());
									}
									if (tmpNotes != null && tmpNotes.size() > 0) {
										List<Note> noteList = TripHelper.getNoteList(result);
										for (Note tmpNote : tmpNotes) {
											int index = noteList.indexOf(tmpNote);
											if (index >= 0) {
												Note note = noteList.get(index);
												note.setLikesCount(tmpNote.getLikesCount());
												note.setCommentsCount(tmpNote.getCommentsCount());
												note.setCurrentUserLike(tmpNote.getCurrentUserLike());
												note.setCurrentUserComment(tmpNote.getCurrentUserComment());
											}
										}
									}
								}
								
								DaoSession session = mApplication
										.getDaoSession();
								// Fields the server does not own are copied from the local trip:
								// account book, local id and trip order.
								result.setAccountBookId(mTrip
										.getAccountBookId());
								result.setId(mTrip.getId());
								result.setTripOrder(mTrip.getTripOrder());
								// Without a server cover id the local cover id and path are kept.
								if (result.getFrontCoverPhotoId() == null) {
									result.setFrontCoverLocalId(mTrip
											.getFrontCoverLocalId());
									result.setFrontCoverPhotoUrl(mTrip
											.getFrontCoverPhotoUrl());
								}
								// Each day is matched to a local row first through a mapping's
								// local id, then by remote id. A match keeps its local id and is
								// updated; otherwise a new id from the current millis is inserted.
								if (result.getCurrentTripDayList() != null) {
									for (int i = 0; i < result
											.getCurrentTripDayList().size(); i++) {
										TripDay tripDay = result
												.getCurrentTripDayList().get(i);
										List<SyncMapping> syncMappings2 = getMapping(
												syncMappings,
												tripDay.getRemoteId(),
												"TripDay");
										tripDay.setTripId(result.getId());
										TripDay queried = null;
										if (syncMappings2 != null
												&& syncMappings2.size() > 0) {

											for (SyncMapping sm : syncMappings2) {
												if (queried == null) {
													queried = session
															.queryBuilder(
																	TripDay.class)
															.where(TripDayDao.Properties.Id
																	.eq(sm.getLocalId()))
															.unique();
												}
											}
										}
										if (queried == null) {
											queried = session
													.queryBuilder(TripDay.class)
													.where(TripDayDao.Properties.RemoteId
															.eq(tripDay
																	.getRemoteId()))
													.unique();
										}
										if (queried == null) {
											tripDay.setId(DateUtils.currentMillis());
											session.insertOrReplace(tripDay);
										} else {
											tripDay.setId(queried.getId());
											session.update(tripDay);
										}
										// Nodes use the same match order, with the found node's
										// memo id reused for the incoming memo.
										List<Node> nodeList = tripDay
												.getCurrentNodeList();
										for (int j = 0; j < nodeList.size(); j++) {
											Node node = nodeList.get(j);
											List<SyncMapping> syncMappings3 = getMapping(
													syncMappings,
													node.getRemoteId(),
													"Node");
											node.setTripDayId(tripDay.getId());
											Node queriedNode = null;
											if (syncMappings3 != null
													&& syncMappings3.size() > 0) {
												for (SyncMapping sm : syncMappings3) {
													if (queriedNode == null) {
														queriedNode = session
																.queryBuilder(
																		Node.class)
																.where(NodeDao.Properties.Id
																		.eq(sm.getLocalId()))
																.unique();
													}
												}
											}
											if (queriedNode == null) {
												queriedNode = session
														.queryBuilder(Node.class)
														.where(NodeDao.Properties.RemoteId
																.eq(node.getRemoteId()))
														.unique();
											}
											Memo memo = node.getCurrentMemo();
											if (memo != null) {
												Memo queriedMemo = null;
												if (queriedNode != null) {
													queriedMemo = queriedNode
															.getCurrentMemo();
												}
												// The memo takes the existing node memo's id when
												// there is one; otherwise it is inserted as it came.
												if (queriedMemo == null) {
													session.insertOrReplace(memo);
												} else {
													memo.setId(queriedMemo.getId());
													session.update(memo);
												}
												node.setMemo(memo);
											}
											if (queriedNode == null) {
												node.setId(DateUtils.currentMillis());
												session.insertOrReplace(node);
											} else {
												node.setId(queriedNode.getId());
												session.update(node);
											}
											List<Note> nodeNotes = node
													.getCurrentNoteList();
											// Notes use the same match order; a matched note
											// decides per media kind whether to keep, upload or
											// download.
											for (int k = 0; k < nodeNotes.size(); k++) {
												Note note = nodeNotes.get(k);
												List<SyncMapping> syncMappings4 = getMapping(
														syncMappings,
														note.getRemoteId(),
														"Note");
												note.setNodeId(node.getId());
												Note queriedNote = null;
												if (syncMappings4 != null
														&& syncMappings4.size() > 0) {
													for (SyncMapping sm : syncMappings4) {
														if (queriedNote == null) {
															queriedNote = session
																	.queryBuilder(
																			Note.class)
																	.where(NoteDao.Properties.Id
																			.eq(sm.getLocalId()))
																	.unique();
														}
													}
												}
												if (queriedNote == null) {
													queriedNote = session
															.queryBuilder(Note.class)
															.where(NoteDao.Properties.RemoteId
																	.eq(note.getRemoteId()))
															.unique();
												}
												if (queriedNote != null) {
													note.setId(queriedNote.getId());
													// A local photo without a remote id wins and is
													// queued for upload. Otherwise a remote photo is
													// kept local when the local copy has a file and the
													// same remote id and url; else it replaces the local
													// row under the local id and is queued for download.
													// With no remote photo the local one stays.
													if (queriedNote.getCurrentPhoto() != null
															&& (queriedNote.getCurrentPhoto().getRemoteId() == null || queriedNote.getCurrentPhoto().getRemoteId() == 0)) {
														note.setPhoto(queriedNote.getCurrentPhoto());
														mPhotoUploads.add(note);
													} else if (note.getCurrentPhoto() != null) {
														if (queriedNote.getCurrentPhoto() != null
																&& queriedNote.getCurrentPhoto().getLocalUrl() != null
																&& note.getCurrentPhoto().getRemoteId().equals(queriedNote.getCurrentPhoto().getRemoteId())
																&& note.getCurrentPhoto().getUrl().equals(queriedNote.getCurrentPhoto().getUrl())) {
															note.setPhoto(queriedNote.getCurrentPhoto());
														} else {
															Photo photo = note.getCurrentPhoto();
															if (queriedNote.getCurrentPhoto() != null) {
																photo.setId(queriedNote.getCurrentPhoto().getId());
															}
															session.insertOrReplace(photo);
															note.setPhoto(photo);
															mPhotoDownloads.add(note);
														}
													} else {
														note.setPhoto(queriedNote.getCurrentPhoto());
													}

													// Remote audio is downloaded when the local note has
													// none or it has no file; local audio without a
													// remote id is uploaded; otherwise the local audio
													// is kept.
													if (note.getCurrentAudio() != null
															&& (queriedNote.getCurrentAudio() == null  || queriedNote.getCurrentAudio().getLocalUrl() == null)) {
														Audio audio = note.getCurrentAudio();
														if (queriedNote.getCurrentAudio() != null) {
															audio.setId(queriedNote.getCurrentAudio().getId());
														}
														session.insertOrReplace(audio);
														note.setAudio(audio);
														mAudioDownloads.add(note);
													} else if (queriedNote.getCurrentAudio() 
															!= null && 
															(queriedNote.getCurrentAudio().getRemoteId() == null ||
															queriedNote.getCurrentAudio().getRemoteId() == 0)) {
														mAudioUploads.add(note);
														note.setAudio(queriedNote.getCurrentAudio());
													} else {
														note.setAudio(queriedNote.getCurrentAudio());
													}

													// video
													if (note.getCurrentVideo() != null &&
															(queriedNote.getCurrentVideo() == null || queriedNote.getCurrentVideo().getLocalUrl() == null)) {
														Video video = note.getCurrentVideo();
														if (queriedNote.getCurrentVideo() != null) {
															video.setId(queriedNote.getCurrentVideo().getId());
														}
														session.insertOrReplace(video);
														note.setVideo(video);
														mVideoDownloads.add(note);
													} else if (queriedNote.getCurrentVideo() != null &&
															(queriedNote.getCurrentVideo().getRemoteId() == null ||
															queriedNote.getCurrentVideo().getRemoteId() == 0)) {
														mVideoUploads.add(note);
														note.setVideo(queriedNote.getCurrentVideo());
													} else {
														note.setVideo(queriedNote.getCurrentVideo());
													}
													session.update(note);
													// The local note object is reloaded from its updated
													// row.
													queriedNote.refresh();
												} else {
													// A note new to this device gets its media rows
													// inserted and queued for download, then a new id
													// from the current millis.
													if (note.getCurrentPhoto() != null) {
														session.insertOrReplace(note.getCurrentPhoto());
														note.setPhoto(note.getCurrentPhoto());
														mPhotoDownloads.add(note);
													}
													if (note.getCurrentAudio() != null) {
														Audio a = note.getCurrentAudio();
														session.insertOrReplace(a);
														note.setAudio(a);
														mAudioDownloads.add(note);
													}
													if (note.getCurrentVideo() != null) {
														Video v = note.getCurrentVideo();
														session.insertOrReplace(v);
														note.setVideo(v);
														mVideoDownloads.add(note);
													}
													note.setId(DateUtils.currentMillis());
													session.insertOrReplace(note);
												}
											}
										}
									}
								}

								// A server tip replaces the local one: old tip texts are deleted,
								// the tip keeps the local id if one existed, and the new texts are
								// inserted under the tip's id.
								if (result.getCurrentTip() != null) {
									Tip tip = result.getCurrentTip();
									Tip existedTip = mTrip.getCurrentTip();
									if (existedTip != null) {
										List<TipText> tipTexts = existedTip.getCurrentTipTextList();
										if (tipTexts != null) {
											for (TipText tipText : tipTexts) {
												session.delete(tipText);
											}
										}
										tip.setId(existedTip.getId());
										session.update(tip);
									} else {
										session.insertOrReplace(tip);
									}
									List<TipText> tipTexts2 = tip.getCurrentTipTextList();
									if (tipTexts2 != null) {
										for (TipText tipText2 : tipTexts2) {
											tipText2.setTipId(tip.getId());
											session.insertOrReplace(tipText2);
										}
									}
									mTrip.setTip(tip);
									result.setTip(tip);
								} else {
									// Without a server tip the local tip and its texts are
									// deleted.
									if (mTrip.getCurrentTip() != null) {
										Tip tip = mTrip.getCurrentTip();
										
										List<TipText> tipTexts = tip.getCurrentTipTextList();
										if (tipTexts != null) {
											for (TipText tipText2 : tipTexts) {
												session.delete(tipText2);
											}
										}
										
										session.delete(tip);
										mTrip.setTip(null);
									}
								}

								List<Note> localNotes = TripHelper
										.getNoteList(mTrip);
								List<Note> remoteNotes = TripHelper
										.getNoteList(result);
								// Local notes with a nonzero remote id that the server no longer
								// returns are deleted; notes never sent (null or 0 remote id) are
								// kept.
								for (Note note : localNotes) {
									if (note.getRemoteId() != null
											&& note.getRemoteId() != 0) {
										boolean found = false;
										for (Note rm : remoteNotes) {
											if (note.getRemoteId().equals(
													rm.getRemoteId())) {
												found = true;
												break;
											}
										}
										if (!found) {
											TripHelper.deleteNote(session,
													mTrip, note);
										}
									}
								}

								List<Node> localNodes = TripHelper
										.getNodeList(mTrip);
								List<Node> remoteNodes = TripHelper
										.getNodeList(result);
								// Same removal rule for nodes.
								for (Node n : localNodes) {
									if (n.getRemoteId() != null
											&& n.getRemoteId() != 0) {
										boolean found = false;
										for (Node rn : remoteNodes) {
											if (n.getRemoteId().equals(
													rn.getRemoteId())) {
												found = true;
												break;
											}
										}
										if (!found) {
											TripHelper.deleteNode(session,
													mTrip, n);
										}
									}
								}

								List<TripDay> localDays = mTrip.getCurrentTripDayList();
								List<TripDay> remoteDays = result.getCurrentTripDayList();
								// A copy is iterated because the loop removes entries from mTrip's
								// own day list.
								for (TripDay locald : new ArrayList<TripDay>(localDays)) {
									if (locald.getRemoteId() != null
											&& locald.getRemoteId() != 0) {
										boolean found = false;
										for (TripDay remoted : remoteDays) {
											if (locald.getRemoteId().equals(
													remoted.getRemoteId())) {
												found = true;
												break;
											}
										}
										if (!found) {
											session.delete(locald);
											mTrip.getCurrentTripDayList().remove(locald);
										}
									}
								}

								// syncAt ends up one second before updatedAt, e.g. 999 and 1000,
								// until checkProgress sets them equal on a clean finish.
								result.setSyncAt(DateUtils.currentSeconds() - 1);
								result.setUpdatedAt(DateUtils.currentSeconds());
								// A null count becomes 0; otherwise pending uploads are added,
								// e.g. 10 + 3 = 13.
								result.setPhotosCount(result
										.getPhotosCount() == null ? 0
										: result.getPhotosCount()
												+ mPhotoUploads.size());
								session.update(result);
								// 上传图片
								mRemoteTrip = result;
								// Posted to the main thread because the next step changes views.
								mHandler.post(new Runnable() {
									
									@Override
									public void run() {
										checkIfGoToSyncMedia();										
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse error the merge stops and the sync button is re-enabled.
							mSyncBtn.setEnabled(true);
						}
					}
				};
				
				mService.execute(updateDBTask);
			}
			
			@Override
			public void onFailure(int statusCode, Throwable error) {
				super.onFailure(statusCode, error);
				// A failed sync request fills the ring and closes the screen.
				animate(mHoloCircularProgressBar, null,	1, 500);
				mSyncBtn.setEnabled(true);
				finish();
			}
		});
		
		// The handle is kept under the id taken before the request was made.
		requests.put(id, handle);
	}

	/**
	 * Switches the button to stop mode and starts the producer and consumer; with nothing to
	 * transfer it goes straight to checkProgress.
	 */
	void syncPhotos() {
		mState = STATE_SYNCING;
		mSyncBtn.setTextColor(getResources().getColor(R.color.font_red_1));
		mSyncBtn.setText(R.string.sync_stop);
		mSyncBtn.setVisibility(View.VISIBLE);
		mReturnBtn.setVisibility(View.GONE);
		mHoloCircularProgressBar.setProgress(0);
		if ((mPhotoUploads != null && mPhotoUploads.size() > 0)
				|| (mPhotoDownloads != null && mPhotoDownloads.size() > 0) || 
				(mAudioUploads != null && mAudioUploads.size() > 0)
				|| (mAudioDownloads != null && mAudioDownloads.size() > 0) || 
				(mVideoUploads != null && mVideoUploads.size() > 0)
				|| (mVideoDownloads != null && mVideoDownloads.size() > 0)) {

			Runnable buffering = new Runnable() {

				@Override
				public void run() {
					// The producer enqueues in a fixed order: photo uploads, photo downloads,
					// audio uploads, audio downloads, video uploads, video downloads. put blocks
					// while three tasks are pending, and an interrupt retries the same note.
					for (int i = 0; i != mPhotoUploads.size(); i++) {
						// 确保队列还没满
						while (true) {
							if (mService.isShutdown()) {
								break;
							}
							
							Note note = mPhotoUploads.get(i);
							Task task = new Task(note, Task.UPLOAD_PHOTO);
							try {
								mPool.put(task);
								break;
							} catch (InterruptedException e) {
								e.printStackTrace();
								continue;
							}
						}
					}
					for (int i = 0; i != mPhotoDownloads.size(); i++) {
						while (true) {
							if (mService.isShutdown()) {
								break;
							}
							Note note = mPhotoDownloads.get(i);
							Task task = new Task(note, Task.DOWNLOAD_PHOTO);

							try {
								mPool.put(task);
								break;
							} catch (InterruptedException e) {
								e.printStackTrace();
								continue;
							}
						}

					}
					for (int i = 0; i != mAudioUploads.size(); i++) {
						// 确保队列还没满
						while (true) {
							if (mService.isShutdown()) {
								break;
							}
							
							Note note = mAudioUploads.get(i);
							Task task = new Task(note, Task.UPLOAD_AUDIO);
							try {
								mPool.put(task);
								break;
							} catch (InterruptedException e) {
								e.printStackTrace();
								continue;
							}
						}
					}
					for (int i = 0; i != mAudioDownloads.size(); i++) {
						while (true) {
							if (mService.isShutdown()) {
								break;
							}
							
							Note note = mAudioDownloads.get(i);
							Task task = new Task(note, Task.DOWNLOAD_AUDIO);

							try {
								mPool.put(task);
								break;
							} catch (InterruptedException e) {
								e.printStackTrace();
								continue;
							}
						}

					}
					for (int i = 0; i != mVideoUploads.size(); i++) {
						// 确保队列还没满
						while (true) {
							if (mService.isShutdown()) {
								break;
							}
							
							Note note = mVideoUploads.get(i);
							Task task = new Task(note, Task.UPLOAD_VIDEO);
							try {
								mPool.put(task);
								break;
							} catch (InterruptedException e) {
								e.printStackTrace();
								continue;
							}
						}
					}
					for (int i = 0; i != mVideoDownloads.size(); i++) {
						while (true) {
							if (mService.isShutdown()) {
								break;
							}
							
							Note note = mVideoDownloads.get(i);
							Task task = new Task(note, Task.DOWNLOAD_VIDEO);

							try {
								mPool.put(task);
								break;
							} catch (InterruptedException e) {
								e.printStackTrace();
								continue;
							}
						}

					}
				}
			};

			Runnable one = new Runnable() {

				@Override
				public void run() {
					// The consumer makes one dispatch per queued note, e.g. 2 photo uploads and 3
					// audio downloads give 5, spinning on findNextTask until a task is free or the
					// executor shuts down.
					for (int i = 0; i < mPhotoDownloads.size() + 
							mPhotoUploads.size() + 
							mAudioDownloads.size() + 
							mAudioUploads.size() + 
							mVideoDownloads.size() + 
							mVideoUploads.size(); i++) {
						while (!mService.isShutdown()) {
							Task nextTask = findNextTask();
							if (nextTask == null) {
								continue;
							} else {
								// Marking the task before sending keeps findNextTask from
								// returning it again.
								nextTask.executed = true;
								Message msg = handler.obtainMessage();
								msg.what = 1;
								msg.obj = nextTask;
								msg.sendToTarget();
								break;
							}
						}
					}
				}
			};
			mService.submit(buffering);
			mService.submit(one);
		} else {
			checkProgress();
		}

	}

	/**
	 * Photo and audio lists of both directions feed the size estimate. On wifi or a zero estimate
	 * the transfers start at once; otherwise the screen goes idle with the estimate on the button
	 * and waits for onClick to call syncPhotos.
	 */
	void checkIfGoToSyncMedia() {
		List<Note> uploadPhotos = new ArrayList<Note>(mPhotoDownloads);
		uploadPhotos.addAll(mPhotoUploads);
		List<Note> uploadAudios = new ArrayList<Note>(mAudioDownloads);
		uploadAudios.addAll(mAudioUploads);
		// null is passed for videos, so videos add nothing to the estimate.
		float dataSize = calculateDataSize(uploadPhotos, uploadAudios, null);
		if (NetworkUtils.isWifi(getApplicationContext()) || dataSize <= 0) {
			// wifi
			mSyncBtn.setEnabled(true);
			this.syncPhotos();
			mWarning3G.setVisibility(View.INVISIBLE);
		} else {
			// 未连wifi
			mState = STATE_IDLE;
			mSyncBtn.setTextColor(getResources().getColor(R.color.color_blue));
			mSyncBtn.setEnabled(true);
			mSyncBtn.setText(String.format(
					getString(R.string.sync_start_with_data), dataSize));
			mSyncBtn.setVisibility(View.VISIBLE);
			mWarning3G.setVisibility(View.VISIBLE);
			mReturnBtn.setVisibility(View.VISIBLE);
			StringBuilder sb = new StringBuilder("未同步");

			
			if (uploadPhotos.size() > 0) {
				sb.append(uploadPhotos.size() + "张照片");
			}
			if (uploadAudios.size() > 0) {
				// The separator is added only when both the photo and the audio counts are
				// present.
				if (uploadPhotos.size() > 0) {
					sb.append("，");
				}
				sb.append(uploadAudios.size() + "段音频");
			}
			mInfo.setText(sb.toString());
		}
	}

	/**
	 * Each photo adds 0.3 and each audio or video adds its time length times 0.015 or 0.27; null
	 * lists and null lengths add 0. Four photos and one audio of length 60 give 1.2 + 0.9 = 2.1.
	 */
	float calculateDataSize(List<Note> photos, List<Note> audios, List<Note> videos) {
		int photoC = 0;
		int audioC = 0;
		int videoC = 0;
		if (photos == null) {
			photoC = 0;
		} else {
			photoC = photos.size();
		}
		if (audios == null) {
			audioC = 0;
		} else {
			audioC = audios.size();
		}
		if (videos == null) {
			videoC = 0;
		} else {
			videoC = videos.size();
		}
		float size = photoC * 0.3F;
		for (int i = 0; i < audioC; i++) {
			Note note = audios.get(i);
			if (note.getCurrentAudio() != null) {
				size += (note.getCurrentAudio().getTimeLength() == null ? 0 : note.getCurrentAudio().getTimeLength())
							* 0.015F;
			}
		}
		for (int i = 0; i < videoC; i++) {
			Note note = videos.get(i);
			if (note.getCurrentVideo() != null) {
				size += (note.getCurrentVideo().getTimeLength() == null ? 0 : note.getCurrentVideo().getTimeLength())
							* 0.27F;
			}
		}
		return size;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trip_sync);
		mApplication = (BradaLorApplication) getApplication();
		mCacheManager = CacheManager.getInstance(this);
		long tripId = getIntent().getLongExtra("trip_id", -1);
		// publish defaults to false when the extra is absent.
		publish = getIntent().getBooleanExtra("publish", false);
		if (tripId != -1) {
			mTrip = mApplication.getDaoSession().queryBuilder(Trip.class)
					.where(TripDao.Properties.Id.eq(tripId)).unique();
		}
		if (mTrip == null) {
			finish();
			return;
		}
		// The return values are discarded; these calls are made for their effect on mTrip before
		// sync serializes it.
		TripHelper.getNoteList(mTrip);
		mTrip.getCurrentAccountBook();
		mTrip.getCurrentTip();
		if (mTrip.getRemoteId() != null && 0 != mTrip.getRemoteId()) {
			mDeleteInfo = mApplication.getDaoSession().queryBuilder(DeleteInfo.class)
				.where(DeleteInfoDao.Properties.TripId.eq(mTrip.getId())).list();
		}
		mHoloCircularProgressBar = (HoloCircularProgressBar) findViewById(R.id.trip_sync_progress);
		mProgressText = (TextView) findViewById(R.id.trip_sync_progress_text);
		mInfo = (TextView) findViewById(R.id.trip_sync_info);
		mSyncBtn = (Button) findViewById(R.id.trip_sync_stop);
		mReturnBtn = (Button) findViewById(R.id.trip_sync_return);
		mWarning3G = findViewById(R.id.trip_sync_3g_warning);
		mFailedInfo = findViewById(R.id.trip_sync_failed_warning);
		mShareBtn = (Button) findViewById(R.id.trip_sync_share);
		mProgressContainer = findViewById(R.id.trip_sync_progress_container);
		mResultSucess = findViewById(R.id.trip_sync_result_success);
		mSyncBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
		mReturnBtn.setOnClickListener(this);
		mClient = new AsyncHttpClient();
		// The user agent is "device;release;3.0" built from the Build fields.
		mClient.setUserAgent(Build.DEVICE + ";" + Build.VERSION.RELEASE + ";"
				+ "3.0");
		mPhotoUploads = new ArrayList<Note>();
		mPhotoDownloads = new ArrayList<Note>();
		mAudioUploads = new ArrayList<Note>();
		mAudioDownloads = new ArrayList<Note>();
		mVideoUploads = new ArrayList<Note>();
		mVideoDownloads = new ArrayList<Note>();
		fileNameGenerator = CacheManager.getDefaultFileNameGenerator();
		mAsyncHttpClient = new AsyncHttpClient();
		mAsyncHttpClient.setTimeout(10000);

		// The sync starts as soon as the screen is created.
		this.sync(mTrip);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item is consumed without closing the screen.
		if (item.getItemId() == android.R.id.home) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.trip_sync_stop:
			// While syncing the button stops the tasks and closes the screen; when idle it starts
			// the transfers; after an error it reruns the full sync; when finished it closes.
			if (mState == STATE_SYNCING) {
				this.stopTask();
				finish();
			} else if (mState == STATE_IDLE) {
				mSyncBtn.setEnabled(true);
				mSyncBtn.setText(R.string.sync_stop);
				this.syncPhotos();
			} else if (mState == STATE_ERROR) {
				this.sync(mTrip);
			} else if (mState == STATE_FINISHED) {
				this.finish();
			}

			break;
		case R.id.trip_sync_return:
			this.finish();
			break;
		case R.id.trip_sync_share:
			DialogShareFragment shareFragment = new DialogShareFragment();
			
			shareFragment.setOnContentSetListener(new DialogShareFragment.OnContentSelectedListener() {
				
				@Override
				public void onItemSelected(DialogShareFragment.Item item) {
					String userName = null;
					// The trip's own user is preferred; the current app user is the fallback.
					if (mTrip.getCurrentUser() == null) {
						userName = BradaLorApplication.getCurrentUser().getName();
					} else {
						userName = mTrip.getCurrentUser().getName();
					}
					String tripName = mTrip.getName();
					if (mTrip.getSerialId() != null && mTrip.getSerialId() > 0) {
						// Trips in a series get a 1-based position suffix: position 0 gives "(1)".
						tripName += String.format("(%d)", 1 + mTrip.getSerialPosition());
					}
					String content = ShareManager.getShareContent(TripSyncActivity.this, tripName,
						userName, DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()),
							mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount(), true, false);
					String url = String.format(getString(R.string.trip_url), mTrip.getRemoteId());
					String imgUrl = mTrip.getFrontCoverPhotoUrl();
					// A cover that is not an http path is replaced by a photo's remote url, found
					// first by the server cover id and then by the local cover id.
					if (!ImageLoaderUtils.isHttpPath(imgUrl)) {
						Photo frontPhoto = TripHelper.getTripPhoto(mTrip, mTrip.getFrontCoverPhotoId(), false);
						if (frontPhoto == null) {
							frontPhoto = TripHelper.getTripPhoto(mTrip, mTrip.getFrontCoverLocalId(), true);
						}
						if (frontPhoto != null) {
							imgUrl = frontPhoto.getUrl();
						}
					}
					int shareType = 0;
					String shareName = null;
					switch (item.type) {
					case 0:
					case 1:
					case 6:
					case 7:
						shareType = item.type;
						shareName = item.name;
						break;
					case 2:
					case 3:
						content = ShareManager.getShareContent(TripSyncActivity.this, tripName,
								userName, DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()),
								mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount(), false, true);
						ShareManager.shareToQQ(TripSyncActivity.this, getString(R.string.share_title_default),
								content, url, imgUrl, item.type == 3);
						break;
					case 4:
					case 5:
						content = ShareManager.getShareContent(TripSyncActivity.this, tripName,
								userName, DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()),
								mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount(), false, false);
						ShareManager.shareToWechat(TripSyncActivity.this, getString(R.string.share_title_trip_wechat, tripName,
								DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()),
								mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount()),
							" ", url, imgUrl, item.type == 5);
						break;
					default:
						break;
					}
					
					// shareName is set only for item types 0, 1, 6 and 7, which go through
					// ShareActivity; the others were handled above.
					if (shareName != null) {
						Intent shareIntent = new Intent(TripSyncActivity.this, ShareActivity.class);
						shareIntent.putExtra("content", content);
						shareIntent.putExtra("target_url", url);
						shareIntent.putExtra("image_url", imgUrl);
						shareIntent.putExtra("share_type", shareType);
						shareIntent.putExtra("share_name", shareName);
						shareIntent.putExtra("target_type", "Trip");
						shareIntent.putExtra("target_id", mTrip.getRemoteId());
						startActivity(shareIntent);
					}
				}
			});

			shareFragment.show(getSupportFragmentManager());
		default:
			break;
		}
	}

	/**
	 * Cancels uploads, and if the merge finished and the run is not complete, shuts down the
	 * executor and stores the trip with syncAt one second before updatedAt. The local trip is then
	 * reloaded and the state returns to idle.
	 */
	private void stopTask() {
		mClient.cancelRequests(this, true);
		if (mRemoteTrip != null) {
			if (mService != null && mState != STATE_FINISHED) {
				mService.shutdownNow();
				// 这次同步没成功，需要重新更新tripday
				mRemoteTrip.setSyncAt(DateUtils.currentSeconds() -1);
				mRemoteTrip.setUpdatedAt(DateUtils.currentSeconds());
				mApplication.getDaoSession().update(mRemoteTrip);
			}
		}
		mTrip.refresh();
		mTrip.resetTripDayList();
		mState = STATE_IDLE;
	}

	/**
	 * A queued transfer of one note's media; type selects the branch in handler and executed is
	 * set by the consumer once dispatched.
	 */
	class Task {
		public static final int UPLOAD_PHOTO = 0;
		public static final int DOWNLOAD_PHOTO = 1;
		public static final int UPLOAD_AUDIO = 2;
		public static final int DOWNLOAD_AUDIO = 3;
		public static final int UPLOAD_VIDEO = 4;
		public static final int DOWNLOAD_VIDEO = 5;
		public Note note;
		public boolean executed;
		public int type;

		public Task(Note note, int type) {
			super();
			this.note = note;
			this.type = type;
			executed = false;
		}

	}

	@Override 
	protected void onDestroy() {
	  super.onDestroy();
	  // After a finished run only the cancel and the reload happen, since STATE_FINISHED skips the
	  // pending mark. Without a trip onCreate stopped early and there is nothing to stop.
	  if (mTrip != null) {
		  this.stopTask();
	  }
	}

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Only REQUEST_CODE_ERROR is acted on; it reruns the full sync.
		if (requestCode == REQUEST_CODE_ERROR) {
			this.sync(mTrip);
		}
	}

	@Override
	public void onNegativeButtonClicked(int requestCode) {
		if (requestCode == REQUEST_CODE_ERROR) {
			this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while syncing, so leaving then requires the stop button.
		if (mState != STATE_SYNCING) {
			super.onBackPressed();
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Each finish path fades out instead of the default transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * Cancelling a dialog needs no action here.
	 */
	@Override
	public void onCancelled(int requestCode) {
	}
}
