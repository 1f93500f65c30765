// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.model.OSSException).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public OSSException(String message) {
        super(message);
    }

    public OSSException(Throwable cause) {
        super(cause);
    }
}
