/*
 * Wraps one shared OkHttpClient for blocking HTTP calls. Static entry points fetch the lazily
 * built singleton, then run a GET or a form-encoded POST on the calling thread and read the body
 * as a string. Every call shares the client's cookie handler, so cookies a server sets on one call
 * are sent on later calls to that server until clearCookies installs an empty handler. Because
 * execution blocks, callers have to stay off the main thread.
 */
package com.lanneria.athit.util;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

/**
 *  Http网络请求工具封装
 */
public class HttpHelper {

    /**
     * Volatile so a thread that skips the lock in getInstance sees a fully built instance, not a
     * half-constructed one.
     */
    private static volatile HttpHelper instance;

    private Map<String, String> headers = new HashMap<String, String>();

    private OkHttpClient httpClient;
    private CookieManager cookieManager;

    private Handler mainHandler;
    private com.google.gson.Gson gson;

    private HttpHelper() {
        httpClient = new OkHttpClient();
        // ACCEPT_ORIGINAL_SERVER keeps only cookies whose domain matches the host that sent them.
        // The null store makes the manager use its own in-memory store, so cookies last only as
        // long as this manager.
        cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        httpClient.setCookieHandler(cookieManager);

        mainHandler = new Handler(Looper.getMainLooper());
        gson = new com.google.gson.Gson();
    }

    public CookieManager getCookieManager(){
        return this.cookieManager;
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two threads that both saw null from building two clients.
     */
    public static HttpHelper getInstance() {
        if (instance == null) {
            synchronized (HttpHelper.class) {
                if (instance == null) {
                    instance = new HttpHelper();
                }
            }
        }
        return instance;
    }

    private void resetCookieManager() {
        // Gives the client a new, empty handler with the same policy, so cookies stored so far
        // stop being sent.
        httpClient.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
    }

    public static void clearCookies() {
        HttpHelper.getInstance().resetCookieManager();
    }

    /**
     * 构建连接对象
     *
     * @param uri      要连接的网络资源URI
     */
    private Request buildRequest(String uri, NameValuePair[] params) {
        // A null array, passed explicitly through the varargs callers, counts as no parameters and
        // gives a POST with an empty form body.
        if(params == null){
            params = new NameValuePair[0];
        }
        // 封装请求参数
        FormEncodingBuilder form = new FormEncodingBuilder();
        // Parameters are added in array order, and a repeated name is added again rather than
        // replaced.
        for (NameValuePair param : params) {
            form.add(param.name, param.value);
        }
        RequestBody requestHeaders = form.build();
        // 构建POST请求
        Request request = new Request.Builder().url(uri).post(requestHeaders).build();
        return request;
    }

    private Response executeGet(String uri) throws IOException {
        // 构建GET请求
        Request request = new Request.Builder().url(uri).build();

        // execute() blocks the current thread until the response arrives or an IOException is
        // thrown.
        return httpClient.newCall(request).execute();
    }

    private String fetchBody2(String uri) throws IOException {
        Response resp = executeGet(uri);
        // string() reads the whole body into memory at once.
        return resp.body().string();
    }

    /**
     * 执行Http请求
     */
    private Response executeRequest(String uri, NameValuePair... params) throws IOException {
        // 创建连接对象
        Request request = buildRequest(uri, params);
        // 执行POST请求
        return httpClient.newCall(request).execute();
    }

    /**
     * 执行Http请求并返回body的字符串内容
     */
    private String fetchBodyWithParams(String uri, NameValuePair... params) throws IOException {
        Response resp = executeRequest(uri, params);
        return resp.body().string();
    }

    /**
     * Returns a raw map with two keys. "string" holds the body text, and "cookie" holds the Cookie
     * header of the request actually sent on the network, meaning the cookies that went out rather
     * than the ones the server set in reply.
     */
    private HashMap executeFetchMap(String uri, NameValuePair... params) throws IOException {
        Response resp = executeRequest(uri, params);
        HashMap map = new HashMap();
        map.put("string", resp.body().string() );
        map.put("cookie", resp.networkResponse().request().headers().get("Cookie"));
        return map;
    }

    public static HashMap fetchBodyAndCookie(String uri, NameValuePair... params) throws IOException {
        return HttpHelper.getInstance().executeFetchMap(uri, params);
    }

    public static String fetchBody(String uri) throws IOException {
        return HttpHelper.getInstance().fetchBody2(uri);
    }

    /**
     * 执行网络连接请求并返回实体的字符串内容
     */
    public static String fetchBodyWithParamsStatic(String uri, NameValuePair... params) throws IOException {
        return HttpHelper.getInstance().fetchBodyWithParams(uri, params);
    }

    /**
     * 请求信息键值对
     */
    public static class NameValuePair {
        /**
         * Package-private and read directly by buildRequest; the no-argument constructor leaves
         * both null.
         */
        String name;
        String value;

        public NameValuePair(){

        }
        public NameValuePair(String name, String value){
            this.name = name;
            this.value = value;
        }
    }

}
