/*
 * Downloads image files asynchronously through one shared AsyncHttpClient backed by a fixed pool
 * of five threads with a 10-second timeout, so at most five downloads run at once and further ones
 * wait in the pool's queue; init sets the same User-Agent format as ApiDownloadClient.
 */
package com.bradalor.android.offline.download.client;

import android.content.Context;

import com.bradalor.android.utils.PhoneAnalyser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

public class ImageDownloadClient {
    private static AsyncHttpClient sClient = new AsyncHttpClient();

    static {
        ThreadPoolExecutor threadPool = (ThreadPoolExecutor) Executors
                .newFixedThreadPool(5);
        sClient.setThreadPool(threadPool);
        sClient.setTimeout(10000);
    }

    /**
     * The url is fetched as given, with no base URL and no caching; the call returns at once and
     * the handler receives the file later.
     */
    public static RequestHandle downloadPhoto(String url,
                                              FileAsyncHttpResponseHandler responseHandler) {
        return sClient.get(url, responseHandler);
    }

    /**
     * Callers sharing this client share its thread pool and headers.
     */
    public static AsyncHttpClient getClient() {
        return sClient;
    }

    @SuppressWarnings("deprecation")
    public static void init(Context context) {
        sClient.setUserAgent(PhoneAnalyser.readAppVersion(context) + ";"
                + PhoneAnalyser.readDeviceVersion() + ";"
                + PhoneAnalyser.readAndroidVersion() + ";"
                + "3.0");
    }
}
