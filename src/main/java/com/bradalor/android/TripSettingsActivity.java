/*
 * Lets the user edit one stored trip's cover, name and privacy. onCreate loads the trip named by
 * the "trip_id" extra through the DAO session, fills the views and routes their clicks to onClick.
 * Cover changes are handed to TripCoverActivity, and onActivityResult reloads the trip from the
 * database and redraws the cover only if its URL changed, tracked in currentCoverUrl. Name and
 * privacy edits go through DialogInput and a popup menu; each writes the whole trip back with a
 * new updatedAt, and applyPrivacy re-derives the privacy label from the stored fields.
 */
package com.bradalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.customview.HeightFollowWidthImageViewNoProgress;
import com.bradalor.android.customview.SeparateTitleValueView;
import com.bradalor.android.customview.dialogfrag.DialogInput;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.utils.DateUtils;
import com.bradalor.android.utils.ImageLoaderUtils;

public class TripSettingsActivity extends BaseBackActivity implements View.OnClickListener{
	View coverContainer;
	HeightFollowWidthImageViewNoProgress cover;
	/**
	 * Cover URL now on screen, compared against the reloaded trip so the image is fetched again
	 * only when the cover really changed.
	 */
	String currentCoverUrl;
	SeparateTitleValueView name;
	View privacyContainer;
	TextView privacy;
	
	BradaLorApplication mApplication ;
	Trip mTrip;
	
	/**
	 * Built on the first privacy click and reused after that, so its menu is inflated and its
	 * listener attached only once.
	 */
	PopupMenu popupMenu ; 
	
