package com.bradalor.android.offline.download.core;

import com.bradalor.android.offline.model.DownloadTask;

/**
 * Events of one running DownloadPart (and of its ImageGetQueue for a trip). The task is the part's
 * own DownloadTask.
 */
public interface ITaskDownloadListener {

	public void onTransProgress(long id, int progress, DownloadTask task);

	public void onTransError(long id, DownloadTask task);

	public void onTransferred(long id, DownloadTask task);
}
