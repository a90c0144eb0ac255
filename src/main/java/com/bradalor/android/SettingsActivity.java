/*
 * Shows the settings screen: rows for the signed-in user, feedback, linked social accounts, push
 * messages, cache size and app version, plus a logout button. onCreate wires the rows to onClick,
 * starts a background thread that measures the cache, and starts an update check whose listener
 * records any newer version. Background work reports back through _hanHandler, which updates the
 * cache row or shows a toast on the UI thread. The clear-cache and logout rows open confirmation
 * dialogs with request codes 43 and 42, and onPositiveButtonClicked carries out the chosen action;
 * onStart refreshes the user rows each time the screen becomes visible.
 */
package com.bradalor.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.customview.SeparateTitleValueView;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.AccountBill;
import com.bradalor.android.model.AccountBillDao;
import com.bradalor.android.model.AccountBook;
import com.bradalor.android.model.AccountBookDao;
import com.bradalor.android.model.Audio;
import com.bradalor.android.model.AudioDao;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.Node;
import com.bradalor.android.model.NodeDao;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.NoteDao;
import com.bradalor.android.model.Photo;
import com.bradalor.android.model.PhotoDao;
import com.bradalor.android.model.Tip;
import com.bradalor.android.model.TipDao;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.TripDao;
import com.bradalor.android.model.TripDay;
import com.bradalor.android.model.TripDayDao;
import com.bradalor.android.model.Video;
import com.bradalor.android.model.VideoDao;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.utils.PackageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import eu.inmite.android.lib.dialogs.ISimpleDialogCancelListener;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.util.HashSet;

public class SettingsActivity extends BaseBackActivity implements View.OnClickListener ,ISimpleDialogListener,ISimpleDialogCancelListener{
    
    ViewHolder mHolder;
    
    BradaLorApplication mApplication;
    
    UpdateResponse mUpdateInfo = null;
    
    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it runs on that thread's looper; worker threads send it messages instead of touching views
     * directly. What 1 is sent after a cache clear finishes, and what 2 carries the cache size in
     * bytes as a String.
     */
    private Handler _hanHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    Toast.makeText(SettingsActivity.this, R.string.settings_clear_cache_success, Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    // The size arrives as text from CacheCalculateRunnable; dividing by 1024*1024
                    // gives megabytes, e.g. 5242880 bytes becomes 5.0 for the format string.
                    long lSize = Long.parseLong((String)msg.obj);
                    mHolder.cache.setValue(String.format(getString(R.string.sync_data_size), (lSize * 1.0f / (1024 * 1024f))));
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Empties the textual cache folder, then the image cache. Only entries directly inside the
     * textual folder are deleted, and File.delete does not remove a subfolder that still holds
     * files.
     */
    private void clearCache(){
        File cacheDir = CacheManager.getInstance(this).getTextualCacheDir();
        if(cacheDir.isDirectory()){
            File[] files = cacheDir.listFiles();
            if(files != null){
                for(int i = 0 ; i< files.length ; i++){
                    files[i].delete();
                }
            }
        }
      
        // The image cache is touched only while the download agent reports its service connected;
        // otherwise only the textual cache is cleared and no success message is sent.
        if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
        	HashSet<String> imageTaskSet = RequestUrlCacheDB.getInstance().getAllImageTaskList();
        	// With no image download tasks recorded, the image loader's whole disk cache is
        	// cleared in one call and the toast is requested at once.
        	if(imageTaskSet.size() == 0){
                ImageLoader.getInstance().clearDiscCache();
                _hanHandler.sendEmptyMessage(1);
        	}
        	else{
        		// When tasks exist, files named in the task set must be kept, so deletion walks
        		// the folder file by file on a separate thread; if external storage is not mounted
        		// nothing is deleted and no toast follows.
        		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
	        	{
	        		StringBuilder mCacheFolderPath = new StringBuilder();
	        		mCacheFolderPath.append(Environment.getExternalStorageDirectory().getAbsolutePath());
	        		mCacheFolderPath.append("/Android/data/com.bradalor.android/cache/");
	        		CacheDeleteRunnable deletecache = new CacheDeleteRunnable(mCacheFolderPath.toString(),imageTaskSet);
	        		Thread thread = new Thread(deletecache,"deletecachefile");
	        		thread.start();
	        	}
        		
        	}
        }
    }
    
