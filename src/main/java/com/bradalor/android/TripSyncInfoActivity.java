/*
 * Shows a summary of one stored trip before upload and lets the user adjust it. onCreate reads
 * counts and flags from the launching intent, loads the trip row by id, fills the summary views
 * and wires three click handlers, finishing at once if no trip matches. The privacy menu writes
 * privacy and password straight to the trip row. The publish/draft choice lives only in the
 * publish field, which go2RealSync passes to TripSyncActivity with the trip id. applyPrivacy and
 * applyState redraw the two labels from the trip and from that flag.
 */
package com.bradalor.android;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.customview.SeparateTitleValueView;
import com.bradalor.android.customview.dialogfrag.DialogInput;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.utils.DateUtils;
import com.umeng.analytics.MobclickAgent;

public class TripSyncInfoActivity extends BaseBackActivity {

    long tripId;
    int photoCount;
    int audioCount;
    int videoCount;
    float dataSize;
    boolean enable;
    boolean published;
    long tripRemoteId;
    int totalPhotoCount;

    ViewHolder mHolder;

    Trip mTrip;
    BradaLorApplication mApplication;

    /**
     * Draft or publish choice forwarded to TripSyncActivity. It starts true only for a trip that
     * is not published and has remote id 0, and the state menu overwrites it.
     */
    boolean publish = false;

