/*
 * Shows a full-screen, swipeable pager of image and video items, taken from the application object
 * or from the launching intent, and lets the user like, comment on, play, download or open the
 * trip of each item. onCreate reads the list, builds the adapter with its click callbacks and
 * opens the pager at the requested position. onStart registers this activity as the page-change
 * listener and, one second later, fetches like and comment counts for the current page; each later
 * page selection fetches counts for that page and pauses any playing video. State is shared across
 * callbacks: mCurrentVideo tracks the last started video, requstQueue stops repeat fetches per
 * position, and mCurrentCommtable links a launched comment screen to its result. The back key, a
 * tap on a page when no video is playing, and any single tap left unhandled by the views all close
 * the screen with a fade.
 */
package com.bradalor.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.adapter.GeneralMediaGalleryAdapter;
import com.bradalor.android.adapter.PagerAdapterWithPageClickeListener;
import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.customview.GalleryViewPager;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;
import com.bradalor.android.manager.AlbumManager;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.GeneralMediaItemInterface;
import com.bradalor.android.model.LikedPicture;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralMediaActivity extends BaseBackActivity implements ViewPager.OnPageChangeListener{

    protected GalleryViewPager mViewPager;

    protected GeneralMediaGalleryAdapter mAdapter;

    /**
     * Positions for which a like/comment fetch has been sent. Entries are only ever set to true
     * here, so each position is fetched at most once per activity instance, even when onStart runs
     * again.
     */
    protected SparseBooleanArray requstQueue;
    /**
     * Created during activity construction, so it posts to the main thread; onStart uses it for
     * the delayed first fetch.
     */
    Handler mHandler = new Handler();

    /**
     * Passed to checkAuthorization before liking or commenting.
     */
    protected static final int REQUEST_CODE_LOGIN = 106;
    /**
     * Matched in onActivityResult to read back the new comment count.
     */
    protected static final int REQUEST_CODE_COMMENT = 102;

    protected BradaLorApplication mApplication;
    protected ArrayList<GeneralMediaItemInterface> mContent;
    protected boolean autoLoadMore;
    protected GestureDetector gestureDetector;
    protected AsyncHttpClient mAsyncHttpClient;
    protected CacheManager mCacheManager;

    /**
     * The item whose comment screen was opened last; onActivityResult writes the returned count
     * into it.
     */
    protected Commentable mCurrentCommtable;

    /**
     * The video container that last started playing. Page changes, page taps, onStop and new video
     * clicks pause it, so at most one tracked video plays at a time.
     */
    VideoViewDisplay mCurrentVideo;
    ImageView mCurrentAudioPlayView;
    /**
     * Views get the event first. The gesture detector only sees touches that nothing consumed, so
     * taps on buttons inside a page do not close the screen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        if(!result){
            result = gestureDetector.onTouchEvent(ev);
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_general_media);

        mApplication = (BradaLorApplication) getApplication();
        mCacheManager = CacheManager.getInstance(this);
        autoLoadMore = getIntent().getBooleanExtra("auto_load_more",false);

        // The list comes either from the application object or from the parcelable list extra
        // "data".
        if (getIntent().getBooleanExtra("use_application_data", false)) {
            mContent = mApplication.getGeneralMediaContent();
        } else {
            mContent = getIntent().getParcelableArrayListExtra("data");
        }


        // Without content there is nothing to page through. The return stops the rest of setup
        // from using a null list.
        if (mContent == null) {
            finish();
            return;
        }

        // Clamps the requested start to the last index: with 5 items and position 9 the pager
        // opens at 4. An empty list gives -1.
        int startPosition = Math.min(mContent.size() - 1,
                getIntent().getIntExtra("position", 0));

        requstQueue = new SparseBooleanArray();

        // Client used only for video downloads. The loopj timeout is in milliseconds, so requests
        // give up after 10 seconds.
        mAsyncHttpClient = new AsyncHttpClient();
        mAsyncHttpClient.setTimeout(10000);


        mViewPager = (GalleryViewPager) findViewById(R.id.general_media_pager);
        // The adapter is built over the same mContent list that addItems extends.
        mAdapter = new GeneralMediaGalleryAdapter(this,mViewPager,mContent);
        mAdapter.setOnOperationItemClickListener(new GeneralMediaGalleryAdapter.OnOperationItemClickListener() {
            @Override
            public void onItemLikeClick(View v, TextView likesCountView, GeneralMediaItemInterface item) {
                sendLikeRequest(likesCountView, item);
            }

            @Override
            public void onItemCommentClick(View v, TextView commentCountView, GeneralMediaItemInterface item) {
                // Remembered so the count returned by the comment screen can be applied to this
                // item.
                mCurrentCommtable = (Commentable) item;
                // Video items send the video URL with a fixed query suffix appended as the picture
                // for the comment screen; other items send their image URL.
                sendToComment(!TextUtils.isEmpty(item.getVideoUrl()) ? item.getVideoUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto" : item.getImageUrl(), item.getDesc(), (Commentable) item);
            }

            @Override
            public void onItemAudioPlayClick(ImageButton audioPlayButton, ProgressBar bar, GeneralMediaItemInterface item) {

            }

            @Override
            public void onItemVideoPlayClick(final View dldView, final ProgressBar dldProgress, final VideoViewDisplay videoContainer,
                                             ProgressBar videoProgress, GeneralMediaItemInterface item) {
                // Pauses a different container that is still playing before this one starts.
                if (mCurrentVideo != null && mCurrentVideo != videoContainer && mCurrentVideo.isPlaying()) {
                    mCurrentVideo.pause();
                }
                if (item != null && !TextUtils.isEmpty(item.getVideoUrl())) {
                    // The cache file name is the generator's name for the full request URL plus
                    // ".mp4". A second click on the same item therefore finds the file and plays
                    // it without downloading again.
                    String url = item.getVideoUrl() + "?avthumb/mp4/rotate/auto";
                    String fileName = CacheManager.getDefaultFileNameGenerator().generate(url) + ".mp4";
                    if (!mCacheManager.isMediaFileExist(fileName)) {
                        final File file = mCacheManager.getMediaFile(fileName);
                        // The request handle is stored under the current time in milliseconds.
                        Long requestId = System.currentTimeMillis();
                        RequestHandle requestHandle = mAsyncHttpClient.get(url, new FileAsyncHttpResponseHandler(file) {
                            @Override
                            public void onStart() {
                                super.onStart();
                                // Swaps the download button for the progress bar while the file
                                // downloads.
                                dldProgress.setVisibility(View.VISIBLE);
                                dldView.setVisibility(View.INVISIBLE);

                            }

                            @Override
                            public void onProgress(int bytesWritten, int totalSize) {
                                super.onProgress(bytesWritten, totalSize);
                                // The maximum is reset on every progress callback, so the bar
                                // follows the total the response reports.
                                dldProgress.setMax(totalSize);
                                dldProgress.setProgress(bytesWritten);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                // Runs after success and after failure. The download button stays
                                // invisible in both cases.
                                dldProgress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onSuccess(int i, Header[] headers, File downloadedFile) {
                                // Plays from the file the handler wrote, which is the cache file
                                // chosen above.
                                Uri uri = Uri.fromFile(file);
                                playVideo(videoContainer, uri);
                                mCurrentVideo = videoContainer;
                            }

                            @Override
                            public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                                Toast.makeText(getApplicationContext(), R.string.error_load_video, Toast.LENGTH_SHORT).show();
                            }
                        });
                        requests.put(requestId, requestHandle);
                    } else {
                        playVideo(videoContainer, Uri.fromFile(mCacheManager.getMediaFile(fileName)));
                        mCurrentVideo = videoContainer;
                    }
                }
            }

            // Toggles playback. The same URI is not set again, so a paused video resumes where it
            // stopped; a playing video is paused, otherwise it starts and is made visible. Any
            // exception from the video view is swallowed.
            void playVideo(VideoViewDisplay videoContainer, Uri uri) {
                if (uri != null && videoContainer != null) {
                    try {
                        if (uri.equals(videoContainer.getUri())) {
                        } else {
                            videoContainer.setVideoURI(uri);
                        }

                        if (videoContainer.isPlaying()) {
                            videoContainer.pause();
                        } else {
                            videoContainer.start();
                            videoContainer.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            @Override
            public void onItemMoreClick(View v, View operationView, final GeneralMediaItemInterface item) {
                PopupMenu menu = new PopupMenu(GeneralMediaActivity.this, v);
                menu.inflate(R.menu.popup_menu_trip_read_photo);

                // "To trip" shows only for a positive trip id, and "download" only when there is
                // an image URL. "Share" is always hidden.
                menu.getMenu().findItem(R.id.menu_trip_read_photo_to_trip).setVisible(item.getTripId() > 0);
                menu.getMenu().findItem(R.id.menu_trip_read_photo_download).setVisible(!TextUtils.isEmpty(item.getImageUrl()));
                menu.getMenu().findItem(R.id.menu_trip_read_photo_share).setVisible(false);

                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.menu_trip_read_photo_download) {
                            try {
                                // Creating the target file can throw IOException. That is caught
                                // below and only logged, and no request is sent.
                                File photoFile = AlbumManager.getInstance(getApplicationContext()).createImageFile();
                                BradaLorClient.downloadPhoto(item.getImageUrl(),new FileAsyncHttpResponseHandler(photoFile) {
                                    @Override
                                    public void onSuccess(int httpStatus, Header[] headers, File file) {
                                        // On success the saved file is added to the device
                                        // gallery. On failure the partial file is deleted.
                                        AlbumManager.getInstance(getApplicationContext()).galleryAddPic(file);
                                        Toast.makeText(getApplicationContext(),R.string.read_trip_download_photo_success,Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFailure(int i, Header[] headers, Throwable throwable, File file) {
                                        file.delete();
                                        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else if (menuItem.getItemId() == R.id.menu_trip_read_photo_to_trip) {
                            // Opens the trip flow with this item's note preselected and tells it
                            // to load the trip from the server.
                            Intent intent = new Intent(GeneralMediaActivity.this,TripVerticalTrainFlowActivity.class);
                            intent.putExtra("trip_id",item.getTripId());
                            intent.putExtra("from_server",true);
                            intent.putExtra("trip_name",item.getTripName());
                            intent.putExtra("default_selection_id",item.getNoteId());
                            intent.putExtra("default_selection_type","Note");

                            startActivity(intent);
                        }
                        // Every menu click is reported as handled, including items with no branch
                        // here.
                        return true;
                    }
                });
                menu.show();
            }
        });
        mAdapter.setOnPageClickListener(new PagerAdapterWithPageClickeListener.OnPageClickListener() {

            // A tap on a page first pauses a playing video; only a tap while nothing plays closes
            // the screen.
            @Override public void onPageClick(ViewGroup container, int position, View view) {
                if (mCurrentVideo != null && mCurrentVideo.isPlaying()) {
                    mCurrentVideo.pause();
                } else {
                    finish();
                    overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                }
            }
        });
        mViewPager.setAdapter(mAdapter);
        // The page-change listener is registered only in onStart, so this initial selection does
        // not trigger onPageSelected; the delayed fetch in onStart covers the first page instead.
        mViewPager.setCurrentItem(startPosition);


        gestureDetector = new GestureDetector(this,new MyOnGestureListener());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same fade as a tap, instead of the default back
        // transition.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * The base onSingleTapConfirmed returns false, so every confirmed single tap that reaches the
     * detector closes the screen.
     */
    class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            boolean result = super.onSingleTapConfirmed(e);
            if(!result){
                finish();
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
                return true;
            }

            return result;
        }
    }

    /**
     * Appends to the activity's list, hands the same items to the adapter, and then refreshes the
     * pager.
     */
    protected void addItems(List<GeneralMediaItemInterface> items){
        if(mContent == null){
            mContent = new ArrayList<GeneralMediaItemInterface>();
        }
        mContent.addAll(items);
        mAdapter.addAll(items);
        mAdapter.notifyDataSetChanged();
    }



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each newly selected page gets its counts fetched (once per position) and stops the
        // previous video.
        tryToRequestLikeCommentInfo(position);
        if(mCurrentVideo != null && mCurrentVideo.isPlaying()){
            mCurrentVideo.pause();
        }

        if(position > mAdapter.getCount() - 3){
        }
    }

    protected void loadMore(){}

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Page views by position, held weakly so a pending response does not keep a destroyed page in
     * memory.
     */
    SparseArray<WeakReference<TrainItemMaskedView>> viewList = new SparseArray<WeakReference<TrainItemMaskedView>>();

    /**
     * Fetches like and comment counts for the item at a position, stores them on the item and, if
     * the page is still near the screen, updates its count labels.
     */
    private void tryToRequestLikeCommentInfo(final int position){
        if(!requstQueue.get(position,false)){
            final GeneralMediaItemInterface item = mAdapter.getItem(position);
            // Items without a likeable type or a positive id are not marked in requstQueue, so
            // they are rechecked on each selection but never fetched.
            if(item.getLikeableType() != null && item.getLikeableId() != null && item.getLikeableId() > 0){
                requstQueue.put(position,true);
                // Pages are found by their item tag. Only TrainItemMaskedView pages are remembered
                // for the later label update.
                View currentView = mViewPager.findViewWithTag(item);
                if(currentView instanceof TrainItemMaskedView){
                    WeakReference<TrainItemMaskedView> ref = new WeakReference<TrainItemMaskedView>((TrainItemMaskedView)currentView);
                    viewList.put(position,ref);
                }
                BradaLorClient.getItemLikeComment(item.getLikeableId(), item.getLikeableType(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        if(response != null){
                            try {
                                // Each field is applied only when the response contains it, so a
                                // partial response leaves the other values as they were.
                                if(response.has("likes_count")){
                                    item.setLikesCount(response.getInt("likes_count"));
                                }
                                if(response.has("current_user_like")){
                                    item.setCurrentUserLike(response.getBoolean("current_user_like"));
                                }

                                if(response.has("comments_count")){
                                    item.setCommentsCount(response.getInt("comments_count"));
                                }

                                if(response.has("current_user_comment")){
                                    item.setCurrentUserComment(response.getBoolean("current_user_comment"));
                                }

                                // Labels are updated only for the current page and its direct
                                // neighbours: with the current item at 5, positions 4, 5 and 6
                                // pass the check.
                                int currentPosition = mViewPager.getCurrentItem();

                                if(position > currentPosition - 2 && position < currentPosition + 2){
                                    WeakReference<TrainItemMaskedView> viewRef = viewList.get(position);

                                    if(viewRef != null){
                                        TrainItemMaskedView view = viewRef.get();

                                        if(view != null){
                                            // A null or zero count shows an empty label; any other
                                            // count shows the number.
                                            view.getLikeMask().setText((item.getLikesCount() == null || item.getLikesCount() == 0? "" : item.getLikesCount())+"");
                                            view.getCommentMask().setText((item.getCommentsCount() == null || item.getCommentsCount() == 0? "" : item.getCommentsCount() )+ "");
                                            view.getLikeMask().setSelected(item.getCurrentUserLike());
                                        }

                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }


        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful comment screen changes anything. The current count is the fallback for
        // the extra, and notifyDataSetChanged redraws the pages with the new number.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_COMMENT:
                    if(data != null && data.hasExtra("comments_count")){
                        if(mCurrentCommtable != null){
                            mCurrentCommtable.setCommentsCount(data.getIntExtra("comments_count",mCurrentCommtable.getCommentsCount()));
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here rather than in onCreate. No selection event fires for the page already
        // shown, so the delayed call fetches its counts; requstQueue makes repeat onStart calls
        // harmless.
        mViewPager.setOnPageChangeListener(this);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryToRequestLikeCommentInfo(mViewPager.getCurrentItem());
            }
        },1000);
    }

    private void sendToComment(String url, String content, Commentable item) {

        // Proceeds only for a non-null item and when checkAuthorization passes; otherwise nothing
        // is launched.
        if (item != null && BradaLorApplication.checkAuthorization(this, 1024, REQUEST_CODE_LOGIN)) {
            Intent intent = new Intent(this, CommentActivity.class);
            if (url != null) {
                intent.putExtra("image_url", url);
            }
            if (content != null) {
                intent.putExtra("desc", content);
            }
            if (item instanceof Parcelable) {
                intent.putExtra("commentable", (Parcelable) item);
            }
            // The id is sent as a string, and the current count is sent so the comment screen can
            // start from it.
            intent.putExtra("obj_id", item.getCommentableId() + "");
            intent.putExtra("comment_type", item.getCommentableType().toString());
            intent.putExtra("comments_count", item.getCommentsCount());
            startActivityForResult(intent, REQUEST_CODE_COMMENT);
        }
    }


    private void sendLikeRequest(final TextView likeCountView, final Likeable likeable) {
        // Sends the opposite of the current like state, so each click toggles the like.
        if ((BradaLorApplication.checkAuthorization(this, 1024, REQUEST_CODE_LOGIN))
                && likeable.getLikeableType() != null && likeable.getLikeableId() != null)
            BradaLorClient.like(likeable.getLikeableId() + "", likeable.getLikeableType(), !likeable.getCurrentUserLike(), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        // Both fields are read before anything is set. If either is missing, the
                        // JSONException skips every update and nothing is shown.
                        int likesCount = response.getInt("likes_count");
                        boolean currentUserLike = response.getBoolean("current_user_like");
                        likeable.setLikesCount(likesCount);
                        likeable.setCurrentUserLike(currentUserLike);
                        likeCountView.setSelected(currentUserLike);
                        likeCountView.setText(likesCount > 0 ? likesCount + "" : "");

                        // Media items are broadcast as a LikedPicture: an existing one is reused,
                        // otherwise one is built from the item's id, description, image URL,
                        // counts and trip.
                        if (likeable instanceof GeneralMediaItemInterface) {
                            LikedPicture p;

                            if (likeable instanceof LikedPicture) {
                                p = (LikedPicture) likeable;
                            } else {
                                GeneralMediaItemInterface gItem = (GeneralMediaItemInterface) likeable;
                                p = new LikedPicture();
                                p.setId(likeable.getLikeableId());
                                p.setDesc(gItem.getDesc());
                                p.setPhotoUrl(gItem.getImageUrl());
                                p.setLikesCount(gItem.getLikesCount());
                                p.setCurrentUserLike(likeable.getCurrentUserLike());
                                p.setTripId(gItem.getTripId());
                                p.setTripName(gItem.getTripName());
                            }
                            Intent intent = new Intent();
                            intent.setAction("com.bradalor.android.broadcast.likePhoto");
                            intent.putExtra("user_like", currentUserLike);
                            intent.putExtra("photo", p);

                            sendBroadcast(intent);
                        }
                    } catch (JSONException e) {

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A 401 shows the not-logged-in message, any other status of 400 or more shows
                    // the server error with its code, and lower codes such as 0 for no response
                    // show the network error.
                    if (statusCode == 401) {
                        Toast.makeText(getApplicationContext(), R.string.no_login, Toast.LENGTH_SHORT).show();
                    } else if (statusCode >= 400) {
                        Toast.makeText(getApplicationContext(), String.format(getString(R.string.internal_server_error), statusCode), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }


            });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pausing here stops playback when the screen is no longer visible.
        if(mCurrentVideo != null && mCurrentVideo.isPlaying()){
            mCurrentVideo.pause();
        }
    }


}
