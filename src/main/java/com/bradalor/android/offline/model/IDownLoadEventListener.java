package com.bradalor.android.offline.model;

/**
 * Download events dispatched by CYJDownloadAgent on the main thread, by task id.
 */
public interface IDownLoadEventListener {

	public void onDownloadDeleted(long id);

	public void onDownloadFailed(long id);

	public void onDownloadPaused(long id);

	public void onDownloadPending(long id);

	public void onDownloadProcessing(long id, int progress);

	public void onDownloadStart(long id);

	public void onDownloadSuccess(long id);
}
