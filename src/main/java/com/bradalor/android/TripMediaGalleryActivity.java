/*
 * Shows a trip as a swipeable gallery of pages, built from a trip passed as JSON in the launching
 * intent. onCreate flattens the trip into one page list and gives it to the adapter. It also
 * registers this activity as the adapter's listener, so play, like, comment and more-menu clicks
 * come back here. Fields track the audio button and video view in use, so page changes, taps and
 * onStop can pause playback. Likes and comment counts change the in-memory trip and set flags, and
 * finish returns the trip JSON and current page to the caller only when those flags are set.
 */
package com.bradalor.android;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.adapter.PagerAdapterWithPageClickeListener;
import com.bradalor.android.adapter.TripMediaGalleryAdapter;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.customview.GalleryViewPager;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.manager.AlbumManager;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.manager.MediaPlayerManager;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.LikedPicture;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.Video;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.DateUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TripMediaGalleryActivity extends FragmentActivity implements
		TripMediaGalleryAdapter.OnOperationItemClickListener, ViewPager.OnPageChangeListener,
		PagerAdapterWithPageClickeListener.OnPageClickListener {

	private static final int REQUEST_CODE_LOGIN = 106;
	/**
	 * Request code for CommentActivity; onActivityResult acts only on this code and only when the
	 * result is RESULT_OK.
	 */
	private static final int REQUEST_CODE_COMMENT = 102;
	BradaLorApplication mApplication;
	GalleryViewPager mViewPager;
	Trip mTrip;
	String mTripName, mAuthor;
	int mDays, photosCount;
	/**
	 * Flat page list from parseTripToViewNode, shared with the adapter; the progress bar's max and
	 * the page indexes both refer to this order.
	 */
	ArrayList<Parcelable> mNotes;
	boolean mIsLocal;
	/**
	 * Audio button of the page that was last asked to play, kept so onPageSelected and the
	 * completion callback can switch it back to the play icon.
	 */
	ImageView mCurrentAudioPlayView;
	/**
	 * Video view set only once playback has actually been started on it, so pause requests on page
	 * change, tap or stop reach the right view.
	 */
	VideoViewDisplay mCurrentVideo;
	TripMediaGalleryAdapter mAdapter;
	ProgressBar mProgressBar;
	AsyncHttpClient mAsyncHttpClient;
	CacheManager mCacheManager;
	/**
	 * Item whose comment screen is open, remembered so the returned count can be written back to
	 * it when CommentActivity finishes.
	 */
	Commentable mCurrentCommtable;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_COMMENT:
				// getIntExtra falls back to the item's current count if the extra has the wrong
				// type, so the count never changes to an unrelated default.
				if (data != null && data.hasExtra("comments_count")) {
					if (mCurrentCommtable != null) {
						mCurrentCommtable
						.setCommentsCount(
								data.getIntExtra(
										"comments_count", mCurrentCommtable
										.getCommentsCount())
										);
						mAdapter.notifyDataSetChanged();
						// Marks the trip as edited so finish sends the updated trip JSON back to
						// the caller.
						mTripChanged = true;
					}		
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Flattens a trip into page order: each day, then its nodes except the first, each node
	 * followed by its notes, then the tip if present, then one end item. For example, one day with
	 * node A (notes a1, a2) and node B (note b1) gives Day, a1, a2, B, b1, tip, end. A null trip
	 * yields an empty list, with no end item.
	 */
	public static ArrayList<Parcelable> parseTripToViewNode(Trip trip) {
		ArrayList<Parcelable> result = new ArrayList<Parcelable>();
		if(trip == null) {
			return result;
		}
		for (int dayIndex = 0; dayIndex < trip.getCurrentTripDayList().size(); dayIndex++) {
			TripDay day = trip.getCurrentTripDayList().get(dayIndex);
			result.add(day);
			for (int nodeIndex = 0; nodeIndex < day.getCurrentNodeList().size(); nodeIndex++) {
				Node node = day.getCurrentNodeList().get(nodeIndex);
				// the first node of a day is not shown as a separate page
				if(nodeIndex != 0) {
					result.add(node);						
				}
				for (int noteIndex = 0; noteIndex < node.getCurrentNoteList().size(); noteIndex++) {
					Note note = node.getCurrentNoteList().get(noteIndex);
					result.add(note);
				}
			}
		}
		if(trip.getCurrentTip() != null) {
			result.add(trip.getCurrentTip());
		}
		// A nonzero serial next id makes the end item a to-be-continued marker that carries that
		// id; a null or zero id falls through to a plain end item with id 0.
		if(trip.getSerialNextId() != null && trip.getSerialNextId() != 0) {
			result.add(new TripVerticalTrainFlowActivity.EndItem(trip.getSerialNextId(), R.string.read_trip_item_tobecontinue_full));				
		} else {
			int theEndRes = R.string.read_trip_item_theend_full_app;
			// The comparison is case-insensitive, and a null source selects the non-web text
			// without throwing, because the literal is the receiver.
			if("web".equalsIgnoreCase(trip.getSource())) {
				theEndRes = R.string.read_trip_item_theend_full;
			}
			result.add(new TripVerticalTrainFlowActivity.EndItem(0, theEndRes));				
		}
		return result;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trip_media_gallery);
		mApplication = (BradaLorApplication) getApplication();
		mCacheManager = CacheManager.getInstance(this);
		Intent data = getIntent();
		String tripJson = data.getStringExtra("trip");
		mIsLocal = data.getBooleanExtra("is_local", false);
		try {
			// Parse failures are only logged; mTrip stays null and the next check closes the
			// activity.
			mTrip = GsonHelper.getGsonInstance().fromJson(tripJson, Trip.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mTrip == null) {
			finish();
		} else {
			// When the parsed trip has a nonzero local id, the copy stored in the local database
			// replaces the parsed one, so later edits go to that entity.
			if (mTrip.getId() != null && mTrip.getId() != 0l) {
				mTrip = mApplication.getDaoSession()
						.queryBuilder(Trip.class)
						.where(TripDao.Properties.Id.eq(mTrip.getId()))
						.unique();
			}

			mTripName = mTrip.getName();
			// Uses the trip's own user as author and falls back to the logged-in user when the
			// trip carries none.
			mAuthor = mTrip.getCurrentUser() != null ? mTrip.getCurrentUser()
					.getName() : BradaLorApplication.getCurrentUser()
					.getName();
			mDays = DateUtils.daysBetween(mTrip.getStartDate(),
					mTrip.getEndDate());
			photosCount = mTrip.getPhotosCount() == null ? 0 : mTrip
					.getPhotosCount();
			// The page list must be built before the adapter, because the adapter, the progress
			// bar max and the start index all come from it.
			mNotes = parseTripToViewNode(mTrip);

			Note selectedNote = (Note) data.getParcelableExtra("current_item");
			mViewPager = (GalleryViewPager) findViewById(R.id.trip_media_gallery_pager);
			mProgressBar = (ProgressBar) findViewById(R.id.trip_media_gallery_progress);
			mAdapter = new TripMediaGalleryAdapter(this, mViewPager, mNotes,
					mIsLocal);
			mAdapter.setOnOperationItemClickListener(this);
			mAdapter.setOnPageClickListener(this);
			mViewPager.setAdapter(mAdapter);
			mProgressBar.setMax(mAdapter.getCount());
			// The page that opens first is the note passed as current_item, located in the
			// flattened list.
			int curIndex = mAdapter.indexOf(selectedNote);
			mViewPager.setCurrentItem(curIndex);
			mViewPager.setOnPageChangeListener(this);
			// Progress is one-based: on the first of ten pages the bar shows 1 of 10.
			mProgressBar.setProgress(curIndex + 1);
			mAsyncHttpClient = new AsyncHttpClient();
			// Client for video downloads only, with a 10000 ms timeout.
			mAsyncHttpClient.setTimeout(10000);
		}
	}

	private void sendToComment(String mediaUrl, String desc,
			Commentable commentable) {
		// Opens the comment screen only for a non-null item and when checkAuthorization returns
		// true; otherwise nothing happens here.
		if (commentable != null
				&& BradaLorApplication.checkAuthorization(this,
						1024,
						REQUEST_CODE_LOGIN)) {
			Intent intent = new Intent(TripMediaGalleryActivity.this,
					CommentActivity.class);
			if (mediaUrl != null) {
				intent.putExtra("image_url", mediaUrl);
			}
			if (desc != null) {
				intent.putExtra("desc", desc);
			}
			if (commentable instanceof Parcelable) {
				intent.putExtra("commentable", (Parcelable) commentable);
			}
			// The id is sent as a string, built by concatenation, and the current count is passed
			// so the comment screen starts from it.
			intent.putExtra("obj_id", commentable.getCommentableId() + "");
			intent.putExtra("comment_type", commentable.getCommentableType()
					.toString());
			intent.putExtra("comments_count",
					commentable.getCommentsCount());
			startActivityForResult(intent, REQUEST_CODE_COMMENT);
		}
	}

	private void share(final String url, final String imageUrl, boolean isVideo) {
		// Sharing needs a server-side trip; with no remote id, or a zero one, only a toast is
		// shown and no dialog opens.
		if (mTrip.getRemoteId() == null || mTrip.getRemoteId() == 0) {
			Toast.makeText(TripMediaGalleryActivity.this,
					R.string.edit_trip_share_need_sync, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		DialogShareFragment shareFragment = new DialogShareFragment();
		shareFragment
				.setOnContentSetListener(new DialogShareFragment.OnContentSelectedListener() {
					@Override
					public void onItemSelected(DialogShareFragment.Item data) {
						String shareName = null;
						// Default text used by share types 0, 1, 6 and 7; the other cases rebuild
						// it with different flags before their own share call.
						String shareContent = ShareManager
								.getShareContent(
										TripMediaGalleryActivity.this,
										mTripName,
										mAuthor,
										mDays,
										photosCount,
										true, false);
						int shareType = 0;
						switch (data.type) {
						case 0:
						case 1:
						case 6:
						case 7:
							// Only these types set shareName, which later routes them through
							// ShareActivity along with their type.
							shareName = data.name;
							shareType = data.type;
							break;
						case 2:
						case 3:
							shareContent = ShareManager
									.getShareContent(
											TripMediaGalleryActivity.this,
											mTripName,
											mAuthor,
											mDays,
											photosCount,
											false, true);
							// Types 2 and 3 share directly, and the last argument is true only for
							// type 3.
							ShareManager
									.shareToQQ(
											TripMediaGalleryActivity.this,
											getString(R.string.share_title_default),
											shareContent, url, imageUrl,
											data.type == 3);
							break;
						case 4:
						case 5:
							shareContent = ShareManager
									.getShareContent(
											TripMediaGalleryActivity.this,
											mTripName,
											mAuthor,
											mDays,
											photosCount,
											false, false);
							// Types 4 and 5 share directly with a title built from name, day count
							// and photo count; the last argument is true only for type 5.
							ShareManager
									.shareToWechat(
											TripMediaGalleryActivity.this,
											getString(
													R.string.share_title_trip_wechat,
													mTripName,
													DateUtils.daysBetween(
															mTrip.getStartDate(),
															mTrip.getEndDate()),
													mTrip.getPhotosCount() == null ? 0
															: mTrip
																	.getPhotosCount()),
											" ",
											url,
											imageUrl,
											data.type == 5);
							break;
						default:
							break;
						}
						// only the first group of share types goes through the share screen
						if (shareName != null) {
							Intent intent = new Intent(
									TripMediaGalleryActivity.this,
									ShareActivity.class);
							intent.putExtra("content", shareContent);
							intent.putExtra("target_url", url);
							intent.putExtra("image_url", imageUrl);
							intent.putExtra("share_type", shareType);
							intent.putExtra("share_name", shareName);
							startActivity(intent);
						}
					}
				});
		shareFragment.show(getSupportFragmentManager());
	}

	private void sendLikeRequest(final TextView likeView,
			final Likeable likeable) {
		// Both the authorization check and non-null type and id are needed before any request is
		// sent.
		if (likeable == null
				|| !BradaLorApplication.checkAuthorization(this,
						1024,
						REQUEST_CODE_LOGIN)) {
			return;
		}
		if (likeable.getLikeableType() == null
				|| likeable.getLikeableId() == null) {
			return;
		}
		// Sends the opposite of the current like state, so each tap toggles it; the server
		// response, not the local guess, then sets the count and state.
		BradaLorClient.like(likeable.getLikeableId() + "",
				likeable.getLikeableType(), !likeable.getCurrentUserLike(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							final JSONObject response) {
						try {
							final int like_count = response
									.getInt("likes_count");
							final boolean userLike = response
									.getBoolean("current_user_like");
							likeable.setLikesCount(like_count);

							likeable.setCurrentUserLike(userLike);
							likeView.setSelected(userLike);
							// A zero count shows an empty label instead of 0.
							likeView.setText(like_count > 0 ? (like_count + "")
									: "");

							// The trip's own like total is adjusted and saved only for a trip kept
							// locally with a nonzero id, and is clamped at zero: 0 with an unlike
							// gives max(0, -1) = 0.
							if (mIsLocal
									&& mTrip.getId() != null
									&& mTrip.getId() != 0) {
								int prevTripLikeCount = mTrip.getLikesCount() != null ? mTrip
										.getLikesCount() : 0;
								mTrip.setLikesCount(Math.max(0,
										prevTripLikeCount + (userLike ? 1 : -1)));
								mApplication.getDaoSession().update(mTrip);
							}
							mTripChanged = true;
							// Only notes with a photo are broadcast, carrying a snapshot of the
							// photo's like state and its trip.
							if (likeable instanceof Note
									&& ((Note) likeable).getCurrentPhoto() != null) {
								Note note = (Note) likeable;
								LikedPicture p = new LikedPicture();
								p.setId(note.getLikeableId());
								p.setDesc(note.getDescription());
								p.setPhotoUrl(note.getCurrentPhoto().getUrl());
								p.setLikesCount(note.getLikesCount());
								p.setCurrentUserLike(likeable
										.getCurrentUserLike());
								p.setTripId(mTrip.getRemoteId());
								p.setTripName(mTrip.getName());
								Intent intent = new Intent();
								intent.setAction("com.bradalor.android.broadcast.likePhoto");
								intent.putExtra("user_like", userLike);
								intent.putExtra("photo", p);
								sendBroadcast(intent);
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						// 401 shows the login message, other codes of 400 and above show the
						// server error with the code, and any other code shows the network error.
						if (statusCode == 401) {
							Toast.makeText(TripMediaGalleryActivity.this
											.getApplicationContext(),
									R.string.no_login, Toast.LENGTH_SHORT)
									.show();
						} else if (statusCode >= 400) {
							Toast.makeText(TripMediaGalleryActivity.this
									.getApplicationContext(),
									String.format(getString(R.string.internal_server_error),
											statusCode), Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(TripMediaGalleryActivity.this
									.getApplicationContext(),
									R.string.network_error, Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MediaPlayerManager.getInstance().releaseMediaPlayer();
	}

	@Override
	public void onItemAudioPlayClick(ImageButton audioPlayView,
			final ProgressBar progressBar, final Note note) {
		mCurrentAudioPlayView = audioPlayView;
		// Pauses only when this same note is the one playing; any other note, or a stopped player,
		// starts playback of the tapped note.
		if (MediaPlayerManager.getInstance().getMediaPlayer() != null
				&& MediaPlayerManager.getInstance().getMediaPlayer()
						.isPlaying()
				&& MediaPlayerManager.getInstance().getmCurrentAudioNote() == note) {
			MediaPlayerManager.getInstance().pausePlaying();
			mCurrentAudioPlayView
					.setImageResource(R.drawable.icon_play_audio_frequency);
		} else {
			MediaPlayerManager.getInstance().startPlaying(note, progressBar,
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// When playback completes, the bar is filled to its max and the icon
							// resets to play.
							progressBar.setProgress(progressBar.getMax());
							mCurrentAudioPlayView
									.setImageResource(R.drawable.icon_play_audio_frequency);
						}
					}, new MediaPlayerManager.OnStartListener() {
						@Override
						public void onStart(MediaPlayer mp) {
							mCurrentAudioPlayView
									.setImageResource(R.drawable.icon_pause_audio_frequency);
						}
					});
		}
	}

	@Override
	public void onItemCommentClick(View v, TextView commentView, Commentable commentable) {
		// Stored before the screen opens so the result handler knows which item to update.
		mCurrentCommtable = commentable;
		sendToComment(null, null, commentable);
	}

	@Override
	public void onItemLikeClick(View v, TextView likeView, Likeable likeable) {
		sendLikeRequest(likeView, likeable);
	}

	@Override
	public void onItemMoreClick(View anchor, final View likedView,
			final Note note) {
		PopupMenu popup = new PopupMenu(TripMediaGalleryActivity.this, anchor);
		popup.inflate(R.menu.popup_menu_trip_read_photo);
		// The share item is hidden before the menu is shown, so only the download item is offered.
		popup.getMenu().findItem(R.id.menu_trip_read_photo_share)
				.setVisible(false);
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId() == R.id.menu_trip_read_photo_share) {
					if (mTrip.getRemoteId() == null
							|| mTrip.getRemoteId() == 0) {
						Toast.makeText(
								TripMediaGalleryActivity.this
										.getApplicationContext(),
								R.string.edit_trip_share_need_sync,
								Toast.LENGTH_SHORT).show();
						return true;
					}
					String url = String.format(getString(R.string.trip_note_url),
							mTrip.getRemoteId(), note.getRemoteId());
					String imageUrl = note.getCurrentPhoto().getUrl();
					share(url, imageUrl, false);
				} else if (item.getItemId() == R.id.menu_trip_read_photo_download) {
					try {
						// Creates the target file first; if that throws IOException, no download
						// starts and the error is only logged.
						File dstFile = AlbumManager.getInstance(
								TripMediaGalleryActivity.this
										.getApplicationContext())
								.createImageFile();
						BradaLorClient.downloadPhoto(note.getCurrentPhoto()
								.getUrl(),
								new FileAsyncHttpResponseHandler(dstFile) {
									@Override
									public void onFailure(int code,
											Header[] headers,
											Throwable throwable, File file) {
										// A failed download deletes the partial file so nothing
										// incomplete is left in the album folder.
										if (file != null) {
											file.delete();
										}
										Toast.makeText(
												TripMediaGalleryActivity.this
														.getApplicationContext(),
												R.string.network_error,
												Toast.LENGTH_SHORT).show();
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, File file) {
										// The saved file is passed to galleryAddPic and a success
										// toast is shown.
										AlbumManager.getInstance(
												getApplicationContext())
												.galleryAddPic(file);
										Toast.makeText(
												TripMediaGalleryActivity.this
														.getApplicationContext(),
												R.string.read_trip_download_photo_success,
												Toast.LENGTH_SHORT).show();
									}
								});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});
		popup.show();
	}

	boolean mTripChanged = false;
	boolean mPageChanged = false;

	@Override
	public void finish() {
		// A null adapter means onCreate closed early, so no result is set then.
		if (mAdapter != null) {

			Intent data = new Intent();
			// The current page and the trip JSON are returned only when they changed, so the
			// caller can tell what to refresh.
			if (mPageChanged) {
				data.putExtra("locate_item", mAdapter.getItem(mViewPager.getCurrentItem()));
			}

			if (mTripChanged) {
				data.putExtra("trip", GsonHelper.getGsonInstance().toJson(mTrip));
			}
			setResult(RESULT_OK, data);
		}
		super.finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Sets the URI only when it differs, so tapping the same video again toggles pause and play
	 * instead of reloading it; a null URI does nothing.
	 */
	void playVideo(VideoViewDisplay video, Uri videoUri) {
		if (videoUri != null) {
			if (!videoUri.equals(video.getUri())) {
				video.setVideoURI(videoUri);
			}
			if (video.isPlaying()) {
				video.pause();
			} else {
				video.start();
			}
		}
	}

	@Override
	public void onItemVideoPlayClick(final View playButton,
			final ProgressBar dldProgressBar,
			final VideoViewDisplay videoContainer, ProgressBar progressBar,
			Note note) {
		// Pauses a different video that is still playing before handling the new one.
		if (mCurrentVideo != null && mCurrentVideo != videoContainer
				&& mCurrentVideo.isPlaying()) {
			mCurrentVideo.pause();
		}
		if (note == null || note.getCurrentVideo() == null) {
			return;
		}
		Video currentVideo = note.getCurrentVideo();
		// A stored local path is played directly; otherwise the cached download for the remote URL
		// is used, or fetched first.
		if (currentVideo.getLocalUrl() == null) {
			// The cache file name is generated from the full remote URL, suffix included, so each
			// remote video maps to one cached mp4.
			String remoteVideoUrl = currentVideo.getUrl() + "?avthumb/mp4";
			String locaFileName = CacheManager.getDefaultFileNameGenerator()
					.generate(remoteVideoUrl) + ".mp4";
			if (mCacheManager.isMediaFileExist(locaFileName)) {
				Uri videoUri = Uri.fromFile(mCacheManager
						.getMediaFile(locaFileName));
				playVideo(videoContainer, videoUri);
				mCurrentVideo = videoContainer;
			} else {
				File videoFile = mCacheManager.getMediaFile(locaFileName);
				mAsyncHttpClient.get(remoteVideoUrl,
						new FileAsyncHttpResponseHandler(videoFile) {

							@Override
							public void onFailure(int statusCode, Header[] headers,
									Throwable throwable, File file) {
								Toast.makeText(getApplicationContext(),
										R.string.error_load_video,
										Toast.LENGTH_SHORT).show();
								// On failure the play button comes back so the user can retry.
								playButton.setVisibility(View.VISIBLE);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								dldProgressBar.setVisibility(View.GONE);
							}

							@Override
							public void onProgress(int currentSize,
									int totalSize) {
								super.onProgress(currentSize, totalSize);
								// The download bar's max follows the total size reported with each
								// progress step.
								dldProgressBar.setMax(totalSize);
								dldProgressBar.setProgress(currentSize);
							}

							@Override
							public void onStart() {
								super.onStart();
								dldProgressBar.setVisibility(View.VISIBLE);
								playButton.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									File file) {
								// Plays the downloaded file and only then records the view as the
								// current video.
								Uri videoUri = Uri.fromFile(file);
								playVideo(videoContainer, videoUri);
								mCurrentVideo = videoContainer;
							}
						});
			}
		} else {
			Uri videoUri = Uri.fromFile(new File(currentVideo.getLocalUrl()));
			playVideo(videoContainer, videoUri);
			mCurrentVideo = videoContainer;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the one-based position in step with onCreate, then stops audio and video from the
		// page being left.
		mProgressBar.setProgress(position + 1);
		MediaPlayerManager.getInstance().pausePlaying();
		if (mCurrentAudioPlayView != null) {
			mCurrentAudioPlayView
					.setImageResource(R.drawable.icon_play_audio_frequency);
		}
		if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
			mCurrentVideo.pause();
		}
		// Tells finish to return the current page to the caller.
		mPageChanged = true;
	}

	@Override
	public void onPageClick(ViewGroup viewPager, int position, View child) {
		// A tap first pauses a playing video; a tap with no video playing closes the gallery.
		if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
			mCurrentVideo.pause();
		} else {
			finish();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Pauses rather than releases playback, so onDestroy still owns the final release of the
		// media player.
		MediaPlayerManager.getInstance().pausePlaying();
		if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
			mCurrentVideo.pause();
		}
	}
}
