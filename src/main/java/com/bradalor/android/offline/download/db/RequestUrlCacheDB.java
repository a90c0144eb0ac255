/*
 * Data-access layer over FileDownloadHelper's database that maps rows to and from objects:
 * CacheObject for the URL cache, DownloadTask for the download table and ImageTask for the image
 * table. createInstance must run once with a context before getInstance is used, since the private
 * constructor reads the static mContext. Each public method locks the single instance. Java
 * monitors are reentrant, so insertCacheObject and deleteDestination can call other locked methods
 * inside their own block. A download's ID is also the owner ID of its cached URL rows, which is
 * how deleteDestination links the two tables.
 */
package com.bradalor.android.offline.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.bradalor.android.offline.model.CacheObject;
import com.bradalor.android.offline.model.DownloadTask;
import com.bradalor.android.offline.model.ImageTask;

import java.util.ArrayList;
import java.util.HashSet;

public class RequestUrlCacheDB {
	
	//tag
	static final String TAG = "CacheObjectDB";
	private FileDownloadHelper helper = null;
	/**
	 * Static so that getInstance can build the object later without a context argument; it holds
	 * whatever context createInstance was given.
	 */
	private static Context mContext;
	
	
	//构造函数
	private RequestUrlCacheDB(Context context) {
		mContext=context;
		// The helper is the process-wide singleton, so every caller of this class works on the
		// same opened database.
		helper = FileDownloadHelper.getInstance(mContext.getApplicationContext());
	}
	
	//单例实现
	private static RequestUrlCacheDB instance = null;

	/**
	 * Creates the instance at most once; later calls keep the first context.
	 */
	static public void createInstance(Context context) {
		synchronized(RequestUrlCacheDB.class) {
			if (instance == null) {
				instance = new RequestUrlCacheDB(context);
			}
		}
	}
	
	/**
	 * Relies on createInstance having set mContext already; it only builds an instance when none
	 * exists yet.
	 */
	public static RequestUrlCacheDB getInstance() {
		if (instance == null) {
			instance = new RequestUrlCacheDB(mContext);
		}
		return instance;
	}
	
	public void clearAllUrlCache(){
		synchronized (this) {
			SQLiteDatabase db = helper.getWritableDatabase();
			// Removes only rows whose owner_id is "0"; rows saved under any other owner ID, such
			// as a download's ID, survive.
			db.delete(FileDownloadHelper.TABLE_URL_CACHE, CacheObjectData.KEY_OWNER_ID + "=?",
					new String[] {"0"});
		}
	}
	
	
	//删除数据
	public void deleteCacheObject(long ownerID,String urlKey) {
		synchronized(this) {
			if(urlKey == null)return;
			
			SQLiteDatabase db = helper.getWritableDatabase();
			// Both owner and key must match, so the same URL cached under another owner is kept.
			// owner_id sits in a TEXT column, so a long such as 42 is stored as "42" and
			// String.valueOf gives the matching argument.
			db.delete(FileDownloadHelper.TABLE_URL_CACHE, CacheObjectData.KEY_OWNER_ID + "=? AND " + CacheObjectData.KEY_URL_ID + "=?",
						new String[] {String.valueOf(ownerID), urlKey});
		}
	}
	
	//删除数据
	public void deleteCacheObjectsByOwnerID(long ownerID) {
		synchronized(this) {
			
			SQLiteDatabase db = helper.getWritableDatabase();
			// Removes all cache rows of one owner; deleteDestination uses it to drop a download's
			// cached responses.
			db.delete(FileDownloadHelper.TABLE_URL_CACHE, CacheObjectData.KEY_OWNER_ID + "=?",
						new String[] {String.valueOf(ownerID)});
		}
	}
	
