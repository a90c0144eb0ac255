package com.bradalor.android.offline.model;

/**
 * One stored API response (a row of the urlcache table). Owner 0 is the general cache written by
 * BradaLorClient; any other owner is the download task that fetched it.
 */
public class CacheObject {

	/**
	 * How long a general (owner 0) response may stand in for a failed request, in seconds.
	 */
	public static final long GENERAL_CACHE_MAX_AGE = 7 * 24 * 3600;

	private String url_key;

	private long owner_id;

	private String content_info;

	private String requestETag;

	/**
	 * Seconds. The writers do not set it, so a new object is stamped now; a row read back carries
	 * the stored time.
	 */
	private long update_time = System.currentTimeMillis() / 1000;

	public String getUrl_key() {
		return url_key;
	}

	public void setUrl_key(String url_key) {
		this.url_key = url_key;
	}

	public long getOwner_id() {
		return owner_id;
	}

	public void setOwner_id(long owner_id) {
		this.owner_id = owner_id;
	}

	public String getContent_info() {
		return content_info;
	}

	public void setContent_info(String content_info) {
		this.content_info = content_info;
	}

	/**
	 * Never null: a response stored without an ETag gives "", which matches no server ETag
	 * (callers trim it and send it as If-None-Match).
	 */
	public String getRequestETag() {
		return requestETag == null ? "" : requestETag;
	}

	public void setRequestETag(String requestETag) {
		this.requestETag = requestETag;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	/**
	 * An empty body is expired. A downloaded response (owner not 0) stays valid until its task is
	 * deleted, so offline reading works however old the download is. A general one expires
	 * GENERAL_CACHE_MAX_AGE after it was stored.
	 */
	public boolean isExpired() {
		if (content_info == null || content_info.length() == 0) {
			return true;
		}
		if (owner_id != 0) {
			return false;
		}
		return System.currentTimeMillis() / 1000 - update_time > GENERAL_CACHE_MAX_AGE;
	}
}
