/*
 * Lets the user choose a crop region on a local image file and returns it as a 180-by-180 bitmap.
 * onCreate finishes at once without an image path; otherwise it loads the file uncached at RGB_565
 * with EXIF orientation applied and shows it in the crop view. Loading the bitmap refreshes the
 * menu so the done item appears; choosing it runs GenerateResultTask on the bitmap with the
 * current crop rectangle. The task cuts and scales the region off the main thread, then recycles
 * the source, puts the result in the returned intent and closes the activity.
 */
package com.bradalor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.aviary.android.feather.common.utils.os.AviaryAsyncTask;
import com.aviary.android.feather.headless.moa.MoaActionList;
import com.aviary.android.feather.headless.moa.MoaPointParameter;
import com.aviary.android.feather.library.graphics.RectD;
import com.bradalor.android.customview.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class CropImageActivity extends BaseBackActivity {


    /**
     * The loaded source image, null until loading completes; the done item is shown only once it
     * is set.
     */
    protected Bitmap mBitmap;
    CropImageView mImageView;
    
    /**
     * Edge length in pixels of the square output bitmap.
     */
    private static final int AVATAR_SIZE = 180;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_crop_image);

        final String imageUri = getIntent().getStringExtra("image_uri");
        if (imageUri == null) {
            finish();
            return;
        }

        mImageView = (CropImageView) findViewById(R.id.CropImageView);
        mImageView.setDoubleTapEnabled(false);
        mImageView.setScaleEnabled(true);
        mImageView.setScrollEnabled(true);
        mImageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_IF_BIGGER);
        mImageView.setMinCropSize(100);
        
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)
		.build();
        // The failure and cancel callbacks do nothing, so in those cases mBitmap stays null and
        // the done item stays hidden.
        ImageLoader.getInstance().loadImage("file://" + imageUri, displayImageOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
				mBitmap = loadedBitmap;
				mImageView.setImageBitmap(mBitmap, 1.0, true);
				// Rebuilds the menu so onCreateOptionsMenu runs again and now shows the done item.
				invalidateOptionsMenu();
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});

    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.crop_image, menu);
        MenuItem item = menu.findItem(R.id.menu_crop_image_done);
        item.setVisible(mBitmap != null);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        if (item.getItemId() == R.id.menu_crop_image_done) {
        	RectD cropRect = new RectD(mImageView.getHighlightView().getCropRectD());
            GenerateResultTask task = new GenerateResultTask(cropRect);
            task.execute(mBitmap);
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    class GenerateResultTask extends AviaryAsyncTask<Bitmap, Void, Bitmap> {

        RectD mCropRect;
        MoaActionList mActionList;

        public GenerateResultTask(RectD cropRect) {
            mCropRect = cropRect;
        }


        @Override
        protected void PreExecute() {
            
        }

        @Override
        protected Bitmap doInBackground( Bitmap... params ) {
            Bitmap src = params[0];
            Bitmap dst = src;

            new MoaPointParameter().setValue( (int) mCropRect.left, (int) mCropRect.top );

            // The region is shrunk by one pixel on each side: a rectangle at (10, 20) sized 200 by
            // 200 is cut at (11, 21) as 198 by 198. Bitmap.createBitmap throws if the width or
            // height is not positive or the region falls outside the source.
            Bitmap bitmap_result = Bitmap.createBitmap( src, 1 + (int) mCropRect.left, 1 + (int) mCropRect.top, -2 + (int) mCropRect.width(),-2 + (int) mCropRect.height() );
            
            // createBitmap may return the source itself; in that case it is returned unscaled.
            // Otherwise the cut is scaled to 180 by 180, which stretches a non-square region.
            if( null != bitmap_result && bitmap_result != src ) {
            	dst = Bitmap.createScaledBitmap(bitmap_result, AVATAR_SIZE, AVATAR_SIZE, true);
            	// The intermediate cut is recycled only when scaling produced a separate bitmap;
            	// otherwise it is the returned result.
            	if( dst!=null && dst != bitmap_result){
                    bitmap_result.recycle();
            	}
            }

            return dst;
        }

        @Override
        protected void PostExecute( Bitmap result ) {
            

            // The source is recycled only if the result is a different object, and the view is
            // cleared first so that it no longer draws the recycled bitmap.
            if( null != result && result != mBitmap ) {
                mBitmap.recycle();
                mBitmap = null;
                mImageView.setImageBitmap( null );
            }
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
