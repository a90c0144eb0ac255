package com.bradalor.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.utils.BitmapUtils;
import com.bradalor.android.utils.ImageLoaderUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows a frame of a local video file in an image view. The frame is taken once, off the main
 * thread, and kept in the media cache as a JPEG named after the video's path.
 */
public class VideoThumb {

	/**
	 * The video each view was last asked to show, so a frame taken for a recycled view's earlier
	 * video is not put into it.
	 */
	static final Map<ImageView, String> sRequests = new WeakHashMap<ImageView, String>();

	public static void displayThumb(Context context, final ImageView imageView, final String path) {
		CacheManager cacheManager = CacheManager.getInstance(context);
		String name = CacheManager.getDefaultFileNameGenerator().generate(path) + ".jpg";
		final File thumb = cacheManager.getMediaFile(name);
		sRequests.put(imageView, path);
		if (cacheManager.isMediaFileExist(name)) {
			ImageLoaderUtils.displayPic(thumb.getAbsolutePath(), imageView, true, false, null, true);
			return;
		}
		imageView.setImageDrawable(null);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
						MediaStore.Images.Thumbnails.MINI_KIND);
				return bitmap != null && BitmapUtils.saveBitmap(bitmap, thumb, true);
			}

			@Override
			protected void onPostExecute(Boolean saved) {
				if (saved && path.equals(sRequests.get(imageView))) {
					ImageLoaderUtils.displayPic(thumb.getAbsolutePath(), imageView, true, false,
							null, true);
				}
			}
		}.execute();
	}

}
