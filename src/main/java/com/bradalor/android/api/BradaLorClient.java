/*
 * Wraps one shared static AsyncHttpClient so that screens can call REST endpoints by relative path
 * and get typed results through BradaLorHttpHandler callbacks or raw handlers. Most endpoint
 * methods only build a path from a PATH_* pattern and some RequestParams, then hand off to get,
 * post, put or delete, which prefix BASE_URL. GET requests whose URL matches getCacheableUrlKey
 * are cached: the last body and its ETag are kept in RequestUrlCacheDB and sent back as
 * If-None-Match, and a 304 or a network failure can be answered from that copy. Media uploads go
 * through uploadMedia to a separate upload host, and the *External and downloadPhoto methods take
 * absolute URLs. init should run before requests that need the user agent and the Authorization
 * header, since both are stored on the shared client.
 */
package com.bradalor.android.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.bradalor.android.BradaLorApplication;
import com.bradalor.android.api.callback.BinaryResponseCallback;
import com.bradalor.android.api.callback.BradaLorHttpHandler;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.manager.CacheManager;
import com.bradalor.android.model.Banner;
import com.bradalor.android.model.CategoryFilter;
import com.bradalor.android.model.Comment;
import com.bradalor.android.model.CurrentUser;
import com.bradalor.android.model.Destination;
import com.bradalor.android.model.DestinationArticle;
import com.bradalor.android.model.DestinationAttractionTrip;
import com.bradalor.android.model.DestinationCategory;
import com.bradalor.android.model.DestinationDetail;
import com.bradalor.android.model.DestinationPOI;
import com.bradalor.android.model.DestinationPOIItem;
import com.bradalor.android.model.DestinationPhoto;
import com.bradalor.android.model.DestinationPlan;
import com.bradalor.android.model.DestinationTips;
import com.bradalor.android.model.Favorite;
import com.bradalor.android.model.Hotel;
import com.bradalor.android.model.LikedPicture;
import com.bradalor.android.model.Message;
import com.bradalor.android.model.Note;
import com.bradalor.android.model.Notification;
import com.bradalor.android.model.SystemNotification;
import com.bradalor.android.model.Trip;
import com.bradalor.android.model.User;
import com.bradalor.android.model.UserMapPoint;
import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.CacheObject;
import com.bradalor.android.offline.model.DestinationComparisonObject;
import com.bradalor.android.utils.FileUtils;
import com.bradalor.android.utils.LogUtils;
import com.bradalor.android.utils.PhoneAnalyser;
import com.bradalor.android.utils.StringUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class BradaLorClient {
	

	// The API root; the system property bradalor.api points it elsewhere (a stand-in server).
	private static final String BASE_URL = System.getProperty("bradalor.api", "https://bradalor.com/api/");
	/**
	 * Pattern for a top-level resource, for example "trips" becomes "trips.json"; each PATH_*
	 * pattern is filled with String.format before being joined to BASE_URL.
	 */
	private static final String PATH_ROOT = "%s.json";
	private static final String PATH_NOTIFICATION = "notifications/%s.json";
	private static final String PATH_COMMENTS = "trip_comments/%s.json";
	private static final String PATH_POI = "pois/%s.json";
	/**
	 * Takes two segments, so "123" and "publish" give "trips/123/publish.json".
	 */
	private static final String PATH_TRIP = "trips/%s/%s.json";
	private static final String PATH_TRIPS = "trips/%s.json";
	private static final String PATH_ALBUMS = "albums/%s.json";
	private static final String PATH_DESTINATION = "destinations/%s/%s.json";
	private static final String PATH_SEARCH = "search/%s.json";
	private static final String PATH_DESTINATIONS = "destinations/%s.json";
	private static final String PATH_USERS= "users/%s.json";
	private static final String PATH_ARTICLE= "articles/%s.json";
	private static final String PATH_FRIENDS= "friends/%s.json";
	private static final String PATH_AUTHORIZATION = "authorizations/%s.json";
	
	/**
	 * Used as is, without String.format, because it has no slot.
	 */
	private static final String PATH_OFFLINE_CHECK="destinations/check.json";
	
	/**
	 * Unlike the other patterns it adds no ".json" suffix, so id "7" gives "destinations/7".
	 */
	private static final String PATH_OFFLINE_START="destinations/%s";
	
	/**
	 * A 304 means the server's copy matches the ETag sent in If-None-Match, so get answers from
	 * the cached body.
	 */
	private static final int NotModifiedStatusCode = 304;

	/**
	 * One client for the whole process; headers, user agent and auth set on it apply to every
	 * later request made through it, including those from the caching wrapper in get.
	 */
	private static AsyncHttpClient sClient = new AsyncHttpClient();

	static {
		// Timeout in milliseconds, so ten seconds.
		sClient.setTimeout(10000);
	}

	/**
	 * Must run before requests that rely on the user agent or the Authorization header, as both
	 * are stored on the shared client; a later login needs another call for the header to change.
	 */
	public static void init(Context context) {
		// Four fields joined by semicolons: app version, device, Android version and the fixed
		// "4.0".
		sClient.setUserAgent(PhoneAnalyser.readAppVersion(context) + ";"
				+ PhoneAnalyser.readDeviceVersion() + ";"
				+ PhoneAnalyser.readAndroidVersion() + ";" + "4.0");
		
		if(BradaLorApplication.getCurrentUser() != null) {
			// The header value is "Basic " plus the Base64 of the token alone, with no colon or
			// password part; NO_WRAP keeps the encoding on one line, which an HTTP header needs.
			sClient.addHeader("Authorization", "Basic " + new String(Base64.encode(BradaLorApplication.getCurrentUser().getToken().getBytes(), Base64.NO_WRAP)));
		}
	}
	
	/**
	 * Unlike init, this goes through setBasicAuth with the token as user name and "x" as password,
	 * so the credentials are encoded as "token:x".
	 */
	private static void attachAuthInfo() {
		if(BradaLorApplication.getCurrentUser() != null) {
			sClient.setBasicAuth(BradaLorApplication.getCurrentUser().getToken(), "x");
		}
	}

	/**
	 * Callers can use this client directly, and any header they add there also applies to requests
	 * made through this class.
	 */
	public static AsyncHttpClient getClient() {
		return sClient;
	}
	
	/**
	 * Folds params into the URL before anything else, so the cache key and the request URL are the
	 * same string; that is why both branches below pass null params to sClient.get.
	 */
	public static RequestHandle get(String url, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        // 判断当前请求是否可缓存
        StringBuilder builder = new StringBuilder();
        builder.append(url);
        // RequestParams.toString renders the query, so "trips/featured.json" with page=2 becomes
        // "trips/featured.json?page=2".
        if (params != null) {
            builder.append("?").append(params.toString());
        }
        String current__key = builder.toString();
        Log.d("cacheableurl","current___key"+current__key);
        // The shared client keeps headers across calls, so the If-None-Match slot is overwritten
        // here first; otherwise a tag from an earlier cached request could be sent with an
        // unrelated URL.
        sClient.addHeader("If-None-Match",null);
        // A null key means the URL is not cached, which also sends the request down the plain
        // branch.
        final String cacheableurl = getCacheableUrlKey(current__key);
        
        
        final RequestHandle requestHandle;
        // Caching needs both a cacheable URL and a connected CYJDownloadAgent service, because the
        // cache database is reached through that agent's binder.
        if((cacheableurl != null) && CYJDownloadAgent.getInstance().checkServiceConnectedState() ){
            // 如果为可缓存数据，判断数据库中是否已缓存数据，如果缓存过，Header上带上eTag
            final CacheObject cacheObject = CYJDownloadAgent.getInstance().getBinderInternalCore()
                    .getRequestUrlCacheDB().getCacheObject(0, cacheableurl, false);

            // Owner id 0 is the same one used when writing entries in onSuccess, so lookups and
            // writes share a key space.
            if (null != cacheObject) {
                // trim removes the space that remains when the ETag is cut from a "name: value"
                // header string in onSuccess.
                sClient.addHeader("If-None-Match", cacheObject.getRequestETag().trim());
            }

            // The wrapper handler intercepts both outcomes so it can read or refresh the cache
            // before forwarding to the caller's responseHandler.
            requestHandle = sClient.get(getAbsoluteUrl(current__key), null, new AsyncHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                      Throwable error) {
                    // The library reports status codes of 300 and above through onFailure, so a
                    // 304 normally arrives here rather than in onSuccess.
                    if (statusCode == NotModifiedStatusCode) {
                        if (cacheObject != null) {
                            // The cached body is replayed as a 200 so the caller's handler parses
                            // it like a fresh response; the caller's own request headers are
                            // passed because the 304 headers describe no body.
                            responseHandler.onSuccess(200, responseHandler.getRequestHeaders(),
                                    cacheObject.getContent_info().getBytes());
                        }
                    } else {
                        // Read again rather than reusing cacheObject, so an entry written since
                        // the request started can still be served.
                        final CacheObject currentCache = CYJDownloadAgent.getInstance().getBinderInternalCore()
                                .getRequestUrlCacheDB().getCacheObject(0, cacheableurl, false);
                        // A stale but unexpired copy hides the failure: for example a timeout on a
                        // trip page cached earlier gives the caller onSuccess with the old JSON,
                        // while no entry or an expired one gives the original error.
                        if (currentCache == null || currentCache.isExpired()) {
                            //如果根据url查询出数据无数据或者数据已过期，需要返回错误，否则需要返回缓存
                            responseHandler.onFailure(statusCode, responseHandler.getRequestHeaders(), responseBody,
                                    error);
                        } else {
                            responseHandler.onSuccess(200, responseHandler.getRequestHeaders(),
                                    currentCache.getContent_info().getBytes());
                        }

                    }
                }

                @SuppressLint("DefaultLocale")
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Kept for a server that passes a 304 to onSuccess; the else branch then
                    // serves the cached copy the same way onFailure does.
                    if (statusCode != NotModifiedStatusCode) {
                        String temp_Etag = null;
                        // The first header whose name starts with "ETag", in any case, is taken;
                        // later matches are ignored.
                        for (Header header : headers) {
                            String headerStr = header.toString();
                            if (headerStr.length() > 0 && headerStr.regionMatches(true, 0, "ETag", 0, 4)) {
                                temp_Etag = headerStr;
                                break;
                            }
                        }
                        if (temp_Etag != null) {
                            // sth like:"ETag:9c286f59eed538ee0ff9b87cf4293ca7",split to get what we need
                            String[] tempStr = temp_Etag.split(":");
                            // For a string like "ETag: abc" the split gives two parts and the
                            // second, " abc", is stored; if the tag itself contains a colon there
                            // are more parts and the whole header string is kept instead.
                            if (tempStr.length == 2) {
                                temp_Etag = tempStr[1].toString();
                            }
                        }

                        // Every successful uncached-status response is stored, replacing what the
                        // URL key held, so the next get can send this tag.
                        CacheObject mCacheObject = new CacheObject();
                        mCacheObject.setUrl_key(cacheableurl);
                        mCacheObject.setOwner_id(0);
                        // The body is turned into a String with the platform default charset and
                        // turned back into bytes with getBytes when served from cache.
                        mCacheObject.setContent_info(new String(responseBody));
                        mCacheObject.setRequestETag(temp_Etag);
                        RequestUrlCacheDB.getInstance().insertCacheObject(mCacheObject);

                        // The caller sees the real status and headers only on this path; cached
                        // replays always report 200.
                        responseHandler.onSuccess(statusCode, headers, responseBody);
                    } else {
                        //有缓存存在，获取当前已有缓存，返回给responseHandler
                        if (cacheObject != null) {
                            responseHandler.onSuccess(200, responseHandler.getRequestHeaders(),
                                    cacheObject.getContent_info().getBytes());
                        }

                    }
                }
            });
        } else {
            // Uncacheable URLs, or a disconnected agent, go straight to the caller's handler with
            // no cache reads or writes.
            requestHandle = sClient.get(getAbsoluteUrl(current__key), null, responseHandler);
        }

		return requestHandle;
	}

    /**
     * 获取可缓存数据的以请求url为区分的key值
     */
    @SuppressLint("DefaultLocale")
    private static String getCacheableUrlKey(String url) {
        // The exclusion list is checked first, so a URL matching both lists is not cached;
        // "trips/featured.json?page=2" is excluded, while "trips/featured.json" with no page falls
        // through and matches "trips/".
        String cacheUrl = null;
        // Lowercasing makes the match case-insensitive, and the lowercased string is also what the
        // file-name generator hashes into the key.
        String cacheTarget = url.trim().toLowerCase();
        // Lists, searches, user pages, favorites and notifications are never cached, so their
        // results stay current.
        if (cacheTarget.contains("featured.json?page=") || cacheTarget.contains("articles.json?page=")
                || cacheTarget.contains("users/") || cacheTarget.contains("favorites.json")
                || cacheTarget.contains("notifications.json") || cacheTarget.contains("attractions/photos")
                || cacheTarget.contains("destinations.json")
                || cacheTarget.contains("search/attractions.json?page=")
                || cacheTarget.contains("search/users.json?page=")
                || cacheTarget.contains("search/trips.json?page=")) {
            cacheUrl = null;

        } else if (cacheTarget.contains("destinations/") || cacheTarget.contains("articles.json?destination_id")
                    || cacheTarget.contains("articles/")
                    || cacheTarget.contains("trips/")
                    || cacheTarget.contains("destinations/plans/") || cacheTarget.contains("plans/")
                    || cacheTarget.contains("destinations/attractions/")
                    || cacheTarget.contains("destinations/tips/")
                    || cacheTarget.contains("attractions/")) {
            // Any URL matching neither list leaves cacheUrl null and is not cached, for example
            // "albums/5.json".
            cacheUrl = CacheManager.getDefaultFileNameGenerator().generate(cacheTarget);
        }
        return cacheUrl;
    }

	/**
	 * Writes never touch the cache, so a later cached GET may still return the body stored before
	 * this change.
	 */
	public static RequestHandle post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		return sClient.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * For a full URL; BASE_URL is not added.
	 */
	public static RequestHandle postWithSpecialUrl(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return sClient.post(url, params, responseHandler);
    }

	public static RequestHandle put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
		return sClient.put(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * 通用删除
	 */
	public static RequestHandle delete(String url, AsyncHttpResponseHandler responseHandler) {
		// Shared by every delete* method, each of which only builds the relative path.
		return sClient.delete(getAbsoluteUrl(url), responseHandler);
	}

	/**
	 * No separator is added, so relative paths must not start with "/" when BASE_URL ends with
	 * one.
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		return BASE_URL + relativeUrl;
	}

	/**
	 * Plain concatenation, so 1000 and "abc" give "1000/abc".
	 */
	public static String generateUploadPhotoKey(long currentTimeMillis,
			String md5Str) {
		return currentTimeMillis + "/" + md5Str;
	}

	/**
	 * The name from FileUtils.getFileName becomes both the storage key, with ".m4a" added, and the
	 * key parameter, without the extension.
	 */
	public static RequestHandle uploadAudio(Context context,
			AsyncHttpClient client, String auth, String noteId,
			int audioLength, long currentTimeMillis, String path,
			JsonHttpResponseHandler responseHandler) {
		String md5Str = FileUtils.getFileName(path, true);
		String key = "TripPhoto:" + md5Str + ".m4a";
		// Length and recording time are sent as decimal strings; noteId links the upload to a
		// note.
		String params = String
				.format("key=%s&upload_type=audio&time_length=%s&recorded_at=%s&note_id=%s",
						md5Str, String.valueOf(audioLength),
						String.valueOf(currentTimeMillis), noteId);
		return uploadMedia(context, client, auth, key, params, path,
				responseHandler);
	}

	/**
	 * Same scheme as uploadAudio with ".mp4", plus position and frame size; doubles are written
	 * with String.valueOf, so 31.5 stays "31.5".
	 */
	public static RequestHandle uploadVideo(Context context,
			AsyncHttpClient client, String auth, String noteId,
			int videoLength, long currentTimeMillis, String path,
			double latitude, double longitude, int width, int height,
			JsonHttpResponseHandler responseHandler) {
		String md5Str = FileUtils.getFileName(path, true);
		String key = "TripPhoto:" + md5Str + ".mp4";
		String params = String
				.format("key=%s&upload_type=video&time_length=%s&recorded_at=%s&note_id=%s&lat=%s&lng=%s&width=%s&height=%s",
						md5Str, String.valueOf(videoLength),
						String.valueOf(currentTimeMillis), noteId,
						String.valueOf(latitude), String.valueOf(longitude),
						String.valueOf(width), String.valueOf(height));
		return uploadMedia(context, client, auth, key, params, path,
				responseHandler);
	}

	/**
	 * md5Str is supplied by the caller here instead of derived from the path, and the key ends in
	 * ".jpg".
	 */
	public static RequestHandle uploadPhoto(Context context,
			AsyncHttpClient client, String auth, String md5Str, double latitude,
			double longitude, long currentTimeMillis, String noteId,
			boolean frontCover, String path,
			JsonHttpResponseHandler responseHandler) {
		String key = "TripPhoto:" + md5Str + ".jpg";
		// The $(...) tokens contain no % directives, so String.format leaves them literal and they
		// reach the upload server as written; frontCover is formatted as "true" or "false".
		String params = String
				.format("key=%s&upload_type=photo&width=$(imageInfo.width)&height=$(imageInfo.height)&hash=$(etag)&fsize=$(fsize)&exif_lat=%s&exif_lng=%s&exif_date_time_original=%s&note_id=%s&front_cover=%s",
						md5Str, latitude, longitude, currentTimeMillis, noteId,
						frontCover);
		return uploadMedia(context, client, auth, key, params, path,
				responseHandler);
	}

	/**
	 * Shared by every upload method; it sends the file as a multipart POST to a host outside
	 * BASE_URL through whichever client the caller passes.
	 */
	public static RequestHandle uploadMedia(Context context,
			AsyncHttpClient client, String auth, String key,
			String qiniuParams, String filePath,
			JsonHttpResponseHandler responseHandler) {
		// NO_WRAP keeps the encoded key on one line so it fits in a single path segment.
		String target = Base64.encodeToString(key.getBytes(),
				Base64.NO_WRAP);
		// Swapping "+" for "-" and "/" for "_" gives the URL-safe Base64 alphabet, since a raw "/"
		// would split the action path.
		target = target.replaceAll("\\+", "-");
		target = target.replaceAll("/", "_");
		RequestParams params = new RequestParams();
		params.put("auth", auth);
		// The action path carries the encoded key and a rotation of 0.
		params.put("action", String.format("/rs-put/%s/rotate/0", target));
		params.put("params", qiniuParams);
		File file = new File(filePath);
		try {
			// RequestParams opens the file here, so a missing file is detected before any network
			// call.
			params.put("file", file);
		} catch (FileNotFoundException e) {
			// Failure is reported with status 0 and no headers or body, and null is returned, so
			// callers must handle a null RequestHandle.
			responseHandler.sendFailureMessage(0, null, null, e);
			return null;
		}
		// The Accept header stays on the passed client for its later requests as well.
		client.addHeader("Accept", "application/json");
		// The upload URL can be replaced through the qiniu.upload system property.
		return client.post(context, System.getProperty("qiniu.upload", "https://up.qbox.me/upload"), params,
				responseHandler);
	}

	/**
	 * "trips/<id>.json" matches "trips/", so the trip is cached and may be served from cache on a
	 * failure.
	 */
	public static RequestHandle getTrip(String tripId,
			ResponseCallback<Trip> callback) {
		String url = String.format(PATH_TRIPS, tripId);
		return get(url, null, new BradaLorHttpHandler<Trip>(callback) {
		});
	}

	/**
	 * Either a null noteId or a null type switches to the "comments/all" listing, in which case
	 * the commentable filters are omitted.
	 */
	@Deprecated
	public static RequestHandle getTripComments(String tripId, String noteId, Commentable.CommentableType type, int page, JsonHttpResponseHandler responseHandler) {
        String url;
        // Pages below 1 are raised to 1, so page 0 or -3 both request "1".
        RequestParams params = new RequestParams("page", Math.max(1, page) + "");
        boolean getAllComments = noteId == null || type == null;
        if (getAllComments) {
            url = String.format(PATH_TRIP, tripId, "comments/all");
        } else {
            url = String.format(PATH_TRIP, tripId, "comments");
            params.put("commentable_id", noteId);
            params.put("commentable_type", type.toString());
        }
        return get(url, params, responseHandler);
    }

	/**
	 * Wraps the typed callback in a BradaLorHttpHandler and delegates to the overload below.
	 */
	public static RequestHandle getComments(String noteId, Commentable.CommentableType type, int page,
			final ResponseCallback<Comment> callback) {
		return getComments(noteId, type, page, new BradaLorHttpHandler<Comment>(callback) {
		});
	}

	public static RequestHandle getComments(String noteId, Commentable.CommentableType type, int page,
			JsonHttpResponseHandler responseHandler) {
		// Page is clamped to at least 1, and the commentable filter is added only when both noteId
		// and type are present.
		RequestParams params = new RequestParams("page", Math.max(1, page) + "");
		if (noteId != null && type != null) {
			params.put("commentable_id", noteId);
			params.put("commentable_type", type.toString());
		}
		String url = String.format(PATH_ROOT, "trip_comments");
		return get(url, params, responseHandler);
	}

	/**
	 * Posts to the same "trip_comments.json" path used for listing; the text is always sent.
	 */
	public static RequestHandle comment(String noteId, Commentable.CommentableType type,
										String text, String parentId, final ResponseCallback<Comment> callback) {
		RequestParams params = new RequestParams();
		if (noteId != null && type != null) {
			params.put("commentable_id", noteId);
			params.put("commentable_type", type.toString());
		}
		params.put("text", text);
		// Without a parentId the comment is top level; with one it is sent as reply_to_id.
		if( parentId != null ){
			params.put("reply_to_id" ,parentId);
		}

        String url = String.format(PATH_ROOT, "trip_comments");

		return post(url, params, new BradaLorHttpHandler<Comment>(callback) {
		});
	}

	public static RequestHandle deleteComment(String commentId,
			AsyncHttpResponseHandler responseHandler) {
		// Deletes by comment id alone, unlike the trip-scoped overload further down.
		String url = String.format(PATH_COMMENTS, commentId);
		return delete(url, responseHandler);
	}

	/**
	 * 关注用户
	 */
	public static RequestHandle follow(String friend_id, TextHttpResponseHandler responseHandler) {
		// Posts friend_id to "friends.json".
		String url = String.format(PATH_ROOT, "friends");
		RequestParams params = new RequestParams("friend_id", friend_id);
		return post(url, params, responseHandler);
	}
	

	/**
	 * String.format with no arguments returns the path unchanged.
	 */
	public static RequestHandle favorite(String id, String type,
			AsyncHttpResponseHandler responseHandler) {
		String url = String.format("favorites.json");
		RequestParams params = new RequestParams();
		params.put("favorable_id", id);
		params.put("favorable_type", type);
		return post(url, params, responseHandler);
	}
	
	/**
	 * PUT with no body on "authorizations/<id>.json".
	 */
	public static RequestHandle updateAuthorization(String id, final ResponseCallback<CurrentUser.Authorization> callback) {
		String url = String.format(PATH_AUTHORIZATION, id);
		return put(url, null, new BradaLorHttpHandler<CurrentUser.Authorization>(callback){});
	}
	
	public static RequestHandle deleteAuthorization(String id, final ResponseCallback<CurrentUser.Authorization> callback) {
		String url = String.format(PATH_AUTHORIZATION, id);
		return delete(url, new BradaLorHttpHandler<CurrentUser.Authorization>(callback){});
	}

	/**
	 * Fixes the comment type to Node and goes through the deprecated getTripComments, so a null
	 * noteId switches to all comments.
	 */
	public static RequestHandle getNodeComment(String nodeId, String noteId, int page, JsonHttpResponseHandler responseHandler) {
		return getTripComments(nodeId, noteId, Commentable.CommentableType.Node, page, responseHandler);
	}

	public static RequestHandle getNoteComment(String nodeId, String noteId, int page, JsonHttpResponseHandler responseHandler) {
		return getTripComments(nodeId, noteId, Commentable.CommentableType.Note, page, responseHandler);
	}

	/**
	 * When noteId or type is null no params are built and the POST goes out with no body; like is
	 * sent as "true" or "false".
	 */
	public static RequestHandle like(String noteId, Likeable.LikeableType type,boolean like, JsonHttpResponseHandler responseHandler) {
		RequestParams params = null;
		if( noteId != null && type != null)
		{
			params = new RequestParams();
			params.put("likeable_id", noteId);
			params.put("likeable_type", type.toString());
			params.put("like", like + "");
		}
		String url = String.format(PATH_ROOT, "trip_likes");
		return post(url, params, responseHandler);
	}
	
	/**
	 * type must not be null because toString is called on it; the "trip_likes.json" URL matches
	 * neither cache list, so likes are always fetched live.
	 */
	public static RequestHandle getItemLikeComment(long itemId, Likeable.LikeableType type, AsyncHttpResponseHandler responsehandler) {
		String url = String.format(PATH_ROOT, "trip_likes");
		RequestParams params = new RequestParams("likeable_id", String.valueOf(itemId));
		params.put("likeable_type", type.toString());
		return get(url, params, responsehandler);
	}

	/**
	 * Goes through search, which uses get, so the cache lists decide whether results are cached.
	 */
	public static RequestHandle searchTrips(String q, int page,
			final ResponseCallback<Trip> callback) {
		return search(q, "trips", page,
				new BradaLorHttpHandler<Trip>(callback) {});
	}

	public static RequestHandle searchUsers(String q, int page,
			final ResponseCallback<User> callback) {
		return search(q, "users", page,
				new BradaLorHttpHandler<User>(callback) {});
	}
	
	public static RequestHandle searchHotel(String q, double lat, double lng, final ResponseCallback<Hotel> callback) {
		String url = String.format(PATH_SEARCH, "hotels");
		
		RequestParams params = new RequestParams();
		params.put("q", q);
		params.put("lat", String.valueOf(lat));
		params.put("lng", String.valueOf(lng));
		// Page size is fixed at 20 and no page number is sent, so only the first page of hotels
		// near lat and lng comes back.
		params.put("per_page", "20");
		return get(url, params, new BradaLorHttpHandler<Hotel>(callback) {
		});
	}

	public static RequestHandle searchAttractions(String q, int page,
			final ResponseCallback<DestinationPOIItem> callback) {
		return search(q, "attractions", page,
				new BradaLorHttpHandler<DestinationPOIItem>(callback) {});
	}

	/**
	 * Builds "search/<type>.json" with q and page; page is sent as given without clamping.
	 */
	private static RequestHandle search(String q, String type, int page,
			AsyncHttpResponseHandler callback) {
		String url = String.format(PATH_SEARCH, type);
		RequestParams params = new RequestParams();
		params.put("q", q);
		params.put("page", page + "");
		return get(url, params, callback);
	}
	
	/**
	 * page 0 or below sends no params, giving "trips/featured.json", which is cacheable; any
	 * positive page adds "?page=n" and is excluded from caching.
	 */
	public static RequestHandle getFeaturedTrips(int page,
			final ResponseCallback<Trip> callback) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		String url = String.format(PATH_TRIPS, "featured");
		return get(url, params, new BradaLorHttpHandler<Trip>(callback) {
		});
	}

	public static RequestHandle getUserMap(String user_id,
			final ResponseCallback<UserMapPoint> callback) {
		// Gives "users/map/<id>.json", which the "users/" rule keeps out of the cache.
		String url = String.format(PATH_USERS, "map/"+user_id);
		return get(url, null, new BradaLorHttpHandler<UserMapPoint>(callback) {
		});
	}

	/**
	 * targetId is put as a long; the path is "users/share/user_id.json" with that literal text.
	 */
	public static RequestHandle share(String targetType, long targetId, String text, String shareTo,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("target_type", targetType);
		params.put("target_id", targetId);
		params.put("text", text);
		params.put("share_to", shareTo);
		String url = String.format(PATH_USERS, "share/user_id");
		return post(url, params, handler);
	}

	/**
	 * Null fields are left out so only supplied values change; the password is sent twice, as
	 * password and confirmation.
	 */
	public static RequestHandle updateUserInfo(String userId,String email, String name, String password,int gender, AsyncHttpResponseHandler handler) {
		String url = String.format(PATH_USERS, userId);
		RequestParams params = new RequestParams();
		if (email != null) {
			params.put("user[email]", email);
		}
		if (name != null) {
			params.put("user[name]", name);
		}
		if (password != null) {
			params.put("user[password]", password);
			params.put("user[password_confirmation]", password);
		}
		// A negative gender means no change; 0 is sent as 0 and any positive value as 1, so 2
		// becomes 1.
		if (gender>=0) {
			params.put("user[gender]", gender>0?1:0);
		}	
		return put(url, params, handler);
	}

	public static RequestHandle getAuthorizations(final ResponseCallback<CurrentUser.Authorization> callback) {
		String url = String.format(PATH_ROOT ,"authorizations");
		return get(url, null, new BradaLorHttpHandler<CurrentUser.Authorization>(callback) {});
	}
	
	/**
	 * Lists a user's friends from "friends.json" with user_id and page in the query.
	 */
	public static RequestHandle getFriends(String user_id,int page, JsonHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("page", page+"");
		String url = String.format(PATH_ROOT ,"friends");
		return get(url, params, callback);
	}
	
	/**
	 * Uses "friends/users.json" with the same params as getFriends.
	 */
	public static RequestHandle getFans(String user_id,int page, JsonHttpResponseHandler callback) {
		RequestParams params = new RequestParams();
		params.put("user_id", user_id);
		params.put("page", page+"");
		String url = String.format(PATH_FRIENDS ,"users");
		return get(url, params, callback);
	}
	

	/**
	 * 获取收藏列表
	 */
	public static RequestHandle getFavorites(int page, final ResponseCallback<Favorite> callback) {
		// "favorites.json" is on the exclusion list, so favorites always come from the server.
		String url = String.format(PATH_ROOT, "favorites");
		return get(url, new RequestParams("page", String.valueOf(page)), new BradaLorHttpHandler<Favorite>(callback) {

		});
	}

	/**
	 * The month becomes a path segment, so 7 gives "trips/month/7.json"; as in getFeaturedTrips a
	 * page of 0 or below sends no params.
	 */
	public static RequestHandle getSeasonTrips(int month, int page,
			final ResponseCallback<Trip> callback) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		String url = String
				.format(PATH_TRIPS, "month/" + month);
		return get(url, params, new BradaLorHttpHandler<Trip>(callback) {
		});
	}

	/**
	 * Reads "system_notifications.json", adding a page only when it is positive.
	 */
	public static RequestHandle getTripTopics(int page,
			final ResponseCallback<SystemNotification> callback) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		String url = String.format(PATH_ROOT, "system_notifications");
		return get(url, params,
				new BradaLorHttpHandler<SystemNotification>(callback) {
				});
	}

	/**
	 * identity is a path segment, so "summer" gives "albums/summer.json", which is not cached.
	 */
	public static RequestHandle getTripsInTopic(int page, String identity,
			final ResponseCallback<Trip> callback) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}
		String url = String.format(PATH_ALBUMS, identity);
		return get(url, params, new BradaLorHttpHandler<Trip>(callback) {

		});
	}

	/**
	 * Posts credentials to "tokens.json"; the result is parsed as a CurrentUser.
	 */
	public static RequestHandle login(String email, String password, final ResponseCallback<CurrentUser> callback) {
		RequestParams params = new RequestParams();
		params.put("email", email);
		params.put("password", password);
		String url = String.format(PATH_ROOT ,"tokens");
		return post(url, params, new BradaLorHttpHandler<CurrentUser>(callback) {});
	}

	/**
	 * expiresAt must be non-null because toString is called on it directly.
	 */
	public static RequestHandle loginWithSSO(String providerName, String providerUid, String credentialToken, Long expiresAt, String name, String image, final ResponseCallback<CurrentUser> callback) {
		RequestParams params = new RequestParams();
		params.put("provider_name", providerName);
		params.put("provider_uid", providerUid);
		params.put("credential_token", credentialToken);
		params.put("expires_at", expiresAt.toString());
		params.put("name", name);
		params.put("image", image);

		// The MD5 of provider name, uid and token, joined by "-" with a fixed suffix, is sent as
		// provider_secret alongside the fields it covers.
		String secret = StringUtils.md5(providerName + "-" + providerUid + "-" + credentialToken + "-" + "YOUR_SSO_SALT");
		params.put("provider_secret", secret);

		String url = String.format(PATH_ROOT ,"tokens");
		return post(url, params, new BradaLorHttpHandler<CurrentUser>(callback) {});
	}

	/**
	 * Posts to "users.json" and expects a CurrentUser back, as login does.
	 */
	public static RequestHandle register(String name, String email, String password, final ResponseCallback<CurrentUser> callback) {
		RequestParams params = new RequestParams();
		params.put("name", name);
		params.put("email", email);
		params.put("password", password);
		String url = String.format(PATH_ROOT ,"users");
		return post(url, params, new BradaLorHttpHandler<CurrentUser>(callback) {});
	}

	/**
	 * PUT to "trips/merge.json"; the tracks string is sent under the "delete" key.
	 */
	public static RequestHandle syncTrip(String trip, String tracks,
			final ResponseCallback<Trip> callback) {
		String url = String.format(PATH_TRIPS, "merge");
		RequestParams params = new RequestParams();
		params.put("trip", trip);
		params.put("delete", tracks);
		return put(url, params, new BradaLorHttpHandler<Trip>(callback) {
		});
	}

	/**
	 * Posts free text and contact details to "feedbacks.json".
	 */
	public static RequestHandle feedback(String text, String contact,
			AsyncHttpResponseHandler callback) {
		String url = String.format(PATH_ROOT, "feedbacks");
		RequestParams params = new RequestParams();
		params.put("text", text);
		params.put("contact", contact);
		return post(url, params, callback);
	}

	public static RequestHandle getUser(String user_id, int page,
			JsonHttpResponseHandler callback) {
		String url = String.format(PATH_USERS, "" + user_id);
		// Pages of 1 or below are sent as "1", so 0 or -1 both become "1"; the "users/" rule keeps
		// this out of the cache.
		RequestParams params = new RequestParams("page", page> 1 ? page+"" : 1+"");
		return get(url, params, callback);
	}

	/**
	 * PUT with no body on "trips/<id>/publish.json".
	 */
	public static RequestHandle publishTrip(String id,
			final ResponseCallback<Trip> callback) {
		String url = String.format(PATH_TRIP, id, "publish");
		return put(url, null, new BradaLorHttpHandler<Trip>(callback) {
		});
	}

	/**
	 * The count is used as a path segment, so 10 gives "pois/10.json".
	 */
	public static RequestHandle getNewestPoi(int count,
			AsyncHttpResponseHandler callback) {
		return get(String.format(PATH_POI, count + ""), null, callback);
	}

	public static RequestHandle getTripNotesLikesComments(String trip_id,
			final ResponseCallback<Note> callback) {
		// The fixed segment fills the first slot and trip_id the second, giving
		// "trips/notes_likes_comments/<id>.json".
		String url = String.format(PATH_TRIP, "notes_likes_comments", trip_id);
		return get(url, null, new BradaLorHttpHandler<Note>(callback) {
		});
	}

	/**
	 * "trips.json" has no "trips/" and matches neither cache list, so it is always fetched live.
	 */
	public static RequestHandle getMyTrips(final ResponseCallback<CurrentUser> callback) {
		String url = String.format(PATH_ROOT, "trips");
		return get(url, null, new BradaLorHttpHandler<CurrentUser>(callback) {});
	}

	public static RequestHandle deleteTrip(String id,
			AsyncHttpResponseHandler callback) {
		String url = String.format(PATH_TRIPS, id);
		return delete(url, callback);
	}

	/**
	 * Page is clamped to at least 1, and "notifications.json" is never cached.
	 */
	public static RequestHandle getNotifications(int page,
			final ResponseCallback<Notification> callback) {
		RequestParams params = new RequestParams("page", Math.max(page, 1) + "");
		return get(String.format(PATH_ROOT, "notifications"), params,
				new BradaLorHttpHandler<Notification>(callback) {});
	}

	/**
	 * The avatar key is userId plus the current time in milliseconds, so user 42 at 1000 gives
	 * "42/1000" and storage key "cyjavatar:42/1000.jpg"; it always goes through the shared client.
	 */
	public static RequestHandle updateUserAvatar(Context context, String userId, String auth, String avatarPath, JsonHttpResponseHandler handler) {
		String avatarKey = userId + "/" +System.currentTimeMillis();
		String key = "cyjavatar:" + avatarKey + ".jpg";
		String params = String
				.format("key=%s&upload_type=photo&width=$(imageInfo.width)&height=$(imageInfo.height)&hash=$(etag)&fsize=$(fsize)",
						avatarKey);
		return uploadMedia(context, sClient, auth, key, params, avatarPath, handler);
	}

	/**
	 * This path is used literally, without a ".json" suffix or String.format.
	 */
	public static RequestHandle getAvatarUpdateToken(TextHttpResponseHandler handler) {

		return get("users/avatar_upload_token/user_id", null, handler);

	}

	/**
	 * Same "tokens.json" path as login, read with GET.
	 */
	public static RequestHandle getToken(final ResponseCallback<CurrentUser> callback) {
		String url = String.format(PATH_ROOT , "tokens");
		return get(url, null, new BradaLorHttpHandler<CurrentUser>(callback) {});
	}

	/**
	 * "notifications/check.json" contains none of the listed tokens, so it is not cached.
	 */
	public static RequestHandle checkNotification(
			AsyncHttpResponseHandler callback) {
		String url = String.format(PATH_NOTIFICATION , "check");
		return get(url, null, callback);
	}

	/**
	 * A long id formats with %s as its decimal value, so 12 gives "articles/12.json", which is
	 * cacheable through "articles/".
	 */
	public static RequestHandle getArticle(long id, final ResponseCallback<DestinationArticle> callback) {
		String url = String.format(PATH_ARTICLE, id);
		return get(url, null, new BradaLorHttpHandler<DestinationArticle>(callback){});
	}

	/**
	 * A page of 0 or below sends no params.
	 */
	public static RequestHandle getMyMessage(int page, final ResponseCallback<Message> callback) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}

		return get(String.format(PATH_ROOT, "private_messages"), params,
				new BradaLorHttpHandler<Message>(callback) {
				});
	}

	/**
	 * message_id is added to the path, so "9" gives "private_messages/9.json".
	 */
	public static RequestHandle getMessageConversation(String message_id, int page, final ResponseCallback<Message> callback) {
		RequestParams params = null;
		if (page > 0) {
			params = new RequestParams("page", page + "");
		}

		return get(String.format(PATH_ROOT, "private_messages/" + message_id), params,
				new BradaLorHttpHandler<Message>(callback) {
				});
	}

	/**
	 * message_id is sent as receiver_id along with the text.
	 */
	public static RequestHandle sendMessage(String message_id, String text,
			final ResponseCallback<Message> callback) {
		RequestParams params = new RequestParams("receiver_id", message_id);
		params.put("text", text);
		return post(String.format(PATH_ROOT ,"private_messages"), params,
				new BradaLorHttpHandler<Message>(callback) {});
	}

	/**
	 * The caller only gets the RequestHandle; the result is just logged by the handler below.
	 */
	public static RequestHandle registerUmengDeviceToken(String deviceToken, String channel) {
		RequestParams params = new RequestParams();
		params.put("device_token", deviceToken);
		params.put("channel", channel);
		return post(String.format(PATH_ROOT, "umeng_tokens"), params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String text, Throwable e) {
				LogUtils.i("Umeng", "registerUmengDeviceToken failed");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String text) {
				LogUtils.i("Umeng", "registerUmengDeviceToken success");
			}
		});
	}

	/**
	 * The device token becomes part of the path, "umeng_tokens/<token>.json".
	 */
	public static RequestHandle deleteUmengToken(String deviceToken, AsyncHttpResponseHandler handler) {
		return delete(String.format(PATH_ROOT, "umeng_tokens/" + deviceToken), handler);
	}

	/**
	 * Takes a relative URL built by the caller, so whether the response is cached depends only on
	 * that URL against the lists in getCacheableUrlKey.
	 */
	public static RequestHandle getDestinationDetail(String url, final ResponseCallback<DestinationDetail> callback) {
		return get(url, null, new BradaLorHttpHandler<DestinationDetail>(callback) {
		});
	}

	public static RequestHandle getDestinationAbumPOILocation(
			final ResponseCallback<DestinationPOIItem> callback, String url) {
		return get(url, null, new BradaLorHttpHandler<DestinationPOIItem>(callback) {
		});
	}

	/**
	 * The destination methods from here on only pick the model type for BradaLorHttpHandler; the
	 * caller passes the relative path.
	 */
	public static RequestHandle getDestinationPOIList(
			final ResponseCallback<DestinationPOI> callback, String photoUrl) {
		return get(photoUrl, null,
				new BradaLorHttpHandler<DestinationPOI>(callback) {
				});
	}

	/**
	 * Unlike its neighbours this one also forwards params, which end up in the cache key as part
	 * of the query.
	 */
	public static RequestHandle getDestinationAllPOI(
			final ResponseCallback<DestinationPOIItem> callback, String photoUrl, RequestParams params) {
		return get(photoUrl, params,
				new BradaLorHttpHandler<DestinationPOIItem>(callback) {
				});
	}
	
	public static RequestHandle getDestinationPhotos(
			final ResponseCallback<DestinationPhoto> callback, String photoUrl) {
		
		return get(photoUrl, null, new BradaLorHttpHandler<DestinationPhoto>(callback){});
	}

	public static RequestHandle getDestinationTrips(
			final ResponseCallback<DestinationAttractionTrip> callback,
			String tripUrl) {
		return get(tripUrl, null, new BradaLorHttpHandler<DestinationAttractionTrip>(callback){});
	}

	public static RequestHandle getDestinationCountry(
			final ResponseCallback<Destination> callback, String photoUrl) {
		return get(photoUrl, null,
				new BradaLorHttpHandler<Destination>(callback) {
				});
	}

	public static RequestHandle getDestinationAlbumsList(
			final ResponseCallback<Destination> callback, String albumsUrl) {
		return get(albumsUrl, null,
				new BradaLorHttpHandler<Destination>(callback) {
				});
	}

	public static RequestHandle getDestinationTips(
			final ResponseCallback<DestinationTips> callback, String tipUrl) {
		return get(tipUrl, null, new BradaLorHttpHandler<DestinationTips>(callback){});
	}

	public static RequestHandle getDestinationPlanList(
			final ResponseCallback<DestinationPlan> callback, String planUrl) {
		return get(planUrl, null,
				new BradaLorHttpHandler<DestinationPlan>(callback) {
				});
	}
	
	public static RequestHandle getDestinationPlanDetail(final ResponseCallback<DestinationPlan> callback, String planUrl) {
		
		return get(planUrl, null, new BradaLorHttpHandler<DestinationPlan>(callback){});
	}

	/**
	 * The banner name is fixed and only the channel varies.
	 */
	public static RequestHandle getArticleBanner(String channel,
			final ResponseCallback<Banner> callback) {
		RequestParams params = new RequestParams("name", "app_featured_banner_android");
		params.put("channel", channel);
		return get(String.format(PATH_ROOT, "adverts"), params, new BradaLorHttpHandler<Banner>(
				callback) {

		});
	}

	/**
	 * Trip-scoped delete: "7" and "3" give "trips/7/comments/3.json".
	 */
	public static RequestHandle deleteComment(String tripId, String commentId,
			TextHttpResponseHandler responseHandler) {
		String url = String.format(PATH_TRIP, tripId, "comments/"+commentId);
		return delete(url, responseHandler);
	}

    /**
     * Gives "private_messages/<id>.json".
     */
    public static RequestHandle deleteMessage(String messageId, AsyncHttpResponseHandler responseHandler) {
        String url = String.format(PATH_ROOT, "private_messages/" + messageId);
        return delete(url, responseHandler);
    }

    public static RequestHandle getUserLikes(String userId, int page, final ResponseCallback<LikedPicture> callback) {
        // Page is clamped to at least 1 and the page size is fixed at 15; the "users/" rule keeps
        // this out of the cache.
        page = Math.max(1, page);
        RequestParams params = new RequestParams("page", page + "");
        params.put("per_page", "15");
        String url = String.format(PATH_USERS, "likes/" + userId);
        return get(url, params, new BradaLorHttpHandler<LikedPicture>(callback){});
    }

    /**
     * PUT with no body to "destinations/<id>", with no ".json" suffix.
     */
    public static RequestHandle putDownloadStart(final String id, final ResponseCallback<String> callback) {
		String url = String.format(PATH_OFFLINE_START,id);
		return put(url, null, new BradaLorHttpHandler<String>(callback){});
	}

    /**
     * Takes an absolute URL and skips BASE_URL and the cache; a null callback is allowed and the
     * response is then dropped.
     */
    public static RequestHandle downloadPhoto(String url, final BinaryResponseCallback callback) {
	    // Only PNG and JPEG content types are accepted; the handler reports other types as
	    // failures.
	    return sClient.get(url, new BinaryHttpResponseHandler(new String[]{"image/png", "image/jpeg"}) {
            @Override
            public void onFailure(int i, Header[] headers, byte[] response, Throwable throwable) {
                if (callback != null) {
                    callback.onFailure(i, throwable, response);
                }
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    /**
     * Same request as above, with the body written through the caller's file handler.
     */
    public static RequestHandle downloadPhoto(String url, final FileAsyncHttpResponseHandler fileHandler) {
	    return sClient.get(url, fileHandler);
    }

    /**
     * Absolute URL on the shared client, sent with no prefix and no caching.
     */
    public static RequestHandle getExternal(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return sClient.get(url, params, responseHandler);
    }

    /**
     * The put, post and delete External variants take the client as a parameter, so a caller can
     * use one other than the shared client.
     */
    public static RequestHandle deleteExternal(AsyncHttpClient client, String url, AsyncHttpResponseHandler responseHandler) {
        return client.delete( url, responseHandler);
    }

    public static RequestHandle postExternal(AsyncHttpClient client, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return client.post( url, params, responseHandler);
    }

    public static RequestHandle putExternal(AsyncHttpClient client, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        return client.put( url, params, responseHandler);
    }

	/**
	 * Gives "destinations/trips/<id>.json", which is cacheable through "destinations/".
	 */
	public static RequestHandle getDestinationTrips(String id,int page,int month,String sort,
			final ResponseCallback<Trip> callback) {
		String url = String.format(PATH_DESTINATION, "trips", id);
		// Page is clamped to at least 1; sort is added as order only when non-empty.
		page = Math.max(page, 1);
		RequestParams params = new RequestParams("page", page + "");
		if(!TextUtils.isEmpty(sort))
			params.put("order", sort);
		
		// A month of 0 or below means any month, so no month param is sent.
		if(month>0)
			params.put("month", month);
		
		return get(url, params, new BradaLorHttpHandler<Trip>(callback) {
		});
	}

	/**
	 * "destinations.json" is on the exclusion list, so this list is never cached.
	 */
	public static RequestHandle getDestinations(final ResponseCallback<DestinationCategory> callback) {
		String url = String.format(PATH_ROOT, "destinations");
		return get(url, null, new BradaLorHttpHandler<DestinationCategory>(callback) {
		});
	}

	/**
	 * "destinations/list.json" matches "destinations/" and is cached.
	 */
	public static RequestHandle getDestinationCategoryFilter(final ResponseCallback<CategoryFilter> callback) {
		String url = String.format(PATH_DESTINATIONS, "list");
		return get(url, null, new BradaLorHttpHandler<CategoryFilter>(callback) {
		});
	}

	/**
	 * Page is sent as given, without clamping.
	 */
	public static RequestHandle getDestinationArticles(long id, int page,
			final ResponseCallback<DestinationArticle> callback) {
		RequestParams params = new RequestParams("page", String.valueOf(page));
		String url = String.format(PATH_ROOT, "articles");
		// An id of 0 or below lists articles from every destination.
		if (id > 0) {
			params.put("destination_id", String.valueOf(id));
		}
		return get(url, params, new BradaLorHttpHandler<DestinationArticle>(callback) {

		});
	}

	/**
	 * Reads "apn_settings.json" live, as it matches neither cache list.
	 */
	public static RequestHandle getApnSettings(AsyncHttpResponseHandler responseHandler) {
		String url = String.format(PATH_ROOT, "apn_settings");
		return get(url, null, responseHandler);
	}

	/**
	 * Posts a single notify_type value to "apn_settings.json".
	 */
	public static RequestHandle postApnSetting(String notifyType,
			AsyncHttpResponseHandler responseHandler) {
		String url = String.format(PATH_ROOT, "apn_settings");
		RequestParams params = new RequestParams("notify_type", notifyType);
		return post(url, params, responseHandler);
	}

    public static RequestHandle getDestinationContrastList(String id, final ResponseCallback<DestinationComparisonObject> callback) {
        RequestParams params = new RequestParams();
        params.put("destination_offlines", id);
        // Posts the id under destination_offlines to the fixed check path; POST bypasses the
        // cache.
        return post(PATH_OFFLINE_CHECK, params, new BradaLorHttpHandler<DestinationComparisonObject>(callback){});
    }

}
