package com.bradalor.android.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bradalor.android.customview.ImageViewWithProgress;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * Loads images into views through Universal Image Loader. The target is an ImageView or an
 * ImageViewWithProgress, whose bar shows the download while it runs; any other view is ignored.
 * A path that is neither an http(s) URL nor another URI is taken as a local file.
 *
 * The flags, in the order they are passed: cache in memory, cache on disc, then (where present)
 * consider the EXIF orientation when decoding, and last reset the view before loading, so a
 * recycled row does not show its previous image. A stub drawable is shown while loading, for an
 * empty URL and on failure; a null displayer means UIL's default.
 */
public class ImageLoaderUtils {

	public static boolean isHttpPath(String path) {
		if (path == null) {
			return false;
		}
		String lower = path.toLowerCase();
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public static void displayPic(String url, View imageView, boolean cacheInMemory,
			boolean cacheOnDisc, BitmapDisplayer displayer, boolean resetViewBeforeLoading) {
		display(url, imageView, cacheInMemory, cacheOnDisc, 0, false, null, displayer, null,
				resetViewBeforeLoading);
	}

	public static void displayPic(String url, View imageView, boolean cacheInMemory,
			boolean cacheOnDisc, int stubImage, BitmapDisplayer displayer,
			boolean resetViewBeforeLoading) {
		display(url, imageView, cacheInMemory, cacheOnDisc, stubImage, false, null, displayer,
				null, resetViewBeforeLoading);
	}

	public static void displayPic(String url, View imageView, boolean cacheInMemory,
			boolean cacheOnDisc, boolean considerExif, Bitmap.Config config,
			BitmapDisplayer displayer, boolean resetViewBeforeLoading) {
		display(url, imageView, cacheInMemory, cacheOnDisc, 0, considerExif, config, displayer,
				null, resetViewBeforeLoading);
	}

	public static void displayPic(String url, View imageView, boolean cacheInMemory,
			boolean cacheOnDisc, boolean considerExif, Bitmap.Config config,
			BitmapDisplayer displayer, ImageLoadingListener listener,
			boolean resetViewBeforeLoading) {
		display(url, imageView, cacheInMemory, cacheOnDisc, 0, considerExif, config, displayer,
				listener, resetViewBeforeLoading);
	}

	public static void displayPic(String url, View imageView, boolean cacheInMemory,
			boolean cacheOnDisc, int stubImage, boolean considerExif, Bitmap.Config config,
			BitmapDisplayer displayer, ImageLoadingListener listener,
			boolean resetViewBeforeLoading) {
		display(url, imageView, cacheInMemory, cacheOnDisc, stubImage, considerExif, config,
				displayer, listener, resetViewBeforeLoading);
	}

	/**
	 * A stubImage of 0 means none, a null config UIL's default.
	 */
	private static void display(String url, View imageView, boolean cacheInMemory,
			boolean cacheOnDisc, int stubImage, boolean considerExif, Bitmap.Config config,
			BitmapDisplayer displayer, ImageLoadingListener listener,
			boolean resetViewBeforeLoading) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(cacheInMemory)
				.cacheOnDisc(cacheOnDisc)
				.considerExifParams(considerExif)
				.resetViewBeforeLoading(resetViewBeforeLoading);
		if (stubImage != 0) {
			builder.showImageOnLoading(stubImage)
					.showImageForEmptyUri(stubImage)
					.showImageOnFail(stubImage);
		}
		if (config != null) {
			builder.bitmapConfig(config);
		}
		if (displayer != null) {
			builder.displayer(displayer);
		}
		DisplayImageOptions options = builder.build();

		String uri = url;
		if (uri != null && uri.length() > 0 && !isHttpPath(uri) && !uri.contains("://")) {
			uri = "file://" + uri;
		}

		if (imageView instanceof ImageViewWithProgress) {
			ImageViewWithProgress view = (ImageViewWithProgress) imageView;
			ProgressListener progress = new ProgressListener(view, listener);
			ImageLoader.getInstance().displayImage(uri, new ProgressViewAware(view), options,
					progress, progress);
		} else if (imageView instanceof ImageView) {
			ImageLoader.getInstance().displayImage(uri, (ImageView) imageView, options, listener);
		}
	}

	/**
	 * Puts images into an ImageViewWithProgress through its own setters, so subclasses that
	 * react to a new image (HeightFollowWidthImageView) see it. Size, scale type and identity are
	 * those of the inner image view.
	 */
	private static class ProgressViewAware extends ImageViewAware {

		final ImageViewWithProgress mView;

		ProgressViewAware(ImageViewWithProgress view) {
			super(view.getImageView());
			mView = view;
		}

		@Override
		public boolean setImageBitmap(Bitmap bitmap) {
			return mView.setImageBitmap(bitmap);
		}

		@Override
		public boolean setImageDrawable(Drawable drawable) {
			return mView.setImageDrawable(drawable);
		}
	}

	/**
	 * Shows the bar at 0 when loading starts, moves it with the download and hides it when the
	 * load ends in any way; the caller's listener, if any, is called after.
	 */
	private static class ProgressListener implements ImageLoadingListener,
			ImageLoadingProgressListener {

		final ImageViewWithProgress mView;
		final ImageLoadingListener mListener;

		ProgressListener(ImageViewWithProgress view, ImageLoadingListener listener) {
			mView = view;
			mListener = listener;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			mView.getProgressBar().setProgress(0);
			mView.getProgressBar().setVisibility(View.VISIBLE);
			if (mListener != null) {
				mListener.onLoadingStarted(imageUri, view);
			}
		}

		@Override
		public void onProgressUpdate(String imageUri, View view, int current, int total) {
			if (total > 0) {
				mView.getProgressBar().setProgress((int) (100L * current / total));
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			mView.getProgressBar().setVisibility(View.GONE);
			if (mListener != null) {
				mListener.onLoadingFailed(imageUri, view, failReason);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			mView.getProgressBar().setVisibility(View.GONE);
			if (mListener != null) {
				mListener.onLoadingComplete(imageUri, view, loadedImage);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			mView.getProgressBar().setVisibility(View.GONE);
			if (mListener != null) {
				mListener.onLoadingCancelled(imageUri, view);
			}
		}
	}

}
