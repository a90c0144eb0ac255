/*
 * Fetches JSON from the app's API over one shared blocking SyncHttpClient and, when the offline
 * download service is connected, backs each GET with an ETag cache. get builds a key from the
 * relative URL plus query string, looks up a stored CacheObject for the owner id, and sends its
 * ETag as If-None-Match. It then either stores a fresh body with its new ETag or replays the
 * cached body as a 200 when the server answers 304. The typed request methods only build paths and
 * parameters and wrap a ResponseCallback in a BradaLorHttpHandler before calling get; init sets
 * the User-Agent on the shared client.
 */
package com.bradalor.android.offline.download.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.bradalor.android.api.callback.BradaLorHttpHandler;
import com.bradalor.android.api.callback.ResponseCallback;
import com.bradalor.android.model.CategoryFilter;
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
import com.bradalor.android.model.Trip;
import com.bradalor.android.offline.CYJDownloadAgent;
import com.bradalor.android.offline.download.core.FileGenerator;
import com.bradalor.android.offline.download.db.RequestUrlCacheDB;
import com.bradalor.android.offline.model.CacheObject;
import com.bradalor.android.utils.PhoneAnalyser;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;

public class ApiDownloadClient {

    // The API root; the system property bradalor.api points it elsewhere (a stand-in server).
    private static final String BASE_URL = System.getProperty("bradalor.api", "https://bradalor.com/api/");
    /**
     * HTTP 304 Not Modified; get checks for it in both the failure and the success callback, and
     * on either path replays the cached body as a 200.
     */
    private static final int NotModifiedStatusCode = 304;

    /**
     * Path templates filled by String.format and appended to BASE_URL, e.g. PATH_TRIPS with
     * "featured" gives "trips/featured.json".
     */
    private static final String PATH_ROOT = "%s.json";
    private static final String PATH_DESTINATIONS = "destinations/%s.json";
    private static final String PATH_DESTINATION = "destinations/%s/%s.json";

    private static final String PATH_TRIPS = "trips/%s.json";
    private static final String PATH_ALBUMS = "albums/%s.json";

    private static final String PATH_ARTICLE = "articles/%s.json";

    /**
     * One client for every call in this class, so headers set on it, such as If-None-Match in get,
     * persist until the next call overwrites them; being a SyncHttpClient, each request blocks the
     * calling thread and its handler runs on that thread.
     */
    private static SyncHttpClient sClient = new SyncHttpClient();

    static {
        // Connect and response timeout in milliseconds, 30 seconds.
        sClient.setTimeout(30000);
    }

    /**
     * The url is used as given, not prefixed with BASE_URL, and the response bypasses the ETag
     * cache.
     */
    public static RequestHandle downloadPhoto(String url,
                                              FileAsyncHttpResponseHandler responseHandler) {
        return sClient.get(url, responseHandler);
    }