    PopupMenu popupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trip_sync_info);

        Intent intent = getIntent();
        // -1 marks a missing id: the query below is skipped and the activity finishes.
        tripId = intent.getLongExtra("trip_id", -1);
        photoCount = intent.getIntExtra("photo_count", 0);
        audioCount = intent.getIntExtra("audio_count", 0);
        videoCount = intent.getIntExtra("video_count", 0);
        // A missing extra displays as 0.1 rather than 0.
        dataSize = intent.getFloatExtra("data_size", 0.1f);
        // The sync button starts enabled unless the caller passes false. In that case it shows the
        // already-synced label until a privacy or state change enables it again.
        enable = intent.getBooleanExtra("enable_sync", true);
        published = intent.getBooleanExtra("published", false);
        tripRemoteId = intent.getLongExtra("trip_remote_id", 0);
        totalPhotoCount = intent.getIntExtra("total_photo_count", 0);

        mApplication = (BradaLorApplication) getApplication();

        if(!published && tripRemoteId == 0){
            publish = true;
        }

        if(tripId != -1){
            mTrip = mApplication.getDaoSession().queryBuilder(Trip.class).where(
                    TripDao.Properties.Id.eq(tripId)
            ).unique();
        }

        // Finishing here also covers a missing id. Every handler below dereferences mTrip, so none
        // may be wired without it.
        if(mTrip == null){
            finish();
            return;
        }

        mHolder = new ViewHolder();
        mHolder.photo = (SeparateTitleValueView) findViewById(R.id.trip_sync_info_pic);
        mHolder.audio = (SeparateTitleValueView) findViewById(R.id.trip_sync_info_audio);
        mHolder.video = (SeparateTitleValueView) findViewById(R.id.trip_sync_info_video);
        mHolder.dataSize = (SeparateTitleValueView) findViewById(R.id.trip_sync_info_data_size);
        mHolder.privacy = (TextView) findViewById(R.id.trip_sync_info_privacy);
        mHolder.sync = (Button) findViewById(R.id.trip_sync_info_sync);
        mHolder.privacySetting = (LinearLayout) findViewById(R.id.trip_sync_info_privacy_layout);
        mHolder.stateSetting = (LinearLayout) findViewById(R.id.trip_sync_info_publish_layout);
        mHolder.state = (TextView) findViewById(R.id.trip_sync_info_publish);

        mHolder.photo.setValue(String.format(getString(R.string.sync_pic_num), photoCount));
        mHolder.audio.setValue(String.format(getString(R.string.sync_audio_num), audioCount));
        mHolder.video.setValue(String.format(getString(R.string.sync_vedio_num), videoCount));
        mHolder.dataSize.setValue(String.format(getString(R.string.sync_data_size), dataSize));
        // The video row is filled but hidden, so the video count is never shown.
        mHolder.video.setVisibility(View.GONE);
        mHolder.sync.setEnabled(enable);
        if(!enable){
            mHolder.sync.setText(R.string.sync_already_complete_synced);
        }

        mHolder.sync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totalPhotoCount is checked here, not photoCount. A trip above 512 photos in
                // total is refused with a toast and stays on this screen.
                if(totalPhotoCount > 512){
                    Toast.makeText(TripSyncInfoActivity.this, R.string.media_picker_too_many_photo, Toast.LENGTH_SHORT).show();
                }else{
                    go2RealSync();
                }
            }
        });

        mHolder.privacySetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy popup is built on first tap and reused afterwards, while the state
                // popup below is rebuilt on every tap.
                if(popupMenu == null){
                    popupMenu = new PopupMenu(TripSyncInfoActivity.this, mHolder.privacy);
                    popupMenu.inflate(R.menu.popup_privacy_menu);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            switch (menuItem.getItemId()){
                                case R.id.menu_sync_privacy_public:
                                    // Public clears the password, stamps updatedAt in seconds and
                                    // saves at once, so the change persists even if sync is never
                                    // started. The sync button is re-enabled because the trip now
                                    // differs from the synced copy.
                                    mTrip.setPrivacy(false);
                                    mTrip.setPassword(null);
                                    mTrip.setUpdatedAt(DateUtils.currentSeconds());
                                    mApplication.getDaoSession().update(mTrip);
                                    mHolder.sync.setEnabled(true);
                                    mHolder.sync.setText(R.string.sync_title);
                                    applyPrivacy();
                                    break;
                                case R.id.menu_sync_privacy_password:
                                    DialogInput input = new DialogInput();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("title", getString(R.string.sync_privacy_title));
                                    bundle.putString("hint", getString(R.string.sync_privacy_hint));
                                    // DialogInput reads these arguments by key. max_length 8
                                    // matches the length check in onContentSet.
                                    bundle.putInt("input_type", InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                                    bundle.putInt("max_length", 8);
                                    input.setArguments(bundle);
                                    input.setOnContentSetListener(new DialogInput.OnContentSetListener() {
                                        @Override
                                        public void onContentSet(String content) {
                                            if (!TextUtils.isEmpty(content)){
                                                // Input longer than 8 characters is refused with a
                                                // toast and nothing is saved. Empty input is handled
                                                // as a cancel.
                                                if(content.length() > 8){
                                                    Toast.makeText(TripSyncInfoActivity.this, String.format(getString(R.string.input_exceed_max_length), 8), Toast.LENGTH_SHORT).show();
                                                }else{
                                                    mTrip.setPrivacy(true);
                                                    mTrip.setPassword(content);
                                                    mTrip.setUpdatedAt(DateUtils.currentSeconds());
                                                    mApplication.getDaoSession().update(mTrip);
                                                    mHolder.sync.setEnabled(true);
                                                    mHolder.sync.setText(R.string.sync_title);
                                                    Toast.makeText(getApplicationContext(), R.string.sync_privacy_msg, Toast.LENGTH_SHORT)
                                                            .show();
                                                    applyPrivacy();
                                                }
                                            }else{
                                                onCancel();
                                            }
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                    input.show(getSupportFragmentManager());
                                    break;
                            }
                            return true;
                        }
                    });
                }
                popupMenu.show();
            }
        });

        mHolder.stateSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu pm = new PopupMenu(TripSyncInfoActivity.this, mHolder.state);
                pm.inflate(R.menu.popup_trip_state_menu);
                pm.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Only the publish item sets true, and any other item means draft. The
                        // choice is not saved on the trip; it is only carried in publish to
                        // go2RealSync.
                        publish = menuItem.getItemId()  == R.id.menu_sync_state_publish ? true : false;
                        applyState(publish);
                        mHolder.sync.setEnabled(true);
                        mHolder.sync.setText(R.string.sync_title);
                        return true;
                    }
                });
                pm.show();
            }
        });


        applyPrivacy();
        // An already published trip hides the state row, so publish keeps its start value of false
        // for it.
        if(!published){
            applyState(publish);
        }else{
            mHolder.stateSetting.setVisibility(View.GONE);
        }
    }

    private void applyPrivacy(){
        // getPrivacy is a nullable Boolean, and null is shown as public. A private trip with a
        // password shows that password inside privacy_text_password_hint; without one it shows the
        // plain private label.
        if(mTrip.getPrivacy() != null && mTrip.getPrivacy()) {
            if(!TextUtils.isEmpty(mTrip.getPassword())){
                mHolder.privacy.setText(String.format(getString(R.string.privacy_text_password_hint), mTrip.getPassword()));
            }else{
                mHolder.privacy.setText(R.string.privacy_text_private);
            }
        }else{
            mHolder.privacy.setText(R.string.privacy_text_public);
        }
    }

    private void applyState(boolean publish){
        // Publish is drawn in black, draft in red.
        mHolder.state.setText(publish ? R.string.trip_state_publish : R.string.trip_state_draft);
        Resources resources = getResources();
        mHolder.state.setTextColor(resources.getColor(publish ? R.color.font_black_1 : R.color.font_red_1));
    }

    /**
     * Only the trip id and the publish choice are passed on. This screen finishes so Back does not
     * return to it, and the sync_start event is then reported to MobclickAgent.
     */
    private void go2RealSync(){
        Intent i = new Intent(this, TripSyncActivity.class);
        i.putExtra("trip_id", tripId);
        i.putExtra("publish", publish);
        startActivity(i);
        finish();
        MobclickAgent.onEvent(getApplicationContext(), "sync_start");
    }


    /**
     * Holds the views found once in onCreate so the click handlers and the apply methods reach
     * them without repeated lookups.
     */
    static class ViewHolder{
        SeparateTitleValueView photo;
        SeparateTitleValueView audio;
        SeparateTitleValueView video;
        SeparateTitleValueView dataSize;
        TextView privacy;
        Button sync;
        TextView state;

        LinearLayout privacySetting;
        LinearLayout stateSetting;
    }
}
