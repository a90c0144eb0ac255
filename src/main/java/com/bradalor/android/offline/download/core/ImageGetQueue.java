package com.bradalor.android.offline.download.core;

import android.util.Log;

import com.bradalor.android.offline.download.client.ImageDownloadClient;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.DownloadPart;
import com.bradalor.android.offline.model.DownloadTask;
import com.bradalor.android.offline.model.ImageTask;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.apache.http.Header;

/**
 * The images of one DownloadPart. Each image is registered in the image table under the owner (so
 * deleting the download removes it and clearing the cache keeps it), then fetched through
 * ImageDownloadClient into a temporary file renamed to its cache name on success. Files already
 * on disk are not fetched again.
 * <p>
 * A destination's images start as they are added, and their failures are ignored. A trip's images
 * (added with waitForStart) wait for startAll; this queue then reports the trip's progress and,
 * when the last one ends, its end to the task listener: transferred, or an error if any image
 * failed (a restart fetches only the missing ones).
 * <p>
 * Download callbacks run on the image client's threads. Listener calls are made outside this
 * object's lock.
 */
public class ImageGetQueue {

	private static final String TAG = "ImageGetQueue";

	public static final int TYPE_DESTINATION = 1;

	public static final int TYPE_TRIP = 2;

	private DownloadPart part;

	private ITaskDownloadListener listener;

	private long ownerID;

	private int downloadType = TYPE_DESTINATION;

	/**
	 * Image names already in the image table for the owner.
	 */
	private HashSet<String> registered = new HashSet<String>();

	/**
	 * Trip images held until startAll.
	 */
	private ArrayList<ImageRequest> waiting = new ArrayList<ImageRequest>();

	/**
	 * Started images by file name.
	 */
	private HashMap<String, ImageRequest> downloading = new HashMap<String, ImageRequest>();

	private boolean started = false;

	private int total;

	private int finished;

	private int failed;

	/**
	 * Raised by clearAllDownloading, so callbacks of cleared requests are ignored.
	 */
	private int generation;

	class ImageRequest {
		String name;
		String url;
		File file;
		File tmpFile;
		int generation;
		RequestHandle handle;
	}

	public ImageGetQueue(DownloadPart part) {
		this.part = part;
	}

	public void setTaskDownloadListener(ITaskDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Images waiting or in flight.
	 */
	public synchronized int getDownloadingSize() {
		return waiting.size() + downloading.size();
	}

	/**
	 * Called by DownloadPart.init on the part's own thread, before its request chain.
	 */
	public void setOwnerID(long ownerID) {
		synchronized (this) {
			this.ownerID = ownerID;
			registered.clear();
			for (ImageTask imageTask : RequestUrlCacheDB.getInstance().getImageTaskListByID(ownerID)) {
				registered.add(imageTask.getImageKey());
			}
		}
	}

	/**
	 * 2 for a trip, otherwise a destination.
	 */
	public synchronized void setDownloadType(int downloadType) {
		this.downloadType = downloadType;
	}

	public void addImageTask(long owner, String path, String name, String url) {
		addImageTask(owner, path, name, url, false);
	}

	/**
	 * @param waitForStart
	 *            true holds the image until startAll (trips); false starts it now.
	 */
	public void addImageTask(long owner, String path, String name, String url, boolean waitForStart) {
		ImageRequest request;
		synchronized (this) {
			if (!registered.contains(name)) {
				registered.add(name);
				RequestUrlCacheDB.getInstance().insertImageTask(new ImageTask(owner, name));
			}
			File file = new File(path);
			if (file.isFile() && file.length() > 0) {
				return;
			}
			if (downloading.containsKey(name)) {
				return;
			}
			for (ImageRequest r : waiting) {
				if (r.name.equals(name)) {
					return;
				}
			}
			request = new ImageRequest();
			request.name = name;
			request.url = url;
			request.file = file;
			request.tmpFile = new File(path + "." + owner + ".tmp");
			request.generation = generation;
			if (waitForStart && !started) {
				waiting.add(request);
				return;
			}
			downloading.put(name, request);
			if (started) {
				total++;
			}
		}
		start(request);
	}

	/**
	 * Starts every held image. A trip's end is reported when the last of them ends.
	 */
	public void startAll() {
		ArrayList<ImageRequest> toStart;
		synchronized (this) {
			started = true;
			toStart = new ArrayList<ImageRequest>(waiting);
			waiting.clear();
			for (ImageRequest r : toStart) {
				downloading.put(r.name, r);
			}
			total = downloading.size();
			finished = 0;
			failed = 0;
		}
		for (ImageRequest r : toStart) {
			start(r);
		}
	}

	/**
	 * Drops every waiting image and cancels those in flight; nothing more is reported for them.
	 * Files already fetched stay.
	 */
	public void clearAllDownloading() {
		final ArrayList<ImageRequest> cancelled;
		synchronized (this) {
			generation++;
			cancelled = new ArrayList<ImageRequest>(downloading.values());
			downloading.clear();
			waiting.clear();
			started = false;
			total = 0;
			finished = 0;
			failed = 0;
		}
		if (cancelled.isEmpty()) {
			return;
		}
		// Aborting a request may touch the network, so it is kept off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (ImageRequest r : cancelled) {
					try {
						if (r.handle != null) {
							r.handle.cancel(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					r.tmpFile.delete();
				}
			}
		}, "cancelimages").start();
	}

