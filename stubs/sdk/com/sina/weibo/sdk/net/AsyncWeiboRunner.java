// Stand-in for the Weibo SDK (com.sina.weibo.sdk.net.AsyncWeiboRunner): sends the request over
// HttpURLConnection on a background thread (so the JVM proxy settings apply) and reports the body of
// a 200 answer, or a WeiboException, to the listener on that thread.
package com.sina.weibo.sdk.net;

import android.content.Context;

import com.sina.weibo.sdk.exception.WeiboException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncWeiboRunner {

    public AsyncWeiboRunner(Context context) {
    }

    public void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
                             final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The listener runs on this new thread; the SDK's runner answers through an
                    // AsyncTask on the main thread.
                    listener.onComplete(request(url, params, httpMethod));
                } catch (IOException e) {
                    listener.onWeiboException(new WeiboException(e));
                } catch (WeiboException e) {
                    listener.onWeiboException(e);
                }
            }
        }).start();
    }

    private static String request(String url, WeiboParameters params, String httpMethod) throws IOException {
        String query = params.encodeUrl();
        boolean post = "POST".equalsIgnoreCase(httpMethod);
        HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + query).openConnection();
        try {
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            String text = body.toString("UTF-8");
            if (status != HttpURLConnection.HTTP_OK) {
                throw new WeiboException("HTTP " + status + ": " + text);
            }
            return text;
        } finally {
            conn.disconnect();
        }
    }
}
