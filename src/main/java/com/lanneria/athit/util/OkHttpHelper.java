/*
 * Holds one static OkHttpClient, given a ten-second connect timeout when the class loads. It
 * queues requests on that client asynchronously, so callbacks run on OkHttp's worker threads, not
 * the caller's.
 */
package com.lanneria.athit.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.net.CookieManager;
import java.util.concurrent.TimeUnit;

public class OkHttpHelper {

    private static final OkHttpClient client = new OkHttpClient();
    static final CookieManager cookieManager = new CookieManager();

    static {
        client.setConnectTimeout(10, TimeUnit.SECONDS);
    }

    public static void enqueueRequest(Request req, Callback callback) {
        client.newCall(req).enqueue(callback);
    }
}
