package com.bradalor.android.offline.download.core;

import com.bradalor.android.offline.download.db.RequestUrlCacheDB;

/**
 * What the download service hands out through its binder: the download queue and the cache
 * database. The database is the RequestUrlCacheDB singleton, the one BradaLorClient and
 * ApiDownloadClient write through.
 */
public class InternalCore {

	private RequestUrlCacheDB requestUrlCacheDB;

	private ApiAutoGetQueue apiAutoGetQueue;

	public InternalCore() {
		requestUrlCacheDB = RequestUrlCacheDB.getInstance();
		apiAutoGetQueue = new ApiAutoGetQueue(requestUrlCacheDB);
	}

	public ApiAutoGetQueue getApiAutoGetQueue() {
		return apiAutoGetQueue;
	}

	public RequestUrlCacheDB getRequestUrlCacheDB() {
		return requestUrlCacheDB;
	}
}
