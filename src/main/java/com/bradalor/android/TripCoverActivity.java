package com.bradalor.android;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bradalor.android.adapter.TripCoverPhotoAdapter;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripHelper;
import com.bradalor.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a local trip (extra "trip_id"), the cover marked; the one tapped becomes the
 * cover: its path or URL, its local and remote ids, which TripSyncActivity sends as front_cover.
 */
public class TripCoverActivity extends BaseBackActivity implements AdapterView.OnItemClickListener {

	BradaLorApplication mApplication;
	Trip mTrip;
	List<Photo> mPhotos = new ArrayList<Photo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (BradaLorApplication) getApplication();
		mTrip = mApplication.getDaoSession().queryBuilder(Trip.class)
				.where(TripDao.Properties.Id.eq(getIntent().getLongExtra("trip_id", -1))).unique();
		if (mTrip == null) {
			finish();
			return;
		}
		TripCoverPhotoAdapter adapter = new TripCoverPhotoAdapter(this, mPhotos);
		for (Note note : TripHelper.getPhotoList(mTrip)) {
			Photo photo = note.getCurrentPhoto();
			mPhotos.add(photo);
			if (photo.getId().equals(mTrip.getFrontCoverLocalId()) || photo.getLocalUrl() != null && photo.getLocalUrl().equals(mTrip.getFrontCoverPhotoUrl())
					|| photo.getUrl() != null && photo.getUrl().equals(mTrip.getFrontCoverPhotoUrl())) {
				adapter.setSelectedItem(photo);
			}
		}
		GridView grid = new GridView(this);
		grid.setNumColumns(3);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
		setContentView(grid);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Photo photo = mPhotos.get(position);
		mTrip.setFrontCoverPhotoUrl(photo.getLocalUrl() == null ? photo.getUrl() : photo.getLocalUrl());
		mTrip.setFrontCoverLocalId(photo.getId());
		mTrip.setFrontCoverPhotoId(photo.getRemoteId());
		mTrip.setUpdatedAt(DateUtils.currentSeconds());
		mApplication.getDaoSession().update(mTrip);
		setResult(RESULT_OK);
		finish();
	}
}