	private static final int REQUEST_CODE_COVER = 103;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_trip_settings);
		mApplication = (BradaLorApplication)getApplication();
		
		long trip_id = getIntent().getLongExtra("trip_id", -1);
		if(trip_id != -1){
			mTrip = mApplication.getDaoSession().queryBuilder(Trip.class).where(TripDao.Properties.Id.eq(trip_id)).unique();
		}
		// finish() does not return from onCreate, so the code below still runs with a null trip,
		// hence the null check before the views are filled.
		if(mTrip == null) finish();
		
		coverContainer = findViewById(R.id.trip_settings_cover_container);
		cover = (HeightFollowWidthImageViewNoProgress)findViewById(R.id.trip_settings_cover_img);
		name = (SeparateTitleValueView)findViewById(R.id.trip_settings_name);
		privacyContainer = findViewById(R.id.trip_settings_privacy_layout);
		privacy = (TextView)findViewById(R.id.trip_settings_privacy);
		
		coverContainer.setOnClickListener(this);
		name.setOnClickListener(this);
		privacyContainer.setOnClickListener(this);
		
		if(mTrip != null){
			currentCoverUrl = mTrip.getFrontCoverPhotoUrl();
			ImageLoaderUtils.displayPic(mTrip.getFrontCoverPhotoUrl(), cover, false, false,null, false);
			name.setValue(mTrip.getName());
			applyPrivacy();
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case REQUEST_CODE_COVER:
			// Runs for any resultCode, including a cancel, and only for a trip with a non-null,
			// non-zero id; refresh reloads the entity's fields so a cover saved by
			// TripCoverActivity shows up here.
			if(mTrip != null && mTrip.getId() != null && mTrip.getId().longValue() != 0l){
				mApplication.getDaoSession().refresh(mTrip);
				// A null URL keeps the old image, and the comparison ignores case, so "a.jpg"
				// after "A.JPG" causes no reload.
				if(mTrip.getFrontCoverPhotoUrl() != null && !mTrip.getFrontCoverPhotoUrl().equalsIgnoreCase(currentCoverUrl)){
					currentCoverUrl = mTrip.getFrontCoverPhotoUrl();
					ImageLoaderUtils.displayPic(mTrip.getFrontCoverPhotoUrl(), cover, false, false,null, false);
				}
			}
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.trip_settings_cover_container:
			Intent intent = new Intent(this , TripCoverActivity.class);
			// TripCoverActivity gets the id under the same "trip_id" key this activity reads.
			intent.putExtra("trip_id", mTrip.getId());
			startActivityForResult(intent, REQUEST_CODE_COVER);
			break;
		case R.id.trip_settings_name:
            // This local shadows the name field, which is why the listener reaches the view
            // through TripSettingsActivity.this.name.
            final DialogInput name = new DialogInput();
            Bundle content = new Bundle();
            content.putString("title", getString(R.string.trip_settings_title));
            content.putString("hint", getString(R.string.create_trip_input_hint));
            content.putString("text", mTrip.getName());
            content.putInt("input_type", 1);
            content.putBoolean("limit_input", true);
            // The 18-character cap is enforced by DialogInput through limit_input, with
            // unicode_length passed on for it to count by.
            content.putInt("max_length", 18);
            content.putBoolean("unicode_length", true);
            name.setArguments(content);
            name.setOnContentSetListener(new DialogInput.OnContentSetListener() {
                @Override
                public void onContentSet(String str) {
                	TripSettingsActivity.this.name.setValue(str);
                	mTrip.setName(str);
                	// updatedAt is in seconds; TripSyncCalActivity compares it with the trip's
                	// syncAt to decide whether a sync is needed.
                	mTrip.setUpdatedAt(DateUtils.currentSeconds());
                	mApplication.getDaoSession().update(mTrip);
                }

                @Override
                public void onCancel() {

                }
            });
            name.show(this.getSupportFragmentManager());
			break;
		case R.id.trip_settings_privacy_layout:
			if(popupMenu == null){
				popupMenu = new PopupMenu(this,privacy);
				popupMenu.inflate(R.menu.popup_privacy_menu);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					
					public boolean onMenuItemClick(MenuItem item) {
						switch(item.getItemId()) {
				        	case R.id.menu_sync_privacy_public:
				        		// Going public also clears the password, so applyPrivacy then
				        		// falls through to the public label.
				        		mTrip.setPrivacy(false);
			                	mTrip.setPassword(null);
			                	mTrip.setUpdatedAt(DateUtils.currentSeconds());
			                	mApplication.getDaoSession().update(mTrip);
			                	Toast.makeText(getApplicationContext(), R.string.sync_privacy_msg, Toast.LENGTH_SHORT).show();
			                	applyPrivacy();
				        		break;
				        	case R.id.menu_sync_privacy_password:
	                
				                final DialogInput name = new DialogInput();
				                Bundle content = new Bundle();
				                content.putString("title", getString(R.string.sync_privacy_title));
				                content.putString("hint", getString(R.string.sync_privacy_hint));
				                content.putInt("input_type", 1);
				                // No limit_input flag is passed here, so the listener below checks
				                // the 8-character limit itself.
				                content.putInt("max_length", 8);
				                name.setArguments(content);
				                name.setOnContentSetListener(new DialogInput.OnContentSetListener() {
				                    @Override
				                    public void onContentSet(String str) {
				                        // Empty input is treated as a cancel and nothing is saved;
				                        // input over 8 characters only shows a toast with 8
				                        // formatted into the message and leaves the old setting.
				                        if(!TextUtils.isEmpty(str)){
				                            if(str.length()> 8){
				                                Toast.makeText(TripSettingsActivity.this, String.format(getString(R.string.input_exceed_max_length), 8), Toast.LENGTH_SHORT).show();
				                            }else{
				                            	mTrip.setPrivacy(true);
				                            	mTrip.setPassword(str);
				                            	mTrip.setUpdatedAt(DateUtils.currentSeconds());
				                            	mApplication.getDaoSession().update(mTrip);
				                            	Toast.makeText(getApplicationContext(), R.string.sync_privacy_msg, Toast.LENGTH_SHORT).show();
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
				                name.show(TripSettingsActivity.this.getSupportFragmentManager());
				        		break;
				        }
				        // Every item click is reported as handled, including ids neither case
				        // matches.
				        return true;
					}
				});
			}
			popupMenu.show();
		}
		
	}
	
	/**
	 * Privacy is a Boolean that may be null: null or false shows the public label, true with a
	 * non-empty password formats the password into the hint text, and true without one shows the
	 * private label.
	 */
	private void applyPrivacy(){
		if(mTrip.getPrivacy() != null && mTrip.getPrivacy()){
			if(!TextUtils.isEmpty(mTrip.getPassword())){
				privacy.setText(String.format(getString(R.string.privacy_text_password_hint), mTrip.getPassword()));
			}else{
				privacy.setText(R.string.privacy_text_private);
			}
		}else{
			privacy.setText(R.string.privacy_text_public);
		}
	}
	
}
