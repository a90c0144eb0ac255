/*
 * Singleton that binds to a local download service, forwards user actions on destination and trip
 * downloads to that service's queue, and turns the queue's callbacks into status-bar
 * notifications, analytics events and listener events. initDownload stores a context, and
 * startService binds to the service. onServiceConnected then stores the InternalCore, registers
 * fdListener on its ApiAutoGetQueue, marks the agent connected and asks the server whether
 * downloaded destinations need refreshing. Queue callbacks are wrapped in Messages and handled on
 * the handler's thread. Most public operations first call checkServiceConnectedState, so a call
 * made before the connection only starts binding and does nothing else.
 */
package com.bradalor.android.offline;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.bradalor.android.api.BradaLorClient;
import com.bradalor.android.api.GsonHelper;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.manager.notification.CYJNotificationManager;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.download.core.ApiAutoGetQueue;
import com.bradalor.android.offline.download.core.BradaLorInternalAssistService;
import com.bradalor.android.offline.download.core.FileGenerator;
import com.bradalor.android.offline.download.core.IFileDownloadListener;
import com.bradalor.android.offline.download.core.InternalCore;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.DestinationComparisonObject;
import com.bradalor.android.offline.model.DownloadTask;
import com.bradalor.android.offline.model.IDownLoadEventListener;
import com.bradalor.android.offline.model.ImageTask;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;

public class CYJDownloadAgent {

	/**
	 * Set by initDownload and cleared by releasebindService; while null, startService cannot bind
	 * and analytics events are dropped.
	 */
	private Context mContext;

	/**
	 * Held weakly so registered listeners can still be garbage-collected; cleared entries are
	 * pruned before each dispatch.
	 */
	public HashSet<WeakReference<IDownLoadEventListener>> listeners = new HashSet<WeakReference<IDownLoadEventListener>>();

	/**
	 * Null until onServiceConnected casts the binder; getFileDownloadManager dereferences it
	 * directly.
	 */
	private InternalCore internalCore;

	/**
	 * Bridge from queue callbacks to handler messages, registered on the queue on connect and
	 * removed on disconnect.
	 */
	private IFileDownloadListener fdListener;

	private ServiceConnection serviceConn;

	/**
	 * True only after onServiceConnected; reset by onServiceDisconnected and by every startService
	 * call.
	 */
	private boolean isconnected = false;

	/**
	 * Records that bindService was called, so releasebindService unbinds only once per bind.
	 */
	private boolean isBound = false;

	private long deleteID;

	private Destination destination;

	/**
	 * Read once in the constructor, so getPictureRootPath reflects the storage state at the moment
	 * the singleton was built.
	 */
	private boolean isSDCardAvailable = false;

	private static String notificationTitle = "蝉游记";

	private static String notificationPendingTitle = "等待下载";

	private static CYJDownloadAgent instance;

	/**
	 * Holds the default 0 unless assigned elsewhere; the start path uses the literal 0 as its what
	 * code, and codes 1 to 5 below cover the other events.
	 */
	public static int MESSAGE_DOWNLOAD_START;

	public static final int MESSAGE_DOWNLOAD_PROCESSING = 1;

	public static final int MESSAGE_DOWNLOAD_COMPLETE = 2;

	public static final int MESSAGE_DOWNLOAD_FAILED = 3;

	public static final int MESSAGE_DOWNLOAD_PAUSE = 4;

	public static final int MESSAGE_DOWNLOAD_PENDING = 5;

