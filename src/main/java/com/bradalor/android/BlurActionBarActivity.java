package com.bradalor.android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * A screen whose cover header lies under a see-through action bar. As the list scrolls, the header
 * moves up at the same pace until only the action bar's height of it is left, and a blurred copy
 * of the cover fades in over it. Subclasses name the header, the blurred image view and the list;
 * a subclass with no list (a scroll view) moves the header itself in its own setupViews().
 */
public class BlurActionBarActivity extends BaseBackActivity {

	/** Blurring is done by shrinking the cover this many times and letting the view stretch it. */
	private static final int BLUR_SCALE = 8;

	protected View mHeader;

	/** The furthest the header moves up: minus its height less the action bar's. Set after layout. */
	protected int mMinHeaderTranslation;

	protected Interpolator mSmoothInterpolator;

	/** The empty first row of the list, as tall as the header less the action bar. */
	protected View mPlaceHolderView;

	protected ListView mListView;

	protected CacheManager mCacheManager;

	private AbsListView.OnScrollListener mOnListViewScrollListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		if (getActionBar() != null) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		mCacheManager = CacheManager.getInstance(getApplicationContext());
	}

	protected View getBluredImageView() {
		return null;
	}

	protected View getHeaderView() {
		return null;
	}

	protected ListView getListView() {
		return null;
	}

	/**
	 * Puts the place holder at the top of the list and moves the header with the list's scroll.
	 * Subclasses call it once their views are found.
	 */
	protected void setupViews() {
		mHeader = getHeaderView();
		mListView = getListView();
		if (mHeader == null || mListView == null) {
			return;
		}
		mSmoothInterpolator = new AccelerateDecelerateInterpolator();
		mPlaceHolderView = new View(this);
		mListView.addHeaderView(mPlaceHolderView, null, false);
		mHeader.post(new Runnable() {
			@Override
			public void run() {
				mPlaceHolderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						mHeader.getHeight() - getActionBarHeight()));
				mMinHeaderTranslation = -mHeader.getHeight() + getActionBarHeight();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnListViewScrollListener != null) {
					mOnListViewScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mHeader.setTranslationY(Math.max(-getListScrollY(), mMinHeaderTranslation));
				View blured = getBluredImageView();
				if (blured != null && mMinHeaderTranslation != 0) {
					float ratio = clamp(mHeader.getTranslationY() / mMinHeaderTranslation, 0f, 1f);
					blured.setAlpha(mSmoothInterpolator.getInterpolation(ratio));
				}
				if (mOnListViewScrollListener != null) {
					mOnListViewScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/** How far the list has scrolled past its top; once the place holder is gone, the header's height. */
	private int getListScrollY() {
		View first = mListView.getChildAt(0);
		if (first == null) {
			return 0;
		}
		if (mListView.getFirstVisiblePosition() > 0) {
			return mHeader.getHeight();
		}
		return -first.getTop();
	}

	/** The list's scroll, after the header has moved, goes on to this listener. */
	protected void setOnListViewScrollListener(AbsListView.OnScrollListener l) {
		mOnListViewScrollListener = l;
	}

	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(value, max));
	}

	public int getActionBarHeight() {
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		return getActionBar() != null ? getActionBar().getHeight() : 0;
	}

	/**
	 * Shows the cover from url and, once it has come, a blurred copy of it in blurIv (which the
	 * scroll fades in). The listener, if any, hears of the cover's load.
	 */
	protected void loadHeaderImage(String url, final ImageView blurIv, ImageView coverIv,
			final ImageLoadingListener listener) {
		ImageLoaderUtils.displayPic(url, coverIv, true, true, false, Bitmap.Config.RGB_565, null,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (listener != null) {
							listener.onLoadingStarted(imageUri, view);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (listener != null) {
							listener.onLoadingFailed(imageUri, view, failReason);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null && blurIv != null) {
							int w = Math.max(1, loadedImage.getWidth() / BLUR_SCALE);
							int h = Math.max(1, loadedImage.getHeight() / BLUR_SCALE);
							blurIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							blurIv.setImageBitmap(Bitmap.createScaledBitmap(loadedImage, w, h, true));
						}
						if (listener != null) {
							listener.onLoadingComplete(imageUri, view, loadedImage);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (listener != null) {
							listener.onLoadingCancelled(imageUri, view);
						}
					}
				}, true);
	}

}
