package com.bradalor.android.offline.download.core;

import android.util.Log;

import com.bradalor.android.model.Destination;
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.DownloadPart;
import com.bradalor.android.offline.model.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * The download queue. Tasks are kept in the download table and in memory (newest first, as the
 * table lists them); pending ones run one at a time, oldest first, each through a DownloadPart.
 * <p>
 * States: -1 none, 0 pending, 1 running, 2 paused or stale, 3 failed, 4 done.
 * <p>
 * Each run gets its own copy of the task, so a paused run stops (its copy leaves state 1) even if
 * the task is restarted before the run notices; events of any run but the current one are
 * ignored. Tasks left pending or running by a previous process are queued again and resume once
 * a listener is registered.
 * <p>
 * All methods lock this object. Listeners are called with it held, so they must not block (the
 * agent's only posts a message).
 */
public class ApiAutoGetQueue implements ITaskDownloadListener {

	private static final String TAG = "ApiAutoGetQueue";

	private RequestUrlCacheDB db;

	/**
	 * Every task, newest first.
	 */
	private ArrayList<DownloadTask> tasks;

	/**
	 * Ids of pending tasks, in start order.
	 */
	private LinkedList<Long> pendingIDs = new LinkedList<Long>();

	private DownloadPart currentPart;

	/**
	 * The last part of each task; a destination's images go on after its part is transferred, so
	 * pause, restart and delete stop them through it.
	 */
	private HashMap<Long, DownloadPart> parts = new HashMap<Long, DownloadPart>();

	private HashSet<IFileDownloadListener> listeners = new HashSet<IFileDownloadListener>();

	public ApiAutoGetQueue(RequestUrlCacheDB db) {
		this.db = db;
		tasks = db.queryAllDownloadObject();
		// Oldest first into the pending queue
		for (int i = tasks.size() - 1; i >= 0; i--) {
			DownloadTask task = tasks.get(i);
			if (task.getState() == 0 || task.getState() == 1) {
				task.setState(0);
				db.updateDownloadObject(task);
				pendingIDs.add(task.getDownloadID());
			}
		}
	}

	// Listeners

	public synchronized void addListener(IFileDownloadListener l) {
		if (l == null) {
			return;
		}
		listeners.add(l);
		// Resumes the tasks queued at creation now that someone hears about it
		schedule();
	}

	public synchronized void removeListener(IFileDownloadListener l) {
		listeners.remove(l);
	}

	// Queries

	public synchronized DownloadTask findTaksByUUID(long id) {
		for (DownloadTask task : tasks) {
			if (task.getDownloadID() == id) {
				return task;
			}
		}
		return null;
	}

	/**
	 * -1 when there is no such task.
	 */
	public synchronized int queryDownloadTaskState(long id) {
		DownloadTask task = findTaksByUUID(id);
		return task == null ? -1 : task.getState();
	}

	/**
	 * How many tasks will run before this one: the running one plus the pending ones ahead of it.
	 * 0 when it runs now or is not pending.
	 */
	public synchronized int getPendingTaskCount(long id) {
		int index = pendingIDs.indexOf(id);
		if (index < 0) {
			return 0;
		}
		return index + (currentPart != null ? 1 : 0);
	}

	public synchronized ArrayList<DownloadTask> getDestinationDownloadTaskList() {
		ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
		for (DownloadTask task : tasks) {
			if (!task.isTripObject()) {
				list.add(task);
			}
		}
		return list;
	}

	/**
	 * The destinations of all destination tasks, whatever their state, newest first.
	 */
	public synchronized ArrayList<Destination> getDestinationDownloadList() {
		ArrayList<Destination> list = new ArrayList<Destination>();
		for (DownloadTask task : tasks) {
			Destination destination = task.getDestinationObject();
			if (destination != null) {
				list.add(destination);
			}
		}
		return list;
	}

	/**
	 * The trips of all trip tasks, whatever their state, newest first.
	 */
	public synchronized ArrayList<Trip> geTripDownloadList() {
		ArrayList<Trip> list = new ArrayList<Trip>();
		for (DownloadTask task : tasks) {
			Trip trip = task.getTripObject();
			if (trip != null) {
				list.add(trip);
			}
		}
		return list;
	}

	// Changes

	/**
	 * Adds and queues a new task; a task with the same id is left as it is.
	 */
	public synchronized void addDownloadTask(DownloadTask task) {
		if (task == null || findTaksByUUID(task.getDownloadID()) != null) {
			return;
		}
		task.setState(0);
		db.insertDownloadObject(task);
		tasks.add(0, task);
		enqueue(task);
	}

	/**
	 * Saves the task's fields, then follows its state: a running task set to another state stops
	 * (2 is reported as paused), a task set to 0 is queued.
	 */
	public synchronized void updateDownloadTask(DownloadTask task) {
		if (task == null) {
			return;
		}
		DownloadTask current = findTaksByUUID(task.getDownloadID());
		if (current == null) {
			return;
		}
		if (current != task) {
			tasks.set(tasks.indexOf(current), task);
		}
		db.updateDownloadObject(task);
		long id = task.getDownloadID();
		if (isRunning(id) && task.getState() != 1) {
			stopPart(id);
			if (task.getState() == 2) {
				notifyPaused(id);
			} else if (task.getState() == 0) {
				enqueue(task);
			}
			schedule();
		} else if (task.getState() == 0 && !pendingIDs.contains(id) && !isRunning(id)) {
			enqueue(task);
		} else if (task.getState() != 0 && pendingIDs.contains(id)) {
			pendingIDs.remove(id);
		}
	}

	/**
	 * 0 queues the task (a restart), 2 pauses it; other states are stored as they are.
	 */
	public synchronized void updateDownLoadTaskByState(DownloadTask task, int state) {
		if (task == null) {
			return;
		}
		DownloadTask current = findTaksByUUID(task.getDownloadID());
		if (current == null) {
			return;
		}
		if (state == 0) {
			if (current.getState() == 0 || current.getState() == 1) {
				return;
			}
			current.setState(0);
			db.updateDownloadObject(current);
			enqueue(current);
		} else if (state == 2) {
			pauseDownloadTask(current);
		} else {
			current.setState(state);
			updateDownloadTask(current);
		}
	}

	/**
	 * Stops a running or pending task (state 2) and starts the next one.
	 */
	public synchronized void pauseDownloadTask(DownloadTask task) {
		if (task != null) {
			pauseDownloadTask(task.getDownloadID());
		}
	}

	public synchronized void pauseDownloadTask(long id) {
		DownloadTask task = findTaksByUUID(id);
		if (task == null || (task.getState() != 0 && task.getState() != 1)) {
			return;
		}
		pendingIDs.remove(id);
		boolean wasRunning = isRunning(id);
		stopPart(id);
		task.setState(2);
		db.updateDownloadObject(task);
		notifyPaused(id);
		if (wasRunning) {
			schedule();
		}
	}

	/**
	 * Stops and forgets the task and its row in the download table. Its cached responses, image rows
	 * and files are the caller's (CYJDownloadAgent.deleteDownloadTask).
	 */
	public synchronized void deleteDownloadTask(long id) {
		DownloadTask task = findTaksByUUID(id);
		pendingIDs.remove(id);
		boolean wasRunning = isRunning(id);
		stopPart(id);
		parts.remove(id);
		if (task != null) {
			task.setState(-1);
			tasks.remove(task);
		}
		db.deleteDownloadObject(id);
		if (wasRunning) {
			schedule();
		}
	}

	public synchronized void deleteDownloadTask(DownloadTask task) {
		if (task != null) {
			deleteDownloadTask(task.getDownloadID());
		}
	}

	// Part events (the part's thread, or the image client's for a trip's images)

	@Override
	public synchronized void onTransProgress(long id, int progress, DownloadTask task) {
		if (!isCurrent(task)) {
			return;
		}
		for (IFileDownloadListener l : new ArrayList<IFileDownloadListener>(listeners)) {
			l.onDownloadProcessing(id, progress);
		}
	}

	@Override
	public synchronized void onTransError(long id, DownloadTask task) {
		if (!isCurrent(task)) {
			return;
		}
		stopPart(id);
		DownloadTask current = findTaksByUUID(id);
		if (current != null) {
			current.setState(3);
			db.updateDownloadObject(current);
		}
		Log.d(TAG, "failed " + id);
		for (IFileDownloadListener l : new ArrayList<IFileDownloadListener>(listeners)) {
			l.onDownloadFailed(id);
		}
		schedule();
	}

	@Override
	public synchronized void onTransferred(long id, DownloadTask task) {
		if (!isCurrent(task)) {
			return;
		}
		// A destination's last images may still be downloading; they go on in the part's queue.
		currentPart.setState(4);
		currentPart = null;
		DownloadTask current = findTaksByUUID(id);
		if (current != null) {
			current.setState(4);
			current.setForceExpired(false);
			current.setUpdate_time(System.currentTimeMillis() / 1000);
			db.updateDownloadObject(current);
		}
		Log.d(TAG, "transferred " + id);
		for (IFileDownloadListener l : new ArrayList<IFileDownloadListener>(listeners)) {
			l.onDownloadTransferred(id);
		}
		schedule();
	}

	// Internals

	private boolean isRunning(long id) {
		return currentPart != null && currentPart.getPartID() == id;
	}

	private boolean isCurrent(DownloadTask task) {
		return currentPart != null && currentPart.getDownloadTask() == task && task.getState() == 1;
	}

	/**
	 * Puts a task in line and reports it pending; it starts at once when nothing runs.
	 */
	private void enqueue(DownloadTask task) {
		long id = task.getDownloadID();
		if (!pendingIDs.contains(id)) {
			pendingIDs.add(id);
		}
		for (IFileDownloadListener l : new ArrayList<IFileDownloadListener>(listeners)) {
			l.onDownloadPending(id);
		}
		schedule();
	}

	/**
	 * Starts the oldest pending task when nothing runs and someone listens.
	 */
	private void schedule() {
		if (currentPart != null || listeners.isEmpty()) {
			return;
		}
		while (!pendingIDs.isEmpty()) {
			long id = pendingIDs.removeFirst();
			DownloadTask task = findTaksByUUID(id);
			if (task == null || task.getState() != 0) {
				continue;
			}
			startPart(task);
			return;
		}
	}

	private void startPart(DownloadTask task) {
		long id = task.getDownloadID();
		task.setState(1);
		db.updateDownloadObject(task);

		// Images left from an earlier run of this task
		DownloadPart old = parts.get(id);
		if (old != null) {
			old.setState(2);
			old.getImageGetQueue().clearAllDownloading();
		}

		DownloadPart part = new DownloadPart(copyOf(task));
		part.setConnectListener(this);
		part.getImageGetQueue().setTaskDownloadListener(this);
		parts.put(id, part);
		currentPart = part;

		Log.d(TAG, "start " + id);
		for (IFileDownloadListener l : new ArrayList<IFileDownloadListener>(listeners)) {
			l.onDownloadStart(id);
		}
		part.startTask();
	}

	/**
	 * Ends the task's run, if any, and cancels its images.
	 */
	private void stopPart(long id) {
		if (isRunning(id)) {
			currentPart = null;
		}
		DownloadPart part = parts.get(id);
		if (part != null) {
			part.setState(2);
			part.getImageGetQueue().clearAllDownloading();
		}
	}

	private void notifyPaused(long id) {
		for (IFileDownloadListener l : new ArrayList<IFileDownloadListener>(listeners)) {
			l.onDownloadPaused(id);
		}
	}

	private static DownloadTask copyOf(DownloadTask task) {
		DownloadTask copy = new DownloadTask();
		copy.setDownloadID(task.getDownloadID());
		copy.setTaskName(task.getTaskName());
		copy.setDownload_info(task.getDownload_info());
		copy.setDownloadType(task.getDownloadType());
		copy.setArticleCount(task.getArticleCount());
		copy.setPlanCount(task.getPlanCount());
		copy.setDestinationCount(task.getDestinationCount());
		copy.setForceExpired(task.isForceExpired());
		copy.setState(task.getState());
		copy.setUpdate_time(task.getUpdate_time());
		return copy;
	}
}