	/**
	 * Created without an explicit Looper, so it uses the Looper of the thread that first calls
	 * getInstance; all notifications and listener dispatch run on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Start event: if the task can no longer be found, the message is dropped. Otherwise
			// it posts a notification with a fixed suffix for non-trip tasks, notifies listeners,
			// logs offline_start and reports the start to the server with an empty callback.
			case 0:
				MsgObject start_obj = (MsgObject) msg.obj;
				StringBuilder builder = new StringBuilder();
				final DownloadTask task = getFileDownloadManager().findTaksByUUID(start_obj.id);
				if(task != null){
					builder.append("正在下载").append(task.getTaskName());
					if (!task.isTripObject()) {
						builder.append("口袋书");
					}
					CYJNotificationManager.getInstance().createDownloadNotification(task.getDownloadID(), builder.toString(),
							notificationTitle, builder.toString(), task.getDownloadType(), 0);
					dispatchononDownloadStartEvent(start_obj.id);
					statisticsDownload("offline_start");
					BradaLorClient.putDownloadStart(String.valueOf(start_obj.id), new ResponseCallback<String>() {
					});
				}
				break;
			// arg1 carries the percent, so a progress of 42 builds text with "42% " followed by
			// the task name, plus the suffix for non-trip tasks.
			case MESSAGE_DOWNLOAD_PROCESSING:
				MsgObject msg_obj = (MsgObject) msg.obj;
				int progress = msg.arg1;
				StringBuilder sb = new StringBuilder();
				final DownloadTask mTask = getFileDownloadManager().findTaksByUUID(msg_obj.id);
				if (mTask != null) {
					String suffix = "口袋书";
					if (mTask.isTripObject() == true) {
						suffix = "";
					}
					sb.append("已经下载 ").append(progress).append("% ").append(mTask.getTaskName()).append(suffix);
					CYJNotificationManager.getInstance().createDownloadNotification(mTask.getDownloadID(), null, notificationTitle, sb.toString(),
							mTask.getDownloadType(), CYJNotificationManager.CODE_PROGRESS);
					dispatchonDownloadProcessingEvent(msg_obj.id, progress);
					Log.d("Handler", "MESSAGE_DOWNLOAD_PROCESSING");
				}
				break;
			// Completion shows the done notification and fires onDownloadSuccess only while the
			// task still exists in the queue.
			case MESSAGE_DOWNLOAD_COMPLETE:
				MsgObject success_obj = (MsgObject) msg.obj;
				final DownloadTask success_task = getFileDownloadManager().findTaksByUUID(success_obj.id);
				if (success_task != null) {
					String successTitle = new String();
					String success = "";
					String suffix = "";
					if (success_task != null) {
						if (success_task.isTripObject() == true) {
							suffix = "";
						} else {
							suffix = "口袋书";
						}
						success = "已下载" + success_task.getTaskName() + suffix + "，点击查看";
						successTitle = "完成下载" + success_task.getTaskName() + suffix;
						CYJNotificationManager.getInstance().createDownloadNotification(success_task.getDownloadID(), successTitle, notificationTitle, success,
								success_task.getDownloadType(), CYJNotificationManager.CODE_DONE);
						dispatchonDownloadSuccessEvent(success_obj.id);
						statisticsDownload("offline_finish");
					}
					Log.d("Handler", "MESSAGE_DOWNLOAD_COMPLETE");
				}
				break;
			// Unlike the other cases, failure skips the task lookup: it uses the raw id as the
			// notification id with a null download type, so it fires even for deleted tasks.
			case MESSAGE_DOWNLOAD_FAILED:
				MsgObject fail_obj = (MsgObject) msg.obj;
				CYJNotificationManager.getInstance().createDownloadNotification(fail_obj.id, null, notificationTitle, "网络连接异常，请重试下载", null,
						CYJNotificationManager.CODE_FAILED);
				dispatchononDownloadFailedEvent(fail_obj.id);
				statisticsDownload("offline_error");
				Log.d("Handler", "MESSAGE_DOWNLOAD_FAILED");
				break;
			// Listeners hear about the pause first; the notification is then cancelled using the
			// id narrowed to int.
			case MESSAGE_DOWNLOAD_PAUSE:
				MsgObject pause_obj = (MsgObject) msg.obj;
				dispatchononDownloadPauseEvent(pause_obj.id);
				CYJNotificationManager.getInstance().cancelNotification((int) pause_obj.id);
				statisticsDownload("offline_stop");
				Log.d("Handler", "MESSAGE_DOWNLOAD_PAUSE");
				break;
			// With a positive pending count and a known task, it shows a pending notification
			// (code 5) and then dispatches. With a positive count but no task, the break leaves
			// the switch without dispatching. With a count of zero or less, it dispatches without
			// a notification.
			case MESSAGE_DOWNLOAD_PENDING:
				StringBuilder pend_sb = new StringBuilder();
				MsgObject pend_msg_obj = (MsgObject) msg.obj;
				int count = getFileDownloadManager().getPendingTaskCount(pend_msg_obj.id);
				if (count > 0) {
					final DownloadTask pend_task = getFileDownloadManager().findTaksByUUID(pend_msg_obj.id);
					if (pend_task != null) {
						pend_sb.append(notificationPendingTitle).append(pend_task.getTaskName());
						if (!pend_task.isTripObject()) {
							pend_sb.append("口袋书");
						}
						CYJNotificationManager.getInstance().createDownloadNotification(pend_task.getDownloadID(), pend_sb.toString(), notificationTitle,
								pend_sb.toString(), pend_task.getDownloadType(), 5);
						
					} else {
						break;
					}
				}
				dispatchononDownloadPendingEvent(pend_msg_obj.id);
				Log.d("Handler", "MESSAGE_DOWNLOAD_PENDING");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Carries the long task id in msg.obj, because Message's arg fields are only int.
	 */
	class MsgObject {
		public long id;

