/*
 * Builds a gallery page that shows a zoomable photo with a caption strip, a centred play button
 * and a horizontal progress bar layered over it, plus a mask inflated from a layout. The mask's
 * like, comment and more buttons are stored in inherited fields. The overrides onCreateContentView
 * and onCreateMaskView supply the photo and the mask, and the constructor then stacks the other
 * three overlays. Callers reach each child through the getters and feed the photo and caption
 * through setImage and setText.
 */
package com.bradalor.android.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradalor.android.R;
import com.bradalor.android.customview.trainflow.TrainItemMaskedView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryImageView extends TrainItemMaskedView {
    protected PhotoViewWithProgress mImageView;
    /**
     * Built by a field initializer, which runs after the superclass constructor returns and before
     * the constructor body, so the view already exists when the body adds it.
     */
    TextView mDescView = createDescriptionView();
    ImageButton mAudioPlay;
    ProgressBar mProgressBar;

    public GalleryImageView(Context context) {
        this(context, null);
    }

    public GalleryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAudioPlay = createAudioPlayView();
        mProgressBar = createAudioProgress();
        // The three overlays are added after whatever the superclass has set up, and a later child
        // is drawn above an earlier one. Both the caption and the progress bar sit at the bottom,
        // so the bar is drawn over the caption.
        addView(mDescView);
        addView(mAudioPlay);
        addView(mProgressBar);
    }

    private ImageButton createAudioPlayView() {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(R.drawable.icon_play_audio_frequency);
        // Dropping the background leaves only the icon over the photo, with no button frame behind
        // it.
        button.setBackgroundDrawable(null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        button.setLayoutParams(params);
        return button;
    }

    private ProgressBar createAudioProgress() {
        // Inflated with no parent, so the layout attributes on the XML root are not applied; the
        // params set below make it full width along the bottom edge.
        ProgressBar bar = (ProgressBar) mInflater.inflate(R.layout.progress_horizontal_media, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        bar.setLayoutParams(params);
        return bar;
    }

    private TextView createDescriptionView() {
        TextView view = new TextView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        view.setLayoutParams(params);
        // Padding is in raw pixels, so its size on screen changes with screen density.
        view.setPadding(15, 15, 15, 15);
        view.setBackgroundColor(getResources().getColor(R.color.black_overlay));
        view.setTextAppearance(getContext(), R.style.TextStyle5);
        // Set after the text appearance so that white overrides any colour the style carries.
        view.setTextColor(getResources().getColor(R.color.white));
        view.setEllipsize(TruncateAt.MARQUEE);
        return view;
    }


    public ImageButton getAudioPlayView() {
        return mAudioPlay;
    }

    public TextView getDescView() {
        return mDescView;
    }

    public PhotoViewWithProgress getPhotoView() {
        return mImageView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    @Override
    protected View onCreateContentView() {
        // Kept in the field so that setImage, setOnClickListener and getPhotoView can reach the
        // photo; until this runs they see null.
        mImageView = new PhotoViewWithProgress(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mImageView.setLayoutParams(params);
        return mImageView;
    }

    @Override
    protected View onCreateMaskView() {
        // Inflated with no parent, so its size and position are set in code: wrapped to content
        // and pinned to the top-right corner.
        View view = mInflater.inflate(R.layout.train_item_mask_light, null);
        view.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT
                | Gravity.TOP));
        // Caches the mask's buttons in inherited fields; a lookup gives null if the inflated
        // layout has no view with that id.
        likeMask = (Button) view.findViewById(R.id.train_item_mask_like);
        commentMask = (Button) view.findViewById(R.id.train_item_mask_comment);
        moreMask = (ImageButton) view.findViewById(R.id.train_item_mask_more);
        return view;
    }

    public void setDescViewTextAppearance(int resId) {
        mDescView.setTextAppearance(getContext(), resId);
    }

    public void setImage(Bitmap bitmap) {
        // Does nothing until the content view has been created.
        if (mImageView != null) {
            mImageView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        // The photo view reports taps through its own tap listener, so each tap there is forwarded
        // to the given listener, with the photo view, not this view, passed as the clicked view.
        // If there is no photo view yet, only the superclass registration below takes effect.
        if (mImageView != null) {
            mImageView.getImageView().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    if (listener != null) {
                        listener.onClick(view);
                    }
                }
            });
        }
        // Also registered the normal way, so clicks on this view itself reach the listener; a null
        // listener clears this, and the tap wrapper then does nothing.
        super.setOnClickListener(listener);
    }

    public void setText(String text) {
        mDescView.setText(text);
        // Null or empty text hides the strip completely (GONE), so no empty dark band is left over
        // the photo.
        if (TextUtils.isEmpty(text)) {
            mDescView.setVisibility(View.GONE);
        }else{
            mDescView.setVisibility(View.VISIBLE);
        }
    }
}
