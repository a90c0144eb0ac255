/*
 * Builds one full-screen ViewPager page per entry of a Parcelable list, picking the page view from
 * the entry's runtime type: trip day, node, note, tip or end item. A note becomes a photo page, a
 * video page or a text page. Pages are created fresh on every instantiateItem, and getItemPosition
 * returns POSITION_NONE, so notifyDataSetChanged rebuilds them all. Taps on play, like, comment
 * and "more" go to the OnOperationItemClickListener, and whole-page taps go to the inherited
 * mPageClickListener. Both listeners need to be set before pages are built, because several
 * handlers are attached only when a listener exists at build time.
 */
package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.TripVerticalTrainFlowActivity.EndItem;
import com.bradalor.android.customview.GalleryImageView;
import com.bradalor.android.customview.GalleryVideoView;
import com.bradalor.android.customview.ImageViewWithProgress;
import com.bradalor.android.customview.VideoViewDisplay;
import com.bradalor.android.customview.VideoViewDisplay.MediaControllListener;
import com.bradalor.android.customview.trainflow.TrainItemDescriptionView;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;
import com.bradalor.android.customview.trainflow.TrainItemNodeView;
import com.bradalor.android.customview.trainflow.TrainItemTipsView;
import com.bradalor.android.customview.trainflow.TrainItemTripDayView;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.TipText;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class TripMediaGalleryAdapter extends PagerAdapterWithPageClickeListener {

    Context mContext;
    ViewPager mViewPager;
    ArrayList<Parcelable> mItems;
    /**
     * Pixel padding from the full-screen text dimension resource, applied to all four sides of
     * every text content view built here.
     */
    int textCchildPadding;
    OnOperationItemClickListener mOnMaskItemClickListener;
    /**
     * When true, every masked page has its like/comment mask disabled, whatever the item type.
     */
    boolean mIsLocal = false;

    /**
     * The list is kept by reference, so changes the caller makes show up after
     * notifyDataSetChanged. The pager is kept so video pages can size themselves from its measured
     * size, which must be non-zero by the time a video page is instantiated.
     */
    public TripMediaGalleryAdapter(Context context, ViewPager viewPager, ArrayList<Parcelable> items, boolean isLocal) {
        mContext = context;
        mViewPager = viewPager;
        textCchildPadding = mContext.getResources().getDimensionPixelSize(R.dimen.train_flow_item_text_padding_fullscreen);
        mItems = items;
        mIsLocal = isLocal;
    }

    /**
     * Like, comment and "more" handlers capture the listener only if it is non-null when a page is
     * built, so pages built earlier keep no such handlers. The audio and video play handlers read
     * the field when tapped.
     */
    public void setOnOperationItemClickListener(OnOperationItemClickListener l) {
        mOnMaskItemClickListener = l;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page view itself as the key, so removing that view is all
        // the cleanup needed.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    public Parcelable getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Tells the pager that no page keeps its position, so every page is destroyed and rebuilt
        // on a data change; this is how edits to the shared list reach the screen.
        return POSITION_NONE;
    }

    public int indexOf(Note note) {
        // Relies on Note's equals; returns -1 when the note is not in the list.
        return mItems.indexOf(note);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final Object item = mItems.get(position);
        View convertView = null;

        if (item instanceof TripDay) {
            TrainItemTripDayView tripDayView = new TrainItemTripDayView(mContext);
            tripDayView.setTripDay((TripDay) item);
            tripDayView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
            convertView = tripDayView;

        } else if (item instanceof Node) {
            TrainItemNodeView nodeView = new TrainItemNodeView(mContext);
            nodeView.setNode((Node) item);
            nodeView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
            convertView = nodeView;

        } else if (item instanceof Note) {
            final Note note = (Note) item;
            // A current photo wins over a current video. A note with neither becomes a plain
            // description page.
            if (note.getCurrentPhoto() != null) {
                // 图片
                final GalleryImageView imageView = new GalleryImageView(mContext);


                // 设置图片
                boolean isLocalImage = note.getCurrentPhoto().getLocalUrl() != null;
                String imgUrl;
                // A local copy is preferred. A remote URL gets "-o" appended before loading, and a
                // local path is used as it is.
                if (isLocalImage){
                    imgUrl = note.getCurrentPhoto().getLocalUrl();
                }else{
                    imgUrl = note.getCurrentPhoto().getUrl() + "-o";
                }

                // 语音view
                final boolean hasAudio = note.getCurrentAudio() != null
                        && (note.getCurrentAudio().getLocalUrl() != null ||
                        note.getCurrentAudio().getUrl() != null);
                // 设置语音控件显示和隐藏
                if (hasAudio) {
                    // The listener is read when the button is tapped, not when the page is built.
                    imageView.getAudioPlayView().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnMaskItemClickListener.onItemAudioPlayClick(imageView.getAudioPlayView(), imageView.getProgressBar(), note);
                        }
                    });
                    // The progress bar is shown for notes with audio only, while the play button
                    // itself stays hidden until the image is loaded.
                    imageView.getProgressBar().setVisibility(View.VISIBLE);

                } else {
                    // 没有语音进度条隐藏，语音按钮空着
                    imageView.getProgressBar().setVisibility(View.GONE);
                }

                // 默认都隐藏,因为没有加载图片时，肯定不应该显示
                imageView.getAudioPlayView().setVisibility(View.GONE);

                // 加载图片
                ImageLoaderUtils.displayPic(imgUrl, imageView.getPhotoView(), true, !isLocalImage, true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {
                        // Clears any earlier error text as a new load begins.
                        imageView.getPhotoView().getLoadInfoView().setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                        // On failure the error text replaces the spinner, and the audio button
                        // stays hidden because onLoadingComplete never runs.
                        imageView.getPhotoView().getLoadInfoView().setVisibility(View.VISIBLE);
                        imageView.getPhotoView().getLoadInfoView().setText(R.string.load_img_failed_error);
                        imageView.getPhotoView().getProgressBar().setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        // 加载完图片后，再显示语音
                        if (hasAudio) {
                            // hasAudio was captured as a final local, so this check uses the
                            // note's state at build time.
                            imageView.getAudioPlayView().setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {
                    }
                }, false);

                imageView.setText(note.getDescription());
                // "More" taps reach the listener only if one was set before this page was built.
                if (mOnMaskItemClickListener != null) {
                    imageView.getMoreMask().setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnMaskItemClickListener.onItemMoreClick(
                                    imageView.getMaskView(), imageView.getMoreMask(), note);
                        }
                    });
                }

                convertView = imageView;

            } else if (note.getCurrentVideo() != null) {

                // 视频
                final GalleryVideoView videoPage = new GalleryVideoView(mContext);

                int videoWidth = note.getCurrentVideo().getVideoWidth();
                int videoHeight = note.getCurrentVideo().getVideoHeight();

                int width, height;
                // Fits the video inside the pager while keeping its aspect ratio. If the video is
                // wider than the pager, it fills the padded width; otherwise it fills the padded
                // height. Example: a 1920x1080 video in a 1080x1920 pager with no padding gives
                // 1.78 > 0.56, so width 1080 and height 1080/1920*1080 = 607. A 720x1280 video in
                // a 1080x1600 pager gives 0.5625 < 0.675, so height 1600 and width 900. The ratio
                // test uses measured sizes with padding, while the fitted side excludes padding.
                if (1.0f * videoWidth / videoHeight > 1.0f * mViewPager.getMeasuredWidth() / mViewPager.getMeasuredHeight()) {
                    width = mViewPager.getMeasuredWidth() - mViewPager.getPaddingLeft() - mViewPager.getPaddingRight();
                    height = (int) (1.0f * videoHeight / videoWidth * width);
                } else {
                    height = mViewPager.getMeasuredHeight() - mViewPager.getPaddingTop() - mViewPager.getPaddingBottom();
                    width = (int) (1.0f * videoWidth / videoHeight * height);
                }

                // Two separate but equal centered LayoutParams objects, so the cover image sits
                // exactly over the video and each view owns its own params.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                FrameLayout.LayoutParams paramsCover = new FrameLayout.LayoutParams(width, height);

                params.gravity = Gravity.CENTER;
                paramsCover.gravity = Gravity.CENTER;
                videoPage.getVideoView().setLayoutParams(params);
                videoPage.getPhotoView().setLayoutParams(paramsCover);

                // 视频封面
                if (note.getCurrentVideo().getLocalUrl() != null) {
                    // For a local video the cover is drawn from the file through VideoThumb. A
                    // remote video instead loads a frame-grab query appended to its URL.
                    VideoThumb.displayThumb(mContext, videoPage.getPhotoView().getImageView(), note.getCurrentVideo().getLocalUrl());
                } else {
                    ImageLoaderUtils.displayPic(note.getCurrentVideo().getUrl() + "?vframe/jpg/offset/0/w/800/rotate/auto", videoPage.getPhotoView(), true, true, true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String arg0, View arg1) {
                            videoPage.getPhotoView().getLoadInfoView().setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                            // On failure, the video-cover error text replaces the spinner.
                            videoPage.getPhotoView().getLoadInfoView().setVisibility(View.VISIBLE);
                            videoPage.getPhotoView().getLoadInfoView().setText(R.string.load_video_img_failed_error);
                            videoPage.getPhotoView().getProgressBar().setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                        }

                        @Override
                        public void onLoadingCancelled(String arg0, View arg1) {

                        }
                    }, true);
                }


                // 播放按钮
                videoPage.getPlayView().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // All playback work, including download progress, is left to the listener;
                        // the page only hands over its views and the note.
                        mOnMaskItemClickListener.onItemVideoPlayClick(videoPage.getPlayView(), videoPage.getDownloadProgressBar(), videoPage.getVideoView(), videoPage.getProgressBar(), note);
                    }
                });

                final VideoViewDisplay videoView = videoPage.getVideoView();
                final ProgressBar videoProgressBar = videoPage.getProgressBar();
                final ImageButton playView = videoPage.getPlayView();
                final ImageViewWithProgress bgView = videoPage.getPhotoView();
                final TextView descView = videoPage.getDescView();

                videoProgressBar.setProgress(0);
                // Max is the note's time length times 1000, so a length of 12 gives 12000. The
                // progress task sets getCurrentPosition values on this same scale.
                videoProgressBar.setMax(1000 * note.getCurrentVideo().getTimeLength().intValue());
                videoPage.getVideoView().seekTo(1);
                videoPage.getVideoView().setMediaControllListener(new MediaControllListener() {

                    // Reschedules itself every UPDATE_DURATION ms while the video plays, and stops
                    // on its own once isPlaying is false. onPause also removes any pending run.
                    Runnable updateProgressTask = new Runnable() {
                        @Override
                        public void run() {
                            if (videoView.isPlaying()) {
                                videoProgressBar.setProgress(videoView.getCurrentPosition());
                                videoProgressBar.postDelayed(this, UPDATE_DURATION);
                            }
                        }
                    };
                    // Initialised after updateProgressTask, but run only reads it later at call
                    // time, so it always sees 200.
                    int UPDATE_DURATION = 200;

                    @Override
                    public void onStart() {
                        // The cover is hidden one tick after start rather than at once, so it
                        // stays over the video view briefly.
                        bgView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                bgView.setVisibility(View.GONE);
                            }
                        }, UPDATE_DURATION);

                        // The first progress update is delayed by one tick, the same as the cover
                        // hide.
                        videoProgressBar.postDelayed(updateProgressTask, UPDATE_DURATION);
                        playView.setImageResource(R.drawable.icon_pause_audio_frequency);
                        // The icon is switched to pause but then hidden, so during playback
                        // neither the button nor the description shows.
                        playView.setVisibility(View.INVISIBLE);
                        descView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onStop() {
                        // Stop is handled exactly like pause: progress polling ends and the play
                        // button and description come back.
                        onPause();
                    }

                    @Override
                    public void onPause() {
                        videoProgressBar.removeCallbacks(updateProgressTask);
                        playView.setImageResource(R.drawable.icon_vertica_play);
                        playView.setVisibility(View.VISIBLE);
                        descView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onComplete() {
                        // Jumps the bar to its max first, so a finished video shows full progress
                        // even if the last poll fell short.
                        videoProgressBar.setProgress(videoProgressBar.getMax());
                        onPause();
                    }
                });

                // The description starts hidden on video pages, and onPause is what shows it.
                descView.setVisibility(View.INVISIBLE);

                videoPage.setText(note.getDescription());
                convertView = videoPage;
            } else {
                convertView = new TrainItemDescriptionView(
                        mContext);
                TrainItemDescriptionView desView = (TrainItemDescriptionView) convertView;
                desView.setTextViewTextAppearance(R.style.TextStyle3);
                desView.setContent(note.getDescription());
                desView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
            }
        } else if (item instanceof Tip) {

            Tip tip = (Tip) item;
            convertView = new TrainItemTipsView(mContext);
            TrainItemTipsView tipsView = (TrainItemTipsView) convertView;

            // The title is formatted with the number of tips.
            tipsView.setTitle(String.format(mContext.getString(R.string.read_trip_item_tips_info), tip.getCurrentTipTextList().size()));

            String text = "";
            // Joins the tip texts with a blank line between them and nothing after the last. For
            // example, three tips a, b, c give "a\n\nb\n\nc", and an empty list gives "".
            for (int i = 0; i < tip.getCurrentTipTextList().size(); i++) {
                TipText t = tip.getCurrentTipTextList().get(i);
                text += t.getText();
                if (i != tip.getCurrentTipTextList().size() - 1) {
                    text += "\n\n";
                }
            }
            tipsView.setContent(text);
            tipsView.setScrollable(true);
            tipsView.getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
            // Only the title's bottom padding changes, to 20 px; the other sides keep their
            // current values.
            tipsView.getTitleView().setPadding(tipsView.getTitleView().getPaddingLeft(),
                    tipsView.getTitleView().getPaddingTop(), tipsView.getTitleView().getPaddingRight(), 20);
        } else if (item instanceof EndItem) {
            EndItem endItem = (EndItem) item;
            // The end page shows the item's string resource parsed as HTML. It is centered, not
            // scrollable, has no quote mark and no mask.
            convertView = new TrainItemDescriptionView(
                    mContext);
            ((TrainItemDescriptionView) convertView).setContent(Html.fromHtml(
                    mContext.getString(endItem.contentId)));
            ((TrainItemDescriptionView) convertView).setScrollable(false);
            ((TrainItemDescriptionView) convertView).setTextGravity(Gravity.CENTER);
            ((TrainItemDescriptionView) convertView).showQuote(false);
            ((TrainItemDescriptionView) convertView).setMaskEnable(false);
            ((TrainItemDescriptionView) convertView).getContentView().setPadding(textCchildPadding, textCchildPadding, textCchildPadding, textCchildPadding);
        }

        // Every page fills the pager.
        convertView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Whole-page taps are wired only if a page click listener exists at build time. The view
        // is made focusable and clickable so it can receive them.
        if (mPageClickListener != null) {
            convertView.setFocusable(true);
            convertView.setClickable(true);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPageClickListener.onPageClick(container, position, v);
                }
            });
        }


        // 设置点击事件
        if (convertView instanceof TrainItemMaskedView) {
            final TrainItemMaskedView maskedView = (TrainItemMaskedView) convertView;

            // Node and tips pages never show the mask, and no masked page shows it in local mode.
            if (mIsLocal || maskedView instanceof TrainItemNodeView || maskedView instanceof TrainItemTipsView) {
                maskedView.setMaskEnable(false);
            } else {
                maskedView.setMaskEnable(true);
                // Only photo pages get the "more" action.
                if (maskedView instanceof GalleryImageView) {
                    maskedView.setMoreMaskEnable(true);
                } else {
                    maskedView.setMoreMaskEnable(false);
                }

                // 设置赞
                if (item instanceof Likeable) {
                    final Likeable likeable = (Likeable) item;
                    final TextView like = maskedView.getLikeMask();
                    // A like count that is null or 0 shows as blank, while 5 shows "5".
                    like.setText(likeable.getLikesCount() == null
                            || likeable.getLikesCount() == 0 ? "" : likeable.getLikesCount() + "");
                    if (mOnMaskItemClickListener != null) {
                        like.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnMaskItemClickListener.onItemLikeClick(maskedView.getMaskView(), like, likeable);
                            }
                        });
                    }
                    // The selected state marks whether the current user has already liked the
                    // item.
                    like.setSelected(likeable.getCurrentUserLike());
                }

                // 设置点评
                if (item instanceof Commentable) {
                    final Commentable commentable = (Commentable) item;
                    final TextView comment = maskedView.getCommentMask();
                    // Comment counts follow the same rule: null or 0 shows blank.
                    comment.setText(commentable.getCommentsCount() == null
                            || commentable.getCommentsCount() == 0 ? "" : commentable.getCommentsCount() + "");
                    if (mOnMaskItemClickListener != null) {
                        comment.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnMaskItemClickListener.onItemCommentClick(maskedView.getMaskView(), comment, commentable);
                            }
                        });
                    }
                    // The selected state marks whether the current user has already commented.
                    comment.setSelected(commentable.getCurrentUserComment());
                }
            }
        }


        // Each new page is inserted at child index 0 of the container.
        container.addView(convertView, 0);

        return convertView;
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages match their keys by view identity, since instantiateItem returns the view as the
        // key.
        return arg0.equals(arg1);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }


    /**
     * Callbacks receive the page's own views along with the item, so the handler can update those
     * views directly, for example the like count, the progress bars or the video view.
     */
    public static interface OnOperationItemClickListener {
        public void onItemLikeClick(View maskView, TextView likeView, Likeable item);

        public void onItemCommentClick(View maskView, TextView commentView, Commentable item);

        public void onItemMoreClick(View maskView, View moreView, Note note);

        public void onItemAudioPlayClick(ImageButton audioPlayView, ProgressBar progressBar, Note note);

        public void onItemVideoPlayClick(final View playView, ProgressBar downloadProgressBar, VideoViewDisplay videoView, ProgressBar progressBar, Note note);
    }
}