		public MsgObject(long id) {
			this.id = id;
		}
	}

	/**
	 * Private so that only getInstance creates the agent; it wires the callbacks but does not
	 * bind.
	 */
	private CYJDownloadAgent() {
		// Each callback builds a fresh Message with its what code; onDownloadTransferred maps to
		// MESSAGE_DOWNLOAD_COMPLETE, and onDownloadStart maps to 0.
		fdListener = new IFileDownloadListener() {

			@Override
			public void onDownloadFailed(long id) {
				Message msg = new Message();
				msg.what = MESSAGE_DOWNLOAD_FAILED;
				msg.obj = new MsgObject(id);
				handler.sendMessage(msg);
			}

			@Override
			public void onDownloadPaused(long id) {
				Message msg = new Message();
				msg.what = MESSAGE_DOWNLOAD_PAUSE;
				msg.obj = new MsgObject(id);
				handler.sendMessage(msg);
			}

            @Override
            public void onDownloadPending(long id) {
                Message msg = new Message();
                msg.what = MESSAGE_DOWNLOAD_PENDING;
                msg.obj = new MsgObject(id);
                handler.sendMessage(msg);
            }

			@Override
			public void onDownloadProcessing(long id, int progress) {
				Message msg = new Message();
				msg.what = MESSAGE_DOWNLOAD_PROCESSING;
				msg.obj = new MsgObject(id);
				msg.arg1 = progress;
				handler.sendMessage(msg);
			}

			@Override
			public void onDownloadStart(long id) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = new MsgObject(id);
				handler.sendMessage(msg);
			}

			@Override
			public void onDownloadTransferred(long id) {
				Message msg = new Message();
				msg.what = MESSAGE_DOWNLOAD_COMPLETE;
				msg.obj = new MsgObject(id);
				handler.sendMessage(msg);
			}
		};

		serviceConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Log.d("serviceConn", "onServiceDisconnected");
				if (getFileDownloadManager() != null) {
					getFileDownloadManager().removeListener(fdListener);
				}
				isconnected = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				Log.d("serviceConn", "onServiceConnected");
				try {
					internalCore = ((BradaLorInternalAssistService.MyInternalBinder) binder).getInternalCore();
					internalCore.getApiAutoGetQueue().addListener(fdListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isconnected = true;
				checkOfflineDownloadUpdate();
			}
		};

		isconnected = false;

