// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.storage.OSSData): uploads
// the object's bytes by HTTP PUT to http://<bucket>.<host>/<key> over HttpURLConnection (so the JVM
// proxy settings apply), signed with the bucket's TokenGenerator, and reports the object URL.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OSSData {
    private final OSSBucket bucket;
    private final String key;
    private byte[] data;
    private String contentType;

    public OSSData(OSSBucket bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }

    public void setData(byte[] data, String contentType) {
        this.data = data;
        this.contentType = contentType;
    }

    public void uploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = upload();
                    // This stub reports progress only once, after the whole body is sent, with
                    // byteCount equal to totalSize; the SDK's own upload reports it while the
                    // bytes go out.
                    callback.onProgress(key, data.length, data.length);
                    callback.onSuccess(url);
                } catch (OSSException e) {
                    callback.onFailure(key, e);
                } catch (IOException | RuntimeException e) {
                    callback.onFailure(key, new OSSException(e));
                }
            }
        }).start();
    }

    private String upload() throws IOException, OSSException {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());
        String aclHeader = bucket.acl == null ? "" : "x-oss-object-acl:" + bucket.acl.getHeaderValue() + "\n";
        String token = bucket.tokenGenerator == null ? null : bucket.tokenGenerator.generateToken(
                "PUT", "", contentType, date, aclHeader, "/" + bucket.name + "/" + key);
        if (token == null) {
            throw new OSSException("no signature for " + key);
        }
        String url = "http://" + bucket.name + "." + bucket.hostId + "/" + key;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(bucket.configuration.getConnectTimeout());
            conn.setReadTimeout(bucket.configuration.getSocketTimeout());
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(data.length);
            conn.setRequestProperty("Date", date);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("Authorization", token);
            if (bucket.acl != null) {
                conn.setRequestProperty("x-oss-object-acl", bucket.acl.getHeaderValue());
            }
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            int status = conn.getResponseCode();
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                in.close();
            }
            if (status / 100 != 2) {
                throw new OSSException("HTTP " + status + " for " + key);
            }
            return url;
        } finally {
            conn.disconnect();
        }
    }
}