    /**
     * Sends a GET for a path relative to BASE_URL; cacheFrom is the owner id under which the
     * response is cached and looked up, and the result always reaches responseHandler, through the
     * cache wrapper when the service is connected or directly otherwise.
     */
    public static RequestHandle get(final boolean enableResponseCache,
                                    final long cacheFrom, final String url, RequestParams params,
                                    final AsyncHttpResponseHandler responseHandler) {
        // The full relative URL with its query string is both the cache key source and the request
        // target, e.g. "articles.json" with page=2 gives "articles.json?page=2".
        StringBuilder requestURLAndParams = new StringBuilder();
        requestURLAndParams.append(url);
        if (params != null) {
            requestURLAndParams.append("?").append(params.toString());
        }
        // Different parameters, or none versus page=1, give different keys and so separate cache
        // entries.
        final String cacheKey = FileGenerator.getDefaultFileNameGenerator()
                .generate(requestURLAndParams.toString());

        Log.d("RequestHandle", requestURLAndParams.toString() + "----->" + enableResponseCache);

        // Overwrites any ETag left on the shared client by an earlier call, so a request without a
        // cached entry does not carry a stale If-None-Match.
        sClient.addHeader("If-None-Match", null);

        RequestHandle handle = null;

        // The cache database is only reachable through the download agent's bound service; without
        // it the request goes straight to the caller's handler with no ETag and nothing stored.
        if (CYJDownloadAgent.getInstance().checkServiceConnectedState()) {
            final CacheObject cacheObject = CYJDownloadAgent.getInstance()
                    .getBinderInternalCore().getRequestUrlCacheDB()
                    .getCacheObject(cacheFrom, cacheKey, true);
            // Only a cached entry yields an ETag to send; without one the server returns a full
            // body.
            if (cacheObject != null) {
                sClient.addHeader("If-None-Match",
                        cacheObject.getRequestETag());
            }

            // The query is already in the URL string, so the params argument is null here.
            handle = sClient.get(getAbsoluteUrl(requestURLAndParams.toString()),
                    null, new AsyncHttpResponseHandler() {

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              byte[] arg2, Throwable arg3) {

                            // Unchanged on the server: answer with the cached body
                            if (statusCode == NotModifiedStatusCode) {
                                // The stored body is replayed as a 200 with the handler's own
                                // request headers, so the caller cannot tell it came from the
                                // cache.
                                if (cacheObject != null) {
                                    responseHandler
                                            .onSuccess(
                                                    200,
                                                    responseHandler
                                                            .getRequestHeaders(),
                                                    cacheObject.getContent_info()
                                                            .getBytes());
                                }
                            } else {
                                // Any other error is passed on unchanged.
                                responseHandler.onFailure(
                                        statusCode,
                                        headers,
                                        arg2, arg3);
                            }
                        }

                        @SuppressLint("DefaultLocale")
                        @Override
                        public void onSuccess(int arg0, Header[] defaultHeaders,
                                              byte[] arg2) {

                            // A fresh body: extract its ETag, store it with the body, then hand
                            // the original response on.
                            if (arg0 != NotModifiedStatusCode) {
                                String eTag = null;
                                // Header.toString() gives "Name: value". The loop stops at the
                                // first header whose text starts with "ETag", in any case.
                                for (Header header : defaultHeaders) {
                                    String headerText = header.toString();
                                    if (headerText.length() > 0 && headerText.regionMatches(true, 0, "ETag", 0, 4)) {
                                        eTag = headerText;
                                        break;
                                    }
                                }

                                // Keep only the value part of "ETag: value"
                                if (eTag != null) {
                                    // "ETag: \"abc\"" splits into "ETag" and " \"abc\"", so the
                                    // stored tag keeps the leading space; a value containing
                                    // another colon splits into more than two parts and the whole
                                    // header text is kept.
                                    String[] etagPairs = eTag.split(":");
                                    if (etagPairs.length == 2) {
                                        eTag = etagPairs[1].toString();
                                    }
                                }

                                // The cache row is keyed by the request key and owner id, so the
                                // next get for the same URL and owner finds this entry and its
                                // ETag.
                                CacheObject object = new CacheObject();
                                object.setUrl_key(cacheKey);
                                object.setOwner_id(cacheFrom);
                                // Decoded with the platform default charset, the same one getBytes
                                // uses when the body is replayed.
                                object.setContent_info(new String(arg2));
                                object.setRequestETag(eTag);

                                // The write goes through the static RequestUrlCacheDB instance,
                                // while the lookup above goes through the download agent's
                                // service.
                                RequestUrlCacheDB.getInstance()
                                        .insertCacheObject(object);

                                // The caller receives the server's real status code and headers.
                                responseHandler.onSuccess(arg0, defaultHeaders,
                                        arg2);
                            } else {
                                if (cacheObject != null) {
                                    responseHandler
                                            .onSuccess(
                                                    200,
                                                    responseHandler
                                                            .getRequestHeaders(),
                                                    cacheObject.getContent_info()
                                                            .getBytes());
                                }
                            }
                        }
                    });
        } else {
            // Service not connected: a plain request with no caching.
            handle = sClient.get(getAbsoluteUrl(requestURLAndParams.toString()),
                    null, responseHandler);
        }

