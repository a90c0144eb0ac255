/*
 * Works out what a sync of one trip would transfer, then opens TripSyncInfoActivity with the
 * counts. For a trip with a remote id it fetches the remote copy: local notes whose photo, audio
 * or video has no remote id are counted as uploads, and remote notes whose media is not stored
 * locally as downloads, unless the note was deleted locally. Timestamps decide whether sync is
 * enabled at all. A trip without a remote id counts all its media. sendResult estimates the data
 * size and posts a delayed launch that onDestroy cancels.
 */
package com.bradalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ProgressBar;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.Audio;
import com.bradalor.android.model.AudioDao;
import com.bradalor.android.model.DeleteInfo;
import com.bradalor.android.model.DeleteInfoDao;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.PhotoDao;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.model.Video;
import com.bradalor.android.model.VideoDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TripSyncCalActivity extends BaseBackActivity{

    BradaLorApplication mApplication;

    Trip mTrip;

    /**
     * True when the trip state is "publish" in any case; replaced by the remote state once the
     * fetch succeeds.
     */
    boolean published;

    ProgressBar mProgressBar;
    Handler mHandler = new Handler();

    /**
     * Kept so onDestroy can remove the pending launch before it fires.
     */
    Runnable mCurrentRunnable;

    /**
     * Remote photo count plus each local photo not yet uploaded; for a trip never uploaded, just
     * the local photo count.
     */
    int totalPhotoCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_trip_sync_cal);
        mApplication = (BradaLorApplication)getApplication();

        long trip_id = getIntent().getLongExtra("trip_id", -1);
        if(trip_id != -1){
            mTrip = mApplication.getDaoSession().queryBuilder(Trip.class).where(TripDao.Properties.Id.eq(trip_id)).unique();
        }
        // Returns right after finish() so nothing below runs with a null trip.
        if(mTrip == null) {
            finish();
            return;
        }

        mProgressBar = (ProgressBar)findViewById(R.id.trip_sync_cal_progress);

        published = "publish".equalsIgnoreCase(mTrip.getState());

        if(mTrip.getRemoteId() != null) {
            BradaLorClient.getTrip(String.valueOf(mTrip.getRemoteId()), new ResponseCallback<Trip>(getApplicationContext()) {
                @Override
                public void onFailure(int statusCode, Throwable throwable) {
                    super.onFailure(statusCode, throwable);
                    // A failed fetch closes this screen without opening the info screen.
                    TripSyncCalActivity.this.finish();
                }

                @Override
                public void onSuccess(JSONObject rawJsonResponse, Trip t) {
                    super.onSuccess(rawJsonResponse, t);
                    List<Note> photos = new ArrayList<Note>();
                    List<Note> audios = new ArrayList<Note>();
                    List<Note> videos = new ArrayList<Note>();
                    boolean enableSync = true;
                    // With a null remote trip all three lists stay empty and sync stays enabled.
                    if(t != null){
                        totalPhotoCount = t.getPhotosCount();
                        List<Note> localList = TripHelper.getMediaList(mTrip);
                        List<Note> remoteList = TripHelper.getMediaList(t);
                        published = "publish".equalsIgnoreCase(t.getState());

                        if(localList != null){
                            for(int i=0;i< localList.size();i++){
                                Note note = localList.get(i);
                                // A remote id of null or 0 both mean not uploaded; each such photo
                                // also raises the total, so 10 remote photos plus 3 new local ones
                                // give 13.
                                if(note.getCurrentPhoto() != null && (note.getCurrentPhoto().getRemoteId() == null || note.getCurrentPhoto().getRemoteId() == 0) ) {
                                    photos.add(note);
                                    totalPhotoCount ++;
                                }
                                if(note.getCurrentAudio() != null && (note.getCurrentAudio().getRemoteId() == null || note.getCurrentAudio().getRemoteId() == 0) ) {
                                    audios.add(note);
                                }
                                if(note.getCurrentVideo() != null && (note.getCurrentVideo().getRemoteId() == null || note.getCurrentVideo().getRemoteId() == 0)) {
                                    videos.add(note);
                                }
                            }
                        }
                        if(remoteList != null){
                            for(int i=0;i< remoteList.size();i++) {
                                Note note = remoteList.get(i);
                                // Counts DeleteInfo rows recording this note's remote id as a
                                // deleted Note; any match skips the note, so media of locally
                                // deleted notes is not fetched again.
                                long notDelete = mApplication.getDaoSession().queryBuilder(DeleteInfo.class).where(DeleteInfoDao.Properties.DeletedId.eq(note.getRemoteId()), DeleteInfoDao.Properties.Type.eq(Note.class.getSimpleName())).count();
                                if(notDelete > 0) continue;
                                if(note.getCurrentPhoto() != null) {
                                	//进一步核实一下用户是否删除了本地照片
                					Photo oldPhoto = mApplication.getDaoSession().queryBuilder(Photo.class).where(PhotoDao.Properties.RemoteId.eq(note.getCurrentPhoto().getRemoteId())).unique();
                                	// The photo is queued when no local photo has that remote id,
                                	// the local one has no file, or the URLs differ; a note
                                	// already queued as an upload is not added twice.
                                	if(oldPhoto == null || oldPhoto.getLocalUrl() == null || !note.getCurrentPhoto().getUrl().equals(oldPhoto.getUrl())){
                                    	if(!photos.contains(note)) photos.add(note);
                                	}
                                }
                                if(note.getCurrentAudio() != null) {
                                	Audio oldAudio = mApplication.getDaoSession().queryBuilder(Audio.class).where(AudioDao.Properties.RemoteId.eq(note.getCurrentAudio().getRemoteId())).unique();
                                	// Audio and video check only for a missing local record or
                                	// file, with no URL comparison or duplicate check.
                                	if(oldAudio == null || oldAudio.getLocalUrl() == null){
                                		audios.add(note);
                                	}
                                }
                                if(note.getCurrentVideo() != null) {
                                	Video oldVideo = mApplication.getDaoSession().queryBuilder(Video.class).where(VideoDao.Properties.RemoteId.eq(note.getCurrentVideo().getRemoteId())).unique();
                                	if(oldVideo == null || oldVideo.getLocalUrl() == null){
                                		videos.add(note);
                                	}
                                }
                            }
                        }
                        //如果本地没有内容更新
                        if(t.getUpdatedAt() != null && mTrip.getSyncAt() != null && mTrip.getUpdatedAt() != null && mTrip.getSyncAt() >= t.getUpdatedAt() && mTrip.getSyncAt() >= mTrip.getUpdatedAt()){
                            enableSync = false;
                        }
                    }
                    sendResult(photos,audios,videos,enableSync);
                }
            });
        }else{
            // Never uploaded, so every photo, audio and video counts and sync is enabled.
            List<Note> photos = TripHelper.getPhotoList(mTrip);
            List<Note> videos = TripHelper.getVideoList(mTrip);
            List<Note> audios = TripHelper.getAudioList(mTrip);
            totalPhotoCount = photos.size();
            sendResult(photos,audios,videos,true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(mCurrentRunnable != null)mHandler.removeCallbacks(mCurrentRunnable);
        // Nulling the handler makes a sendResult that runs after destruction skip posting the
        // launch.
        mHandler = null;
    }

    void sendResult(List<Note> photos,List<Note> audios, List<Note> videos,final boolean enableSync){
        // Null lists count as zero.
        final int photoCount = photos == null?0: photos.size();
        final int audioCount = audios == null?0 : audios.size();
        final int videoCount = videos == null?0 : videos.size();
        // rough estimate: 0.3 per photo plus 0.015 per second of audio
        float dataSize = 0.1f + 0.3f * photoCount;
        for(int i=0;i< audioCount;i++){
            Note note = audios.get(i);
            if(note.getCurrentAudio() != null ){
                dataSize += (float)(note.getCurrentAudio().getTimeLength() == null?0:note.getCurrentAudio().getTimeLength()) * 0.015f;
            }
        }
        // Final copy so the anonymous Runnable can read the sum.
        final float totalDataSize = dataSize;
        mCurrentRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(TripSyncCalActivity.this,TripSyncInfoActivity.class);
                intent.putExtra("trip_id", mTrip.getId());
                intent.putExtra("photo_count",photoCount);
                intent.putExtra("audio_count",audioCount);
                intent.putExtra("video_count",videoCount);
                intent.putExtra("data_size",totalDataSize);
                intent.putExtra("enable_sync",enableSync);
                intent.putExtra("published",published);
                intent.putExtra("total_photo_count",totalPhotoCount);
                // The remote id is added only when the trip has one.
                if(mTrip.getRemoteId() != null) intent.putExtra("trip_remote_id",mTrip.getRemoteId());
                startActivity(intent);

                // Finishing here keeps Back on the info screen from returning to this calculating
                // screen.
                finish();
            }
        };

        // The info screen opens 2000 ms later, and not at all if the handler was nulled in
        // onDestroy.
        if(mHandler != null)mHandler.postDelayed(mCurrentRunnable, 2000);
    }
}
