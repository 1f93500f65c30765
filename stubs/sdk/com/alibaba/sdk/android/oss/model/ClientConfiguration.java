// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.model.ClientConfiguration):
// connection timeouts of the upload.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {
    private int connectTimeout;
    private int socketTimeout;

    public void setConnectTimeout(int connectTimeoutMs) {
        this.connectTimeout = connectTimeoutMs;
    }

    public void setSocketTimeout(int socketTimeoutMs) {
        this.socketTimeout = socketTimeoutMs;
    }

    /** One upload runs on one connection here, so the limit has no effect. */
    public void setMaxConnections(int maxConnections) {
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }
}
