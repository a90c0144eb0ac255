/*
 * Shows the end of a trip upload and offers to share it. onCreate loads the trip by the intent's
 * trip_id and finishes if none exists. It shows the share button only when the trip state equals
 * publish, ignoring case. In the share dialog, the chosen item's type picks the route: types 4 and
 * 5 go to WeChat, 2 and 3 to QQ, and 0, 1, 6 and 7 to ShareActivity through intent extras. All
 * routes reuse one target URL built from the remote id and one cover image URL.
 */
package com.bradalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradalor.android.customview.dialogfrag.DialogShareFragment;
import com.bradalor.android.manager.ShareManager;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;

public class TripSyncResultActivity extends BaseBackActivity implements View.OnClickListener{

    TextView mUrlView;

    Button mShare;
    Button mReturn;

    Trip mTrip;

    BradaLorApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_trip_sync_result);

        mApplication = (BradaLorApplication) getApplication();

        Intent intent = getIntent();
        long tripId = intent.getLongExtra("trip_id", -1);
        if(tripId != -1){
            mTrip = mApplication.getDaoSession().queryBuilder(Trip.class).where(
                    TripDao.Properties.Id.eq(tripId)
            ).unique();
            if(mTrip != null){
                mTrip.resetTripDayList();
            }
        }

        if(mTrip == null){
            finish();
            return;
        }

        mUrlView = (TextView) findViewById(R.id.trip_sync_done_url);
        mShare = (Button) findViewById(R.id.trip_sync_done_share);
        mReturn = (Button) findViewById(R.id.trip_sync_done_return);


        // Only a trip whose state equals publish, in any case, gets a share button; otherwise only
        // Return is shown.
        mShare.setVisibility("publish".equalsIgnoreCase(mTrip.getState()) ? View.VISIBLE : View.GONE);
        mShare.setOnClickListener(this);
        mReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.trip_sync_done_return:
                finish();
                break;
            case R.id.trip_sync_done_share:
                DialogShareFragment shareFragment = new DialogShareFragment();
                shareFragment.setOnContentSetListener(new DialogShareFragment.OnContentSelectedListener() {
                    @Override
                    public void onItemSelected(DialogShareFragment.Item item) {
                        String userName;
                        // The trip's own user is preferred, and the application-wide current user
                        // is used when the trip has none.
                        if(mTrip.getCurrentUser() == null){
                            userName = BradaLorApplication.getCurrentUser().getName();
                        }else{
                            userName = mTrip.getCurrentUser().getName();
                        }
                        // This content is built with flags true,false. Cases 4/5 and 2/3 replace
                        // it with false,false and false,true, so this version is used only by the
                        // ShareActivity types.
                        String content = ShareManager.getShareContent(TripSyncResultActivity.this,
                                mTrip.getName(),
                                userName,
                                DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()),
                                mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount(),
                                true,
                                false);
                        // The trip page URL is the trip_url format string filled with the remote
                        // id.
                        String targetUrl = String.format(getString(R.string.trip_url), mTrip.getRemoteId());

                        String photoUrl = mTrip.getFrontCoverPhotoUrl();
                        // A cover URL that is not an http path is replaced by a trip photo's URL.
                        // The photo is looked up first by the cover photo id and then by the cover
                        // local id. If both lookups return null, the original value is kept.
                        if(!ImageLoaderUtils.isHttpPath(photoUrl)){
                            Photo p = TripHelper.getTripPhoto(mTrip, mTrip.getFrontCoverPhotoId(), false);
                            if(p == null) {
                                p = TripHelper.getTripPhoto(mTrip, mTrip.getFrontCoverLocalId(), true);
                            }
                            if(p != null){
                                photoUrl = p.getUrl();
                            }
                        }
                        // shareType and shareName stay 0 and null on the WeChat and QQ routes, so
                        // the ShareActivity launch below runs only for types 0, 1, 6 and 7. Any
                        // other type does nothing.
                        int shareType = 0;
                        String shareName = null;
                        switch (item.type){
                            case 4:
                            case 5:
                                content = ShareManager.getShareContent(TripSyncResultActivity.this,
                                        mTrip.getName(),
                                        userName,
                                        DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()),
                                        mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount(),
                                        false,
                                        false);
                                String title = getString(R.string.share_title_trip_wechat, mTrip.getName(), DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()), mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount());
                                // item.type == 5 sets the last argument, and type 3 does the same
                                // for QQ below; types 4 and 2 pass false.
                                ShareManager.shareToWechat(TripSyncResultActivity.this, title, content, targetUrl, photoUrl, item.type == 5);
                                break;
                            case 2:
                            case 3:
                                content = ShareManager.getShareContent(TripSyncResultActivity.this,
                                        mTrip.getName(),
                                        userName,
                                        DateUtils.daysBetween(mTrip.getStartDate(), mTrip.getEndDate()),
                                        mTrip.getPhotosCount() == null ? 0 : mTrip.getPhotosCount(),
                                        false,
                                        true);
                                ShareManager.shareToQQ(TripSyncResultActivity.this, getString(R.string.share_title_default), content, targetUrl, photoUrl, item.type == 3);
                                break;
                            case 0:
                            case 1:
                            case 6:
                            case 7:
                                // shared through ShareActivity
                                shareType = item.type;
                                shareName = item.name;
                                break;
                        }
                        // A null item name on a ShareActivity type also skips the launch.
                        if(shareName != null){
                            Intent shareIntent = new Intent(TripSyncResultActivity.this, ShareActivity.class);
                            shareIntent.putExtra("content", content);
                            shareIntent.putExtra("target_url", targetUrl);
                            shareIntent.putExtra("image_url", photoUrl);
                            shareIntent.putExtra("share_type", shareType);
                            shareIntent.putExtra("share_name", shareName);
                            shareIntent.putExtra("target_type", "Trip");
                            shareIntent.putExtra("target_id", mTrip.getRemoteId());
                            startActivity(shareIntent);
                        }
                    }
                });
                shareFragment.show(getSupportFragmentManager());
                break;
        }
    }
}