	//查询数据 根据ownerID 和urlkey 可选参数是否根据ownerid查询
	public CacheObject getCacheObject(long ownerID,String urlKey,boolean domatchOwnerID) {
		synchronized(this) {
			if(urlKey == null)return null;
			
			CacheObject cacheObject = null;
			
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db != null) {
				
				// The where clause and its argument array are built in step. With the owner check,
				// urlKey "u" and owner 7 give "url_id=?  AND  owner_id=?" bound to {"u","7"};
				// without it, only {"u"} is bound.
				StringBuilder where=new StringBuilder();
				where.append(CacheObjectData.KEY_URL_ID + "=?");
				if(domatchOwnerID){
					where.append("  AND  "+CacheObjectData.KEY_OWNER_ID + "=?");
				}
				
				String str_where= where.toString();
				String [] str_wherearg ;
				if(domatchOwnerID){
					str_wherearg =new String[] {urlKey, String.valueOf(ownerID)};
				}else{
					str_wherearg =new String[] {urlKey};
				}
				
				// If several rows match, for example the same URL under two owners with the owner
				// check off, only the first row the cursor returns is used.
				Cursor cursor = db.query(FileDownloadHelper.TABLE_URL_CACHE, null,str_where,
						str_wherearg, null, null, null);
				if (cursor.moveToNext()) {
					cacheObject = new CacheObject();
					cacheObject.setOwner_id(cursor.getLong(cursor.getColumnIndex(CacheObjectData.KEY_OWNER_ID)));
					cacheObject.setUrl_key(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_URL_ID)));
					cacheObject.setContent_info(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_CONTENT_INFO)));

					// In this table the expired column carries the request ETag, not a date or a
					// flag.
					cacheObject.setRequestETag(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_EXPIRED)));
					cacheObject.setUpdate_time(cursor.getLong(cursor.getColumnIndex(CacheObjectData.KEY_UPDATE_TIME)));
				}
				cursor.close();
			}
			return cacheObject;
		}
	}

	//插入缓存
	public long insertCacheObject(CacheObject cacheObject) {
		synchronized(this) {
			if(cacheObject==null)return -1;
			
			//删除老记录
			deleteCacheObject(cacheObject.getOwner_id(), cacheObject.getUrl_key());
			// This update matches on url_id alone, so rows for the same URL under other owners
			// also receive this content, ETag and update time.
			updateCacheObject(cacheObject);
			
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(CacheObjectData.KEY_OWNER_ID, cacheObject.getOwner_id());
			values.put(CacheObjectData.KEY_URL_ID, cacheObject.getUrl_key());
			values.put(CacheObjectData.KEY_CONTENT_INFO, cacheObject.getContent_info());
			values.put(CacheObjectData.KEY_EXPIRED, cacheObject.getRequestETag());
			values.put(CacheObjectData.KEY_UPDATE_TIME, cacheObject.getUpdate_time());
			// Returns the new row ID, or -1 if the insert fails; a null argument also yields -1
			// above.
			return db.insert(FileDownloadHelper.TABLE_URL_CACHE, null, values);
		}
	}
	
	
	public void updateCacheObject(CacheObject cacheObject) {
		synchronized(this) {
			if(cacheObject==null)return ;
			
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(CacheObjectData.KEY_CONTENT_INFO, cacheObject.getContent_info());
			values.put(CacheObjectData.KEY_EXPIRED, cacheObject.getRequestETag());
			values.put(CacheObjectData.KEY_UPDATE_TIME, cacheObject.getUpdate_time());
			// Only content, ETag and update time change; owner and key keep their values, and no
			// row is added when none matches.
			db.update(FileDownloadHelper.TABLE_URL_CACHE, values, CacheObjectData.KEY_URL_ID + " = ? ", new String[] { cacheObject.getUrl_key()+"" });
		}
	}
	
	//关于下载TASK
	
	public void deleteDestination(long downloadID){
		synchronized (this) {
			// The download row goes first, then every URL cache row whose owner_id equals the
			// download ID; image rows are not touched here.
			deleteDownloadObject(downloadID);
			deleteCacheObjectsByOwnerID(downloadID);
		}
	}
	
	//删除下载信息
	public void deleteDownloadObject(long downloadID) {
		synchronized(this) {
	
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(FileDownloadHelper.TABLE_DOWNLOAD, CacheObjectData.KEY_DOWNLOAD_ID + "=?",new String[] {String.valueOf(downloadID)});
		}
	}
	    
	//查询下载
	public DownloadTask getDownloadObject(long downloadID) {
		synchronized(this) {
			
			DownloadTask downloadTask = null;
			SQLiteDatabase db = helper.getWritableDatabase();
			Cursor cursor = db.query(FileDownloadHelper.TABLE_DOWNLOAD, null,CacheObjectData.KEY_DOWNLOAD_ID + "=?",
					new String[]{String.valueOf(downloadID)}, null, null, null);
			// Only the first matching row is read; insertDownloadObject deletes earlier rows with
			// the same ID before adding one.
			if (cursor.moveToNext()) {
				downloadTask = new DownloadTask();
				downloadTask.setDownloadID(cursor.getLong(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_ID)));
				downloadTask.setTaskName(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_NAME)));
				downloadTask.setDownload_info(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_INFO)));
				downloadTask.setDownloadType(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_TYPE)));
				downloadTask.setArticleCount(cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE)));
				downloadTask.setPlanCount(cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN)));
				downloadTask.setDestinationCount(cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION)));

				// The flag is written through ContentValues as a Boolean and read back as true
				// only when the column holds 1.
				downloadTask.setForceExpired( cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_EXPIRED))   == 1  );
				downloadTask.setState(cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_STATE)));
				
				downloadTask.setUpdate_time(cursor.getLong(cursor.getColumnIndex(CacheObjectData.KEY_UPDATE_TIME)));
			}
			cursor.close();
			return downloadTask;
		}
	}
	
	//查询下载列表
	public ArrayList<DownloadTask> queryAllDownloadObject(){
		synchronized (this) {
			SQLiteDatabase db = helper.getReadableDatabase();
			// An empty list, not null, is returned when the database cannot be opened or has no
			// downloads.
			ArrayList<DownloadTask> downloadTaskList=new ArrayList<DownloadTask>();
			if (db != null) {
				// Sorted by _id descending, so the most recently inserted tasks come first.
				// Because insertDownloadObject deletes and re-inserts, saving an existing task
				// again moves it to the front.
				Cursor cursor = db.query(FileDownloadHelper.TABLE_DOWNLOAD, null,null,null, null, null, BaseColumns._ID + " DESC");
				while (cursor.moveToNext()) {
					DownloadTask downloadTask = new DownloadTask();
					downloadTask.setDownloadID(cursor.getLong(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_ID)));
					downloadTask.setTaskName(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_NAME)));
					downloadTask.setDownload_info(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_INFO)));
					downloadTask.setDownloadType(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_TYPE)));
					downloadTask.setArticleCount(cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE)));
					downloadTask.setPlanCount(cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN)));
					downloadTask.setDestinationCount(cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION)));
					downloadTask.setForceExpired(cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_EXPIRED))   == 1 );
					downloadTask.setState(cursor.getInt(cursor.getColumnIndex(CacheObjectData.KEY_DOWNLOAD_STATE)));
					
					downloadTask.setUpdate_time(cursor.getLong(cursor.getColumnIndex(CacheObjectData.KEY_UPDATE_TIME)));
					downloadTaskList.add(downloadTask);
				}
				cursor.close();
			}
			return downloadTaskList;
		}
	}
	
	
	//插入下载
	public long insertDownloadObject(DownloadTask downloadTask) {
		synchronized(this) {
			if(downloadTask==null)return -1;
			
			//删除老记录
			deleteDownloadObject(downloadTask.getDownloadID());
			
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(CacheObjectData.KEY_DOWNLOAD_ID, downloadTask.getDownloadID());
			values.put(CacheObjectData.KEY_DOWNLOAD_NAME, downloadTask.getTaskName());
			values.put(CacheObjectData.KEY_DOWNLOAD_INFO, downloadTask.getDownload_info());
			values.put(CacheObjectData.KEY_DOWNLOAD_TYPE, downloadTask.getDownloadType());

			values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE, downloadTask.getArticleCount());
			values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN, downloadTask.getPlanCount());
			values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION, downloadTask.getDestinationCount());
			
			values.put(CacheObjectData.KEY_UPDATE_TIME, downloadTask.getUpdate_time());
			values.put(CacheObjectData.KEY_EXPIRED, downloadTask.isForceExpired());
			values.put(CacheObjectData.KEY_DOWNLOAD_STATE, downloadTask.getState());
			
			return db.insert(FileDownloadHelper.TABLE_DOWNLOAD, null, values);
		}
	}
	
	//更新下载
	public void updateDownloadObject(DownloadTask downloadTask) {
		synchronized(this) {
			if(downloadTask==null)return ;
			
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(CacheObjectData.KEY_DOWNLOAD_ID, downloadTask.getDownloadID());
			values.put(CacheObjectData.KEY_DOWNLOAD_NAME, downloadTask.getTaskName());
			values.put(CacheObjectData.KEY_DOWNLOAD_INFO, downloadTask.getDownload_info());
			values.put(CacheObjectData.KEY_DOWNLOAD_TYPE, downloadTask.getDownloadType());

			values.put(CacheObjectData.KEY_UPDATE_TIME, downloadTask.getUpdate_time());
			
			values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_ARTICLE, downloadTask.getArticleCount());
			values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_PLAN, downloadTask.getPlanCount());
			values.put(CacheObjectData.KEY_DOWNLOAD_COUNT_DESTINATION, downloadTask.getDestinationCount());
			
			
			values.put(CacheObjectData.KEY_EXPIRED, downloadTask.isForceExpired());
			values.put(CacheObjectData.KEY_DOWNLOAD_STATE, downloadTask.getState());
			
			// Matches on the download ID and rewrites every column, including the ID itself with
			// the same value; nothing is inserted when the task has no row yet.
			db.update(FileDownloadHelper.TABLE_DOWNLOAD, values, CacheObjectData.KEY_DOWNLOAD_ID + " = ? ", new String[] { downloadTask.getDownloadID()+"" });
		}
	}

	//只能更新记录 不能插入记录
	public void forceExpiredDownloadObject(long downloadID){
		synchronized (this) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ContentValues values = new ContentValues();
			// Only the expired column is set, so the name, counts, state and update time keep
			// their stored values.
			values.put(CacheObjectData.KEY_EXPIRED, true);
			db.update(FileDownloadHelper.TABLE_DOWNLOAD, values, CacheObjectData.KEY_DOWNLOAD_ID + " = ? ", new String[] { downloadID+"" });
		}
	}
	
	public void insertImageTask(ImageTask imageTask){
		synchronized (this) {
			if(imageTask==null)return ;
			
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				ContentValues values = new ContentValues();
				// The image_id column holds the owner ID, which getImageTaskListByID and
				// deleteImageTask compare against a destination ID; inserting the same task twice
				// stores two rows.
				values.put(CacheObjectData.KEY_IMAGE_ID, imageTask.getOwnerId());
				values.put(CacheObjectData.KEY_IMAGE_NAME, imageTask.getImageKey());
				db.insert(FileDownloadHelper.TABLE_IMAGE, null, values);
			}
		}
	}

	public ArrayList<ImageTask> getImageTaskListByID(long destinationID){
		synchronized (this) {
			SQLiteDatabase db = helper.getWritableDatabase();
			ArrayList<ImageTask> imageTaskList=new ArrayList<ImageTask>();;
			if (db != null) {
				// Each row becomes an ImageTask built from its owner ID and image name. The list
				// is empty when nothing matches or the database is unavailable.
				Cursor cursor = db.query(FileDownloadHelper.TABLE_IMAGE, null,CacheObjectData.KEY_IMAGE_ID + "=?",new String[]{String.valueOf(destinationID)}, null, null, null);
				while (cursor.moveToNext()) {
					ImageTask imageTask = new ImageTask(
							cursor.getLong(cursor.getColumnIndex(CacheObjectData.KEY_IMAGE_ID)),
							cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_IMAGE_NAME))
							);
					imageTaskList.add(imageTask);
				}
				cursor.close();
			}
			return imageTaskList;
		}
	}


	public void deleteImageTask(long destinationID){
		synchronized (this) {
			
			SQLiteDatabase db= helper.getWritableDatabase();
			if(db!=null)db.delete(FileDownloadHelper.TABLE_IMAGE, CacheObjectData.KEY_IMAGE_ID + "=?",new String[] {String.valueOf(destinationID)});
		}
	}
	
	public HashSet<String> getAllImageTaskList(){
		synchronized (this) {
			SQLiteDatabase db = helper.getWritableDatabase();
			HashSet<String> imageTaskList=new HashSet<String>();
			if (db != null) {
				Cursor cursor = db.query(FileDownloadHelper.TABLE_IMAGE, null,null,null, null, null, null);
				while (cursor.moveToNext()) {
					// Only image names are collected, across all owners; the HashSet folds a name
					// stored for several owners into one entry.
					imageTaskList.add(cursor.getString(cursor.getColumnIndex(CacheObjectData.KEY_IMAGE_NAME)));
				}
				cursor.close();
			}
			return imageTaskList;
		}
	}
	
	
	public void insertImageTaskList(ArrayList<ImageTask> imageTaskList){
		synchronized (this) {
			// A null or empty list returns early and leaves the existing image rows in place
			// instead of clearing them.
			if(imageTaskList==null||imageTaskList.size()==0)return ;
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null) {
				// Deletes the image rows of every owner, not only those in the new list, so
				// afterwards the table holds only the given tasks.
				db.delete(FileDownloadHelper.TABLE_IMAGE,null,null);
				for(ImageTask imageTask:imageTaskList){
					ContentValues values = new ContentValues();
					values.put(CacheObjectData.KEY_IMAGE_ID, imageTask.getOwnerId());
					values.put(CacheObjectData.KEY_IMAGE_NAME, imageTask.getImageKey());
					db.insert(FileDownloadHelper.TABLE_IMAGE, null, values);
				}
			}
		}
	}
	
}
