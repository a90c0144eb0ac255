/*
 * Shows the launch screen, starts push and user-refresh work, then opens NewMainActivity after a
 * delay. onCreate enables push, registers the device token unless the notification preference is
 * off, and refreshes the signed-in user. onResume reads a semicolon-separated list of launch image
 * URLs from online config and rotates through it. A stored index picks the image to show, if that
 * image is already in the disk cache, and the next image is preloaded for the following launch.
 * All delayed work goes through mHandler, which onPause and onDestroy clear and onResume fills
 * again.
 */
package com.bradalor.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.utils.ImageLoaderUtils;
import com.bradalor.android.utils.LogUtils;
import com.bradalor.android.utils.PackageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;

import java.io.File;

public class SplashActivity extends Activity {
    ImageView img;
    ImageView fakeImg;
    View slogan;
    BradaLorApplication mApplication;
    /**
     * Holds every delayed navigation and image display, so one removeCallbacksAndMessages(null)
     * cancels them all.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        mApplication = (BradaLorApplication) getApplication();
        img = (ImageView) findViewById(R.id.splash_img);
        fakeImg = (ImageView) findViewById(R.id.splash_fake_img);
        slogan = findViewById(R.id.splash_slogan);
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.enable();
        // The preference defaults to true, so registration happens unless the key is stored as
        // false. ShareActivity removes the key after an SNS login, which restores the default.
        if (mApplication.getPreferences().getBoolean(getString(R.string.pref_bool_local_notification_on), true)) {
            String device_token = UmengRegistrar.getRegistrationId(this);
            LogUtils.i("Umeng", "device token: " + device_token);
            BradaLorClient.registerUmengDeviceToken(device_token, PackageUtils.getMetadata(this, "UMENG_CHANNEL"));
        }
        PushAgent.getInstance(this).onAppStart();
        // User info and notifications are fetched only when someone is signed in; the POI update
        // check runs either way.
        if (BradaLorApplication.getCurrentUser() != null) {
            mApplication.refreshUserInfo();
            mApplication.checkNotifications();

        }
        mApplication.checkPoiUpdate();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels pending navigation so that a paused splash does not open the main screen;
        // onResume posts it again.
        mHandler.removeCallbacksAndMessages(null);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        try {
            // A failure here is ignored, and the code goes on to read launch_images.
            MobclickAgent.updateOnlineConfig(this);
        } catch (Exception e) {
        }

        String launchImgStr = MobclickAgent.getConfigParams(this, "launch_images");
        if (!TextUtils.isEmpty(launchImgStr)) {
            // Index of the image to show on this launch. It is -1 while no preload has completed
            // and stored an index.
            int curIndex = mApplication.getPreferences().getInt(getString(R.string.cache_splash_current_position), -1);
            SharedPreferences.Editor editor = mApplication.getPreferences().edit();
            String[] urls = launchImgStr.split(";");
            // Resets an index left past the end after the list shrank, e.g. index 4 with 3 URLs
            // becomes 0.
            if (curIndex >= urls.length) {
                curIndex = 0;
            }
            editor.putString(getString(R.string.cache_splash_imgs), launchImgStr).commit();
            // The image is shown only when it is already on disk, so the splash never waits on a
            // download. Otherwise, including index -1, the main screen opens after 2000 ms.
            if (curIndex != -1 && curIndex < urls.length) {
                final String currentUrl = urls[curIndex];
                File cache = DiscCacheUtil.findInCache(currentUrl, ImageLoader.getInstance().getDiscCache());
                if (cache != null && cache.exists()) {
                    // Waits 1000 ms before displaying and then 1000 ms after the load ends, about
                    // 2000 ms plus load time, whatever the load outcome.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoaderUtils.displayPic(currentUrl, img, false, true, R.drawable.splash_img, true, Bitmap.Config.RGB_565, null, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    postToMain(1000);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The slogan is hidden only once the launch image has loaded.
                                    slogan.setVisibility(View.GONE);
                                    postToMain(1000);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    postToMain(1000);
                                }
                            }, false);
                        }
                    }, 1000);
                } else {
                    postToMain(2000);
                }
            } else {
                postToMain(2000);
            }
            // preload the next launch image for the following start
            int nextIndex = curIndex + 1;
            // Wraps around, e.g. index 2 with 3 URLs preloads index 0. Index -1 preloads the first
            // URL.
            if (nextIndex >= urls.length) {
                nextIndex = 0;
            }
            // Guards an empty list: splitting a string made only of separators yields no elements,
            // and then nothing is preloaded.
            if (nextIndex < urls.length) {
                final int loadNext = nextIndex;
                // Disk cache only and no memory cache, because the image is needed at the next
                // launch, not now.
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565);
                ImageLoader.getInstance().loadImage(urls[nextIndex], builder.build(), new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The index advances only after the next image is cached, so the next
                        // launch shows an image it can find on disk. A failed preload keeps the
                        // old index.
                        mApplication.getPreferences().edit().putInt(getString(R.string.cache_splash_current_position), loadNext).commit();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }
        } else {
            postToMain(2000);
        }

    }

    /**
     * Opens NewMainActivity with a fade and closes the splash after delay milliseconds, unless
     * onPause or onDestroy removes the post first.
     */
    void postToMain(long delay) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, NewMainActivity.class));
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        }, delay);
    }

}