		String sputnikExtStorage = Environment.getExternalStorageState(); // 获得SDCard是否存在的信息
		isSDCardAvailable = sputnikExtStorage.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Joins each destination task's toString with commas inside braces; for tasks A and B it sends
	 * "{A,B}". With no tasks it returns before making any request.
	 */
	private void checkOfflineDownloadUpdate() {
		List<DownloadTask> taskList = getFileDownloadManager().getDestinationDownloadTaskList();
		StringBuilder buider = new StringBuilder();
		for (DownloadTask task : taskList) {
			if (buider.toString().length() != 0) {
				buider.append(",").append(task.toString());
			} else {
				buider.append(task.toString());
			}
		}
		if (buider.toString().length() == 0) {
			return;
		}
		String jsonstr = "{" + buider.toString() + "}";
		BradaLorClient.getDestinationContrastList(jsonstr, new ResponseCallback<DestinationComparisonObject>() {
			@Override
			public void onFailure(int statusCode, Throwable throwable) {
				super.onFailure(statusCode, throwable);
			}

			@Override
			public void onSuccess(JSONArray response, List<DestinationComparisonObject> list) {
				super.onSuccess(response, list);
				if (list == null || list.size() == 0) {
					return;
				}
				for (DestinationComparisonObject datum : list) {
					DownloadTask task = getFileDownloadManager().findTaksByUUID(datum.getId());
					if (task != null) {
						Destination destination = task.getDestinationObject();
						if (destination != null
								&& (datum.isExpired() || (datum.getArticlescount() - destination.getArticlesCount() > 10) || (datum.getPlanscount()
										- destination.getPlansCount() > 1) || (datum.getPoicount() - destination.getPoiCount() > 1))) {
							// Copies the server counts into the task and sets state 2, which
							// operateDownloadTask later resumes by moving it to 0. It mirrors the
							// counts into the Destination, re-serialises it as the task's download
							// info and persists the task.
							task.setArticleCount(datum.getArticlescount());
							task.setPlanCount(datum.getPlanscount());
							task.setDestinationCount(datum.getPoicount());
							task.setState(2);
							destination.setArticlesCount(task.getArticleCount());
							destination.setPlansCount(task.getPlanCount());
							destination.setPoiCount(task.getDestinationCount());
							task.setDownload_info(GsonHelper.getGsonInstance().toJson(destination));
							getFileDownloadManager().updateDownloadTask(task);
						}
					}
				}
			}
		});
	}

	private boolean connected() {
		return isconnected;
	}

	/**
	 * Lazily creates the single instance; the thread of the first call also decides which Looper
	 * the handler uses.
	 */
	public static CYJDownloadAgent getInstance() {
		if (instance == null) {
			instance = new CYJDownloadAgent();
		}
		return instance;
	}

	/**
	 * Deletes each image file at path plus its image key on a worker thread. A null list or path
	 * makes it return at once, and a failure on one file is printed without stopping the loop.
	 */
	class DeleteRunnable implements Runnable {

		private List<ImageTask> imageTasks;
		private String path;

		public DeleteRunnable(String path, List<ImageTask> imageTasks) {
			this.path = path;
			this.imageTasks = imageTasks;
		};

