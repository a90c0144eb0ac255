/*
 * Builds a gallery page for a video. A content layout inflated from a resource holds a screenshot
 * image, a video display and a download progress bar, and the constructor stacks a caption strip,
 * a centred play button and a horizontal progress bar over it. The mask with like, comment and
 * more buttons comes from the same light mask layout that the image page uses. The getters expose
 * each child so callers can drive the screenshot, the video and both bars directly.
 */
package com.bradalor.android.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;

public class GalleryVideoView extends TrainItemMaskedView {

	protected ImageViewWithProgress mImageView;
	protected VideoViewDisplay mVideoView;

	/**
	 * Built by a field initializer that runs right after the superclass constructor, so it is
	 * ready when the constructor body adds it.
	 */
	TextView mDescView = createDescriptionView();
	ImageButton mAudioPlay;
	ProgressBar mProgressBar;
	/**
	 * Like the screenshot and video fields, this is assigned only from the inflated content layout
	 * in onCreateContentView and is null until then.
	 */
	ProgressBar mDldProgressBar;

	public GalleryVideoView(Context context) {
		this(context, null);
	}

	public GalleryVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mAudioPlay = createVideoPlayView();
		mProgressBar = createVideoProgress();
		// Added after the superclass's children, and a later child is drawn on top, so the bottom
		// progress bar covers the bottom caption where they overlap.
		addView(mDescView);
		addView(mAudioPlay);
		addView(mProgressBar);
	}

	private TextView createDescriptionView() {
		TextView view = new TextView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		view.setLayoutParams(params);
		// Padding is in raw pixels, not density-scaled units.
		view.setPadding(15, 15, 15, 15);
		view.setBackgroundColor(getResources().getColor(R.color.black_overlay));
		view.setTextAppearance(getContext(), R.style.TextStyle5);
		// Applied after the text appearance so that white overrides any colour in the style.
		view.setTextColor(getResources().getColor(R.color.white));

		view.setEllipsize(TruncateAt.MARQUEE);
		return view;
	}

	private ImageButton createVideoPlayView() {
		ImageButton button = new ImageButton(getContext());
		button.setImageResource(R.drawable.icon_vertica_play);
		// Removing the background leaves only the play icon over the content.
		button.setBackgroundDrawable(null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		button.setLayoutParams(params);
		return button;
	}

	private ProgressBar createVideoProgress() {
		// Inflated with no parent, so the XML root's layout attributes are dropped and these
		// params replace them: full width, along the bottom edge.
		ProgressBar bar = (ProgressBar) mInflater.inflate(
				R.layout.progress_horizontal_media, null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		bar.setLayoutParams(params);
		return bar;
	}

	public TextView getDescView() {
		return mDescView;
	}

	public ProgressBar getDownloadProgressBar() {
		return mDldProgressBar;
	}

	public ImageViewWithProgress getPhotoView() {
		return mImageView;
	}

	public ImageButton getPlayView() {
		return mAudioPlay;
	}

	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	public VideoViewDisplay getVideoView() {
		return mVideoView;
	}

	@SuppressLint("InflateParams")
	@Override
	protected View onCreateContentView() {
		// Uses the context's inflater service rather than the inherited mInflater; with a null
		// root, the layout attributes on the XML root are not applied here.
		View container = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.gallery_video_content, null);
		// The casts assume the layout ids hold exactly these types. A missing id gives null and
		// then a NullPointerException on the next line.
		mImageView = (ImageViewWithProgress) container
				.findViewById(R.id.gallery_video_screenshot);
		// FIT_CENTER keeps the whole screenshot visible at its own aspect ratio, and the
		// transparent image and container backgrounds let whatever lies behind show in the bands
		// left over.
		mImageView.getImageView().setScaleType(ScaleType.FIT_CENTER);
		mImageView.getImageView().setBackgroundColor(
				getResources().getColor(android.R.color.transparent));
		mImageView.getContainer().setBackgroundColor(
				getResources().getColor(android.R.color.transparent));

		mVideoView = (VideoViewDisplay) container
				.findViewById(R.id.gallery_video);
		mDldProgressBar = (ProgressBar) container
				.findViewById(R.id.gallery_video_download_progress);
		return container;
	}

	@Override
	protected View onCreateMaskView() {
		// Inflated with no parent, so its size and its top-right position are set in code.
		View view = mInflater.inflate(R.layout.train_item_mask_light, null);
		view.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.RIGHT | Gravity.TOP));
		likeMask = (Button) view.findViewById(R.id.train_item_mask_like);
		commentMask = (Button) view.findViewById(R.id.train_item_mask_comment);
		moreMask = (ImageButton) view.findViewById(R.id.train_item_mask_more);
		return view;
	}

	public void setDescViewTextAppearance(int resId) {
		mDescView.setTextAppearance(getContext(), resId);
	}

	public void setText(String text) {
		mDescView.setText(text);
		// Null or empty text hides the caption strip completely (GONE) instead of leaving an empty
		// dark band.
		if (TextUtils.isEmpty(text)) {
			mDescView.setVisibility(View.GONE);
		}else{
			mDescView.setVisibility(View.VISIBLE);
		}
	}

}