    /**
     * Runs on the CacheCalculateRunnable thread and returns bytes. It adds the sizes of files in
     * the image cache folder to the sizes of every file in the textual cache folder, leaving out
     * image files named in the download task set while the agent is connected.
     */
    private long getCacheSize(){
        File cacheFile = StorageUtils.getCacheDirectory(this);
        HashSet<String> hSet = new HashSet<String>();
        if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
        	HashSet<String> requestUrlSet = RequestUrlCacheDB.getInstance().getAllImageTaskList();
        	hSet.addAll(requestUrlSet);
        }
        long result = 0;
        if(cacheFile.isDirectory()){
            File[] files = cacheFile.listFiles();
            if(files != null){
                for(File f : files){
                    // Files belonging to recorded download tasks are left out of the total,
                    // matching CacheDeleteRunnable, which does not delete them.
                    if(!hSet.contains(f.getName())){
                        result += f.length();
                    }
                }
            }
        }
        File cacheDir = CacheManager.getInstance(this).getTextualCacheDir();
        if(cacheDir.isDirectory()){
            File[] files = cacheDir.listFiles();
            if(files != null){
                for(int i = 0 ; i< files.length ; i++){
                    result += files[i].length();
                }
            }
	}
        return result;
    }
    
    /**
     * Switches the user row between the signed-in name and a login prompt, and shows the logout
     * and social rows only for a signed-in user. Returns early if called before onCreate has set
     * the fields.
     */
    private void updateViewByUserStatus(){
        if(mApplication == null || mHolder == null){
            return ;
        }
        CurrentUser currentUser = mApplication.getCurrentUser();
        if(currentUser != null){
            mHolder.user.setTitle(currentUser.getName());
            mHolder.user.setSummary(R.string.settings_authorization_title);
            mHolder.logout.setVisibility(View.VISIBLE);
            mHolder.social.setVisibility(View.VISIBLE);
        }else{
            mHolder.user.setTitle(R.string.settings_click_to_login);
            mHolder.user.setSummary(null);
            mHolder.logout.setVisibility(View.GONE);
            mHolder.social.setVisibility(View.GONE);
        }
    }
    
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.settings_suggestion:
                intent = new Intent(SettingsActivity.this,SettingsSuggestionsActivity.class);
                startActivity(intent);
                break;
                
            case R.id.settings_user:
            	// The choice between profile and login is made at click time, so the row follows a
            	// logout without reloading the screen.
            	if(mApplication.getCurrentUser() != null)
            	{
            		intent = new Intent(SettingsActivity.this,UserProfileActivity.class);
                    startActivity(intent);
            	}
            	else
            	{
                    intent = new Intent(SettingsActivity.this,LoginActivity.class);
                    startActivity(intent);
            	}
                break;
                
            case R.id.settings_cache:
            	// Nothing is cleared here; request code 43 routes the confirmation to
            	// onPositiveButtonClicked.
            	SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
    			.setTitle(R.string.app_name)
    			.setMessage(R.string.settings_clear_cache_confirm)
    			.setPositiveButtonText(R.string.confirm)
    			.setNegativeButtonText(R.string.cancel)
    			.setRequestCode(43)
    			.setTag("clear_cache")
    			.show();
            	break;
            	
            case R.id.settings_version:
                // mUpdateInfo is set only by the update listener in onCreate when a newer version
                // was found; until then a tap reports the app as current, including while the
                // check is still pending.
                if(mUpdateInfo != null){
                    UmengUpdateAgent.showUpdateDialog(getApplicationContext(), mUpdateInfo);
                } else {
                    Toast.makeText(this, R.string.settings_version_already_newest, Toast.LENGTH_SHORT).show();
                }
                break;
              
            case R.id.settings_social:
                intent = new Intent(SettingsActivity.this,SettingsConnectSNSActivity.class);
                startActivity(intent);
                break;
                
            case R.id.settings_msg_push:
                intent = new Intent(SettingsActivity.this,SettingsMsgPushActivity.class);
                startActivity(intent);
                break;
                
            case R.id.settings_logout:
                // Request code 42 marks this dialog as the logout confirmation in
                // onPositiveButtonClicked.
                SimpleDialogFragment.createBuilder(this, getSupportFragmentManager())
    			.setTitle(R.string.app_name)
    			.setMessage(R.string.settings_logout_confirm)
    			.setPositiveButtonText(R.string.logout)
    			.setNegativeButtonText(R.string.cancel)
    			.setRequestCode(42)
    			.setTag("custom-tag")
    			.show();
            break;
            
            default:
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_settings);
        
        mApplication = (BradaLorApplication) getApplication();
        mHolder = new ViewHolder();
        mHolder.user = (SeparateTitleValueView) findViewById(R.id.settings_user);
        mHolder.suggestion = (SeparateTitleValueView) findViewById(R.id.settings_suggestion);
        mHolder.social = (SeparateTitleValueView) findViewById(R.id.settings_social);
        mHolder.msgPush = (SeparateTitleValueView) findViewById(R.id.settings_msg_push);
        mHolder.cache = (SeparateTitleValueView) findViewById(R.id.settings_cache);
        mHolder.version = findViewById(R.id.settings_version);
        mHolder.versionNew = (TextView)findViewById(R.id.settings_version_has_update);
        mHolder.logout = (Button) findViewById(R.id.settings_logout);
        
        mHolder.user.setOnClickListener(this);
        mHolder.suggestion.setOnClickListener(this);
        mHolder.social.setOnClickListener(this);
        mHolder.msgPush.setOnClickListener(this);
        mHolder.cache.setOnClickListener(this);
        mHolder.version.setOnClickListener(this);
        mHolder.logout.setOnClickListener(this);
        
        // The returned agent is not kept; getCacheSize and clearCache fetch it again through
        // getInstance.
        CYJDownloadAgent.getInstance();
        // Measuring walks the cache folders, so it runs off the UI thread and posts its result as
        // message 2.
        new Thread(new CacheCalculateRunnable(),"CacheCalculateRunnable").start();
        // With auto popup off, the update dialog appears only when the version row is tapped; the
        // listener just stores the response and shows the new-version marker for status 0.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener(){
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
             switch (updateStatus) {
                case 0: // has update
                    mHolder.versionNew.setVisibility(View.VISIBLE);
                    mUpdateInfo = updateInfo;
                    mHolder.version.setEnabled(true);
                    break;
                default:
                    break;
                }
            }});
        // Starts the update check whose result reaches the listener set above.
        UmengUpdateAgent.forceUpdate(this);
    }
    
    /**
     * Keeps the row views found in onCreate so that click handlers and callbacks can reuse them.
     */
    static class ViewHolder{
        SeparateTitleValueView user;
        SeparateTitleValueView suggestion;
        SeparateTitleValueView social;
        SeparateTitleValueView msgPush;
        SeparateTitleValueView cache;
        View version;
        TextView versionNew;
        Button logout;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start rather than only in onCreate, so returning from the login or profile
        // screen shows the current sign-in state.
        updateViewByUserStatus();
    }
    @Override
    protected void onDestroy() {
        // The listener was set on the update agent statically and refers to this activity's views;
        // clearing it stops callbacks after destruction.
        UmengUpdateAgent.setUpdateListener(null);
        super.onDestroy();
    }
    /**
     * Computes the cache size off the UI thread and hands it to _hanHandler as message 2, with the
     * byte count turned into a String.
     */
    class CacheCalculateRunnable implements Runnable {

        @Override
        public void run() {
            long lSize = getCacheSize();
            Message msg = new Message();
            msg.what = 2;
            msg.obj = String.valueOf(lSize);
            _hanHandler.sendMessage(msg);
        }
    }
    
    /**
     * Deletes, on its own thread, every file in the given folder whose name is not in the task
     * set.
     */
    class CacheDeleteRunnable implements Runnable 
    {
    	private String path;
        private HashSet<String> imageTasks = new HashSet<String>();
    	
    	public CacheDeleteRunnable(String path,HashSet<String> hTaskSet)
    	{
    		this.path = path;
            // The caller's set is copied, so the worker iterates its own HashSet.
            this.imageTasks.clear();
            this.imageTasks.addAll(hTaskSet);
    	}

        @Override
        public void run() 
        {        	
            // If the folder does not exist, listFiles returns null and the loop throws; the
            // exception ends the loop and is ignored.
            try
            {
                File localFile = new File(path);
                File[] files = localFile.listFiles();
                for(File file : files)
                {
                	String fileName = file.getName();
                	if(!imageTasks.contains(fileName))
                	{
                		file.delete();
                	}
                }
            }
            catch(Exception e)
            {
            	
            }
            finally
            {
            	// Sent whether or not deletion succeeded, so the success toast always follows this
            	// runnable.
            	_hanHandler.sendEmptyMessage(1);
            }
        }
    }

	@Override
	public void onPositiveButtonClicked(int requestCode) {
		// Logout clears the user and token, refreshes the rows, registers the push device ID and
		// channel again, and drops the unread notification count and the favourites cache before
		// removing stored records.
		if (requestCode == 42) {
			mApplication.setCurrentUser(null);
			mApplication.clearToken();
			updateViewByUserStatus();
			BradaLorClient.registerUmengDeviceToken(UmengRegistrar.getRegistrationId(this),PackageUtils.getMetadata(this, "UMENG_CHANNEL"));
			mApplication.getPreferences()
					.edit()
					.remove(getString(R.string.pref_int_unread_nofication_count))
					.commit();
			CacheManager.getInstance(this).deleteTextualCache(
					getString(R.string.cache_my_favorite_filename));

			// Each of the ten deletes removes rows whose RemoteId is set and non-zero; rows whose
			// RemoteId is null or 0 are kept.
			mApplication
					.getDaoSession()
					.queryBuilder(Trip.class)
					.where(TripDao.Properties.RemoteId.isNotNull(),
							TripDao.Properties.RemoteId.notEq(0))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			mApplication
					.getDaoSession()
					.queryBuilder(TripDay.class)
					.where(TripDayDao.Properties.RemoteId.isNotNull(),
							TripDayDao.Properties.RemoteId.notEq(0))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			mApplication.getDaoSession().queryBuilder(Node.class)
					.where(NodeDao.Properties.RemoteId.isNotNull(),
							NodeDao.Properties.RemoteId.notEq(0)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			mApplication.getDaoSession().queryBuilder(Note.class)
					.where(NoteDao.Properties.RemoteId.isNotNull(),
							NoteDao.Properties.RemoteId.notEq(0)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			mApplication.getDaoSession().queryBuilder(Photo.class)
					.where(PhotoDao.Properties.RemoteId.isNotNull(),
							PhotoDao.Properties.RemoteId.notEq(0)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			mApplication.getDaoSession().queryBuilder(Video.class)
					.where(VideoDao.Properties.RemoteId.isNotNull(),
							VideoDao.Properties.RemoteId.notEq(0)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			mApplication.getDaoSession().queryBuilder(Audio.class)
					.where(AudioDao.Properties.RemoteId.isNotNull(),
							AudioDao.Properties.RemoteId.notEq(0)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			mApplication.getDaoSession().queryBuilder(AccountBook.class)
					.where(AccountBookDao.Properties.RemoteId.isNotNull(),
							AccountBookDao.Properties.RemoteId.notEq(0))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			mApplication.getDaoSession().queryBuilder(AccountBill.class)
					.where(AccountBillDao.Properties.RemoteId.isNotNull(),
							AccountBillDao.Properties.RemoteId.notEq(0))
					.buildDelete().executeDeleteWithoutDetachingEntities();
			mApplication.getDaoSession().queryBuilder(Tip.class)
					.where(TipDao.Properties.RemoteId.isNotNull(),
							TipDao.Properties.RemoteId.notEq(0)).buildDelete()
					.executeDeleteWithoutDetachingEntities();
			// The bulk deletes leave entities that were already loaded in the session's cache, so
			// the session is cleared to stop later lookups returning deleted rows.
			mApplication.getDaoSession().clear();

			mHolder.user.setTitle(R.string.settings_click_to_login);
			mHolder.logout.setVisibility(View.GONE);
		}else if(requestCode == 43){
			// The displayed size is reset to 0 before deletion starts, and it is not measured
			// again afterwards.
			mHolder.cache.setValue(String.format(getString(R.string.sync_data_size), 0f));
			// The URL cache is cleared through the agent's binder only when the service is
			// connected and the binder exists; this happens before clearCache reads the image task
			// list.
			if(CYJDownloadAgent.getInstance().checkServiceConnectedState()){
				if(	CYJDownloadAgent.getInstance().getBinderInternalCore() != null){
					CYJDownloadAgent.getInstance().getBinderInternalCore().getRequestUrlCacheDB().clearAllUrlCache();
				}
			}
			clearCache();
		}
	}

	/**
	 * Declining either dialog leaves everything unchanged.
	 */
	@Override
	public void onNegativeButtonClicked(int requestCode) {
		
	}

	/**
	 * Dismissing a dialog without choosing also leaves everything unchanged.
	 */
	@Override
	public void onCancelled(int requestCode) {
		
	}


}