		@Override
		public void run() {
			if (imageTasks == null || path == null) {
				return;
			}
			for (ImageTask id : imageTasks) {
				// Plain string concatenation, so path must already end with a separator;
				// deleteDownloadTask appends "/".
				File file = new File(path + id.getImageKey());
				try {
					if (file.exists()) {
						file.delete();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.d("Task", "files delete success");
		}
	};

	/**
	 * 向数据库添加下载目的地任务
	 */
	private void addDownLoadTask(Destination dest) {
		// Returns without change if not connected or if a task with this id already exists, so
		// repeated calls add one task at most.
		if (!checkServiceConnectedState()) {
			return;
		}
		DownloadTask dbtask = getFileDownloadManager().findTaksByUUID(dest.getId());
		if (dbtask != null) {
			return;
		}
		String json_str = GsonHelper.getGsonInstance().toJson(dest);
		DownloadTask task = new DownloadTask(dest.getId(), json_str, "destination");
		task.setArticleCount(dest.getArticlesCount());
		task.setPlanCount(dest.getPlansCount());
		task.setDestinationCount(dest.getPoiCount());
		task.setTaskName(dest.getNameZhCn());
		getFileDownloadManager().addDownloadTask(task);
		// Records the cover image's generated file name under the task id, so deleteDownloadTask
		// can find and remove the cached file later.
		RequestUrlCacheDB.getInstance().insertImageTask(
				new ImageTask(dest.getId(), FileGenerator.getDefaultFileNameGenerator().generate(dest.getImageUrl() + "-600x360")));
	}

	/**
	 * 向数据库添加下载游记任务
	 */
	private void addDownLoadTask(Trip trip) {
		if (!checkServiceConnectedState()) {
			return;
		}
		DownloadTask dbtask = getFileDownloadManager().findTaksByUUID(trip.getRemoteId());
		if (dbtask != null) {
			return;
		}
		String json_str = GsonHelper.getGsonInstance().toJson(trip);
		// Trip tasks carry only a name and JSON, with no counts, so the update check never
		// refreshes them.
		DownloadTask task = new DownloadTask(trip.getRemoteId(), json_str, "trip");
		task.setTaskName(trip.getName());
		getFileDownloadManager().addDownloadTask(task);
		RequestUrlCacheDB.getInstance().insertImageTask(
				new ImageTask(trip.getRemoteId(), FileGenerator.getDefaultFileNameGenerator().generate(trip.getFrontCoverPhotoUrl() + "-600x400")));
		// Registers a second image, the current user's avatar; getCurrentUser must return non-null
		// here.
		RequestUrlCacheDB.getInstance().insertImageTask(
				new ImageTask(trip.getRemoteId(), FileGenerator.getDefaultFileNameGenerator().generate(trip.getCurrentUser().getImage())));
	}

	/**
	 * 统计离线下载事件
	 */
	private void statisticsDownload(String key) {
		if (mContext != null) {
			MobclickAgent.onEvent(mContext, key);
		}
	}

	/**
	 * 添加离线下载事件监听器
	 */
	public void addListener(IDownLoadEventListener l) {
		// Linear scan comparing referents, because two WeakReferences to the same object are not
		// equal; an object already registered is ignored.
		for (WeakReference<IDownLoadEventListener> wl : listeners) {
			if (wl.get() == l) {
				return;
			}
		}
		listeners.add(new WeakReference<IDownLoadEventListener>(l));
	}

	/**
	 * 判断离线服务是否成功连接
	 */
	public boolean checkServiceConnectedState() {
		// Besides reporting the state, it starts binding when disconnected; callers abort on false
		// and must retry once onServiceConnected has run.
		boolean ret = true;
		if (connected() == false || internalCore == null) {
			ret = false;
			startService();
		}
		return ret;
	}

	/**
	 * 删除离线下载任务
	 * 
	 * @param id
	 *            任务ID
	 */
	public void deleteDownloadTask(long id) {
		if (!checkServiceConnectedState()) {
			return;
		}
		// The queue entry, notification and listeners are handled before the cache rows. Image
		// tasks are read before deleteImageTask removes them, because the file list would be empty
		// afterwards.
		getFileDownloadManager().deleteDownloadTask(id);
		CYJNotificationManager.getInstance().cancelNotification((int) id);
		dispatchonDownloadDeletedEvent(id);
		RequestUrlCacheDB.getInstance().deleteDestination(id);
		List<ImageTask> imageTasks = RequestUrlCacheDB.getInstance().getImageTaskListByID(id);
		RequestUrlCacheDB.getInstance().deleteImageTask(id);
		StringBuilder path = new StringBuilder();
		path.append(getPictureRootPath()).append("/");
		new Thread(new DeleteRunnable(path.toString(), imageTasks), "deletefile").start();
	}

	/**
	 * Each dispatch method prunes cleared references, then iterates over a copy so a callback may
	 * add listeners without a ConcurrentModificationException.
	 */
	public void dispatchonDownloadDeletedEvent(long success) {
		removeUnavailableListener();
		for (WeakReference<IDownLoadEventListener> weakl : new HashSet<WeakReference<IDownLoadEventListener>>(listeners)) {
			IDownLoadEventListener l = weakl.get();
			if (l != null) {
				l.onDownloadDeleted(success);
			}
		}
	}

	public void dispatchonDownloadProcessingEvent(long id, int progress) {
		removeUnavailableListener();
		for (WeakReference<IDownLoadEventListener> weakl : new HashSet<WeakReference<IDownLoadEventListener>>(listeners)) {
			IDownLoadEventListener l = weakl.get();
			if (l != null) {
				l.onDownloadProcessing(id, progress);
			}
		}
	}

	public void dispatchonDownloadSuccessEvent(long id) {
		removeUnavailableListener();
		for (WeakReference<IDownLoadEventListener> weakl : new HashSet<WeakReference<IDownLoadEventListener>>(listeners)) {
			IDownLoadEventListener l = weakl.get();
			if (l != null) {
				l.onDownloadSuccess(id);
			}
		}
	}

	public void dispatchononDownloadFailedEvent(long success) {
		removeUnavailableListener();
		for (WeakReference<IDownLoadEventListener> weakl : new HashSet<WeakReference<IDownLoadEventListener>>(listeners)) {
			IDownLoadEventListener l = weakl.get();
			if (l != null) {
				l.onDownloadFailed(success);
			}
		}
	}

	public void dispatchononDownloadPauseEvent(long id) {
		removeUnavailableListener();
		for (WeakReference<IDownLoadEventListener> weakl : new HashSet<WeakReference<IDownLoadEventListener>>(listeners)) {
			IDownLoadEventListener l = weakl.get();
			if (l != null) {
				l.onDownloadPaused(id);
			}
		}
	}

    public void dispatchononDownloadPendingEvent(long id){
        removeUnavailableListener();
        for (WeakReference<IDownLoadEventListener> weakl : new HashSet<WeakReference<IDownLoadEventListener>>(listeners)) {
            IDownLoadEventListener l = weakl.get();
            if (l != null) {
                l.onDownloadPending(id);
            }
        }
    }

	public void dispatchononDownloadStartEvent(long id) {
		removeUnavailableListener();
		for (WeakReference<IDownLoadEventListener> weakl : new HashSet<WeakReference<IDownLoadEventListener>>(listeners)) {
			IDownLoadEventListener l = weakl.get();
			if (l != null) {
				l.onDownloadStart(id);
			}
		}
	}

	public InternalCore getBinderInternalCore() {
		return internalCore;
	}

	public long getDeleteID() {
		return deleteID;
	}

	public Destination getDestination() {
		return destination;
	}

	/**
	 * Throws NullPointerException while internalCore is null, so it must be called only after a
	 * successful checkServiceConnectedState or from a connected callback.
	 */
	public ApiAutoGetQueue getFileDownloadManager() {
		return internalCore.getApiAutoGetQueue();
	}

	/**
	 * 获取图片缓存根目录
	 */
	public String getPictureRootPath() {
		// Returns an empty string when storage was not mounted at construction; otherwise external
		// storage plus a fixed cache subdirectory.
		String path = "";
		if (isSDCardAvailable()) {
			StringBuilder sbuilder = new StringBuilder();
			sbuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/Android/data/com.bradalor.android/cache");
			path = sbuilder.toString();
		}
		return path;
	}

	/**
	 * 获取下载任务状态
	 * 
	 * @param id
	 *            任务的id
	 */
	public int getTaskState(long id) {
		// A result of -1 means not connected (and binding has been started); otherwise the queue's
		// stored state is returned.
		int ret_val = -1;
		if (!checkServiceConnectedState()) {
			return ret_val;
		}
		ret_val = getFileDownloadManager().queryDownloadTaskState(id);
		return ret_val;
	}

	/**
	 * 初始化离线下载服务
	 * 
	 * @param context
	 *            应用的上下文环境
	 */
	public void initDownload(Context context) {
		// Only stores the context; binding happens later through startService or
		// checkServiceConnectedState.
		mContext = context;
	}

	public boolean isSDCardAvailable() {
		return isSDCardAvailable;
	}

	/**
	 * 操作目的地任务下载
	 * 
	 * @param dest
	 *            目的地实体
	 * @param type
	 *            操作类型
	 */
	public void operateDownloadTask(Destination dest, int type) {
		// Acts as a toggle keyed on stored state: no task (-1) adds one, 0 or 1 pauses it, 2 or 3
		// moves it back to 0, and any other state is ignored.
		if (!checkServiceConnectedState()) {
			return;
		}
		DownloadTask dbtask = getFileDownloadManager().findTaksByUUID(dest.getId());
		int state = -1;
		if (dbtask == null) {
			state = -1;
		} else {
			state = dbtask.getState();
		}
		switch (state) {
		case 1:
			getFileDownloadManager().pauseDownloadTask(dbtask);
			break;
		case -1:
			addDownLoadTask(dest);
			break;
		case 0:
			getFileDownloadManager().pauseDownloadTask(dbtask);
			break;
		case 3:
			getFileDownloadManager().updateDownLoadTaskByState(dbtask, 0);
			break;
		case 2:
			getFileDownloadManager().updateDownLoadTaskByState(dbtask, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 操作游记任务的下载
	 * 
	 * @param trip
	 *            游记实体
	 * @param type
	 *            操作类型
	 */
	public void operateDownloadTask(Trip trip, int type) {
		if (!checkServiceConnectedState()) {
			return;
		}
		// Same state mapping as the destination variant, keyed by the trip's remote id.
		DownloadTask dbtask = getFileDownloadManager().findTaksByUUID(trip.getRemoteId());
		int state = -1;
		if (dbtask == null) {
			state = -1;
		} else {
			state = dbtask.getState();
		}
		switch (state) {
		case 1:
			getFileDownloadManager().pauseDownloadTask(dbtask);
			break;
		case -1:
			addDownLoadTask(trip);
			break;
		case 0:
			getFileDownloadManager().pauseDownloadTask(dbtask);
			break;
		case 3:
			getFileDownloadManager().updateDownLoadTaskByState(dbtask, 0);
			break;
		case 2:
			getFileDownloadManager().updateDownLoadTaskByState(dbtask, 0);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 暂停下载任务
	 * @param id Task ID
	 */
	public void pauseDownloadTask(long id){
		if (!checkServiceConnectedState()) {
			return;
		}
		// Pauses by id, unlike operateDownloadTask, which pauses by the task object.
		getFileDownloadManager().pauseDownloadTask(id);
	}

	public void releasebindService() {
		// Unbinds only when a bind is outstanding, but always clears the context, so initDownload
		// must run again before startService can bind.
		if (mContext != null && isBound) {
			mContext.unbindService(serviceConn);
			isBound = false;
		}
		mContext = null;
	}

	public void removeUnavailableListener() {
		// Uses Iterator.remove, the only way to drop entries from a HashSet during iteration
		// without a ConcurrentModificationException.
		for (Iterator<WeakReference<IDownLoadEventListener>> it = listeners.iterator(); it.hasNext();) {
			WeakReference<IDownLoadEventListener> weakl = it.next();
			IDownLoadEventListener l = weakl.get();
			if (l == null) {
				it.remove();
			}
		}
	}

	public void setDeleteID(long deleteID) {
		this.deleteID = deleteID;
	}

	public void setDestination(Destination destination) {
		this.destination = destination;
	}

	/**
	 * 启动离线下载服务，引起绑定事件
	 */
	public void startService() {
		// Clears the flag first so operations keep waiting for onServiceConnected; each call while
		// mContext is set issues a new bindService.
		isconnected = false;
		if (mContext != null) {
			Intent intent = new Intent(mContext, BradaLorInternalAssistService.class);
			mContext.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
			isBound = true;
		}
	}
}
