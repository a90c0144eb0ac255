package com.bradalor.android.offline.download.core;

/**
 * Task events from ApiAutoGetQueue, by task id. They may come from any thread.
 */
public interface IFileDownloadListener {

	public void onDownloadStart(long id);

	/**
	 * @param progress 1 to 100
	 */
	public void onDownloadProcessing(long id, int progress);

	public void onDownloadPending(long id);

	public void onDownloadPaused(long id);

	public void onDownloadFailed(long id);

	public void onDownloadTransferred(long id);
}