        return handle;
    }

    /**
     * BASE_URL already ends in "/", so relative paths must not start with one.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return BASE_URL + relativeUrl;
    }

    public static RequestHandle getArticle(final long ownerID, long id,
                                           final ResponseCallback<DestinationArticle> callback) {
        // Fetches "articles/<id>.json", cached under ownerID.
        return get(true, ownerID, String.format(PATH_ARTICLE, id), null,
                new BradaLorHttpHandler<DestinationArticle>(callback) {

                });
    }

    /**
     * Exposes the shared client; changes made through it affect every request in this class.
     */
    public static SyncHttpClient getClient() {
        return sClient;
    }

    /**
     * For this method and those below that take a url, the url is appended to BASE_URL, so it must
     * be a relative path.
     */
    public static RequestHandle getDestinationAbumPOILocation(
            final long ownerID,
            final ResponseCallback<DestinationPOIItem> callback, String url) {
        return get(false, ownerID, url, null,
                new BradaLorHttpHandler<DestinationPOIItem>(callback) {

                });
    }

    public static RequestHandle getDestinationAlbumsList(final long ownerID,
                                                         final ResponseCallback<Destination> callback, String url) {
        return get(true, ownerID, url, null,
                new BradaLorHttpHandler<Destination>(callback) {

                });
    }

    public static RequestHandle getDestinationAllPOI(final long ownerID,
                                                     final ResponseCallback<DestinationPOIItem> callback, String url,
                                                     RequestParams params) {
        return get(false, ownerID, url, params,
                new BradaLorHttpHandler<DestinationPOIItem>(callback) {

                });
    }

    public static RequestHandle getDestinationArticles(final long ownerID,
                                                       long destinationId, int page,
                                                       final ResponseCallback<DestinationArticle> callback) {
        // The page is always sent; destination_id only when positive, so 0 or less asks for
        // articles across all destinations.
        RequestParams params = new RequestParams();
        params.put("page", String.valueOf(page));
        if (destinationId > 0) {
            params.put("destination_id", String.valueOf(destinationId));
        }
        return get(false, ownerID, String.format(PATH_ROOT, "articles"),
                params, new BradaLorHttpHandler<DestinationArticle>(callback){

        });
    }

    public static RequestHandle getDestinationCategoryFilter(
            final long ownerID,
            final ResponseCallback<CategoryFilter> callback) {
        // Requests "destinations/list.json".
        return get(true, ownerID, String.format(PATH_DESTINATIONS, "list"),
                null, new BradaLorHttpHandler<CategoryFilter>(callback) {

                });
    }

    public static RequestHandle getDestinationCountry(final long ownerID,
                                                      final ResponseCallback<Destination> callback, String url) {
        return get(true, ownerID, url, null,
                new BradaLorHttpHandler<Destination>(callback) {

                });
    }

    public static RequestHandle getDestinationDetail(final long ownerID,
                                                     final String url,
                                                     final ResponseCallback<DestinationDetail> callback) {
        return get(true, ownerID, url, null,
                new BradaLorHttpHandler<DestinationDetail>(callback) {

                });
    }

    public static RequestHandle getDestinationPOIList(final long ownerID,
                                                      final ResponseCallback<DestinationPOI> callback, String url) {
        return get(true, ownerID, url, null,
                new BradaLorHttpHandler<DestinationPOI>(callback) {

                });
    }

    public static RequestHandle getDestinationPhotos(final long ownerID,
                                                     final ResponseCallback<DestinationPhoto> callback, String url) {
        return get(true, ownerID, url, null,
                new BradaLorHttpHandler<DestinationPhoto>(callback) {

                });
    }

    public static RequestHandle getDestinationPlanDetail(final long ownerID,
                                                         final ResponseCallback<DestinationPlan> callback, String url) {
        return get(true, ownerID, url, null,
                new BradaLorHttpHandler<DestinationPlan>(callback) {

                });
    }

    public static RequestHandle getDestinationPlanList(final long ownerID,
                                                       final ResponseCallback<DestinationPlan> callback, String url) {
        return get(false, ownerID, url, null,
                new BradaLorHttpHandler<DestinationPlan>(callback) {

                });
    }

    public static RequestHandle getDestinationTips(final long ownerID,
                                                   final ResponseCallback<DestinationTips> callback, String url) {
        return get(true, ownerID, url, null,
                new BradaLorHttpHandler<DestinationTips>(callback) {

                });
    }

    public static RequestHandle getDestinationTrips(final long ownerID,
                                                    final ResponseCallback<DestinationAttractionTrip> callback,
                                                    String url) {
        return get(true, ownerID, url, null,
                new BradaLorHttpHandler<DestinationAttractionTrip>(callback) {

                });
    }

    /**
     * Builds "destinations/trips/<slug>.json", e.g. slug "paris" gives
     * "destinations/trips/paris.json".
     */
    public static RequestHandle getDestinationTrips(final long ownerID,
                                                    final String slug, int page, String order,
                                                    final ResponseCallback<Trip> callback) {
        // Pages below 1 are raised to 1, so page 0 or -3 both request page=1.
        page = Math.max(page, 1);
        RequestParams params = new RequestParams("page", page + "");
        // The order value is added as given.
        params.put("order", order);
        return get(true, ownerID,
                String.format(PATH_DESTINATION, "trips", slug), params,
                new BradaLorHttpHandler<Trip>(callback) {

                });
    }

    public static RequestHandle getDestinations(final long ownerID,
                                                final ResponseCallback<DestinationCategory> callback) {
        // Requests "destinations.json" with no parameters.
        return get(true, ownerID, String.format(PATH_ROOT, "destinations"),
                null, new BradaLorHttpHandler<DestinationCategory>(callback){

        });
    }

    public static RequestHandle getFeaturedTrips(final long ownerID, int page,
                                                 final ResponseCallback<Trip> callback) {
        // A page of 0 or less sends no query string at all, which keys a different cache entry
        // than page=1.
        RequestParams params = null;
        if (page > 0) {
            params = new RequestParams("page", page + "");
        }
        return get(true, ownerID, String.format(PATH_TRIPS, "featured"),
                params, new BradaLorHttpHandler<Trip>(callback){

        });
    }

    public static RequestHandle getTrip(final long ownerID, final String slug,
                                        final ResponseCallback<Trip> callback) {
        // The slug fills PATH_TRIPS, e.g. "trips/<slug>.json".
        return get(true, ownerID, String.format(PATH_TRIPS, slug), null,
                new BradaLorHttpHandler<Trip>(callback){

        });
    }

    public static RequestHandle getTripsInTopic(final long ownerID, int page,
                                                final String slug, final ResponseCallback<Trip> callback) {
        // Same page rule as getFeaturedTrips: no parameter when page is 0 or less.
        RequestParams params = null;
        if (page > 0) {
            params = new RequestParams("page", page + "");
        }
        // Requests "albums/<slug>.json".
        return get(true, ownerID, String.format(PATH_ALBUMS, slug), params,
                new BradaLorHttpHandler<Trip>(callback){

        });
    }

    @SuppressWarnings("deprecation")
    public static void init(Context context) {
        // The User-Agent joins app version, device, Android version and "3.0" with ";"; requests
        // sent before init is called go out without it.
        sClient.setUserAgent(PhoneAnalyser.readAppVersion(context) + ";"
                + PhoneAnalyser.readDeviceVersion() + ";"
                + PhoneAnalyser.readAndroidVersion() + ";"
                + "3.0");
    }

}
