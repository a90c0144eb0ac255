package com.bradalor.android.displayer;

import android.content.Context;
import android.graphics.Bitmap;

import com.bradalor.android.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded avatar as a rounded square of the given size in pixels, with a thin stroke and
 * no border padding.
 */
public class AvatarRoundDisplayer implements BitmapDisplayer {

	Context mContext;
	int mSize;

	public AvatarRoundDisplayer(Context context, int size) {
		mContext = context;
		mSize = size;
	}

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		imageAware.setImageBitmap(BitmapUtils.wrapAvatarRoundCornerStroke(mContext, bitmap, mSize));
	}

}