	private void start(final ImageRequest request) {
		request.file.getParentFile().mkdirs();
		FileAsyncHttpResponseHandler handler = new FileAsyncHttpResponseHandler(request.tmpFile) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				boolean ok = false;
				if (isCurrent(request) && file != null && file.length() > 0) {
					ok = file.renameTo(request.file);
				}
				if (!ok && file != null) {
					file.delete();
				}
				onImageEnd(request, ok);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				if (file != null) {
					file.delete();
				}
				Log.d(TAG, "failed " + request.url + " " + statusCode);
				onImageEnd(request, false);
			}
		};
		try {
			RequestHandle handle = ImageDownloadClient.downloadPhoto(request.url, handler);
			synchronized (this) {
				request.handle = handle;
			}
		} catch (Exception e) {
			// A URL the client cannot parse
			Log.d(TAG, "cannot fetch " + request.url);
			onImageEnd(request, false);
		}
	}

	private synchronized boolean isCurrent(ImageRequest request) {
		return request.generation == generation && downloading.get(request.name) == request;
	}

	private void onImageEnd(ImageRequest request, boolean success) {
		boolean report = false;
		boolean drained = false;
		boolean anyFailed = false;
		int progress = 0;
		synchronized (this) {
			if (!isCurrent(request)) {
				return;
			}
			downloading.remove(request.name);
			finished++;
			if (!success) {
				failed++;
			}
			if (downloadType == TYPE_TRIP && started) {
				report = true;
				if (downloading.isEmpty() && waiting.isEmpty()) {
					drained = true;
					anyFailed = failed > 0;
					started = false;
				} else {
					progress = total > 0 ? finished * 100 / total : 0;
					if (progress >= 100) {
						progress = 98;
					}
					if (progress == 0) {
						progress = 1;
					}
				}
			}
		}
		// A finished destination's last image ends its part's thread.
		part.quitWhenDone();
		if (!report || listener == null) {
			return;
		}
		DownloadTask task = part.getDownloadTask();
		// As DownloadPart: only a running task reports.
		if (task.getState() != 1) {
			return;
		}
		long id = part.getPartID();
		if (!drained) {
			listener.onTransProgress(id, progress, task);
		} else if (anyFailed) {
			listener.onTransError(id, task);
		} else {
			listener.onTransProgress(id, 100, task);
			listener.onTransferred(id, task);
		}
	}
}
