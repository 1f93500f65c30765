// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.model.AccessControlList).
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PUBLIC_READ("public-read");

    private final String headerValue;

    AccessControlList(String headerValue) {
        this.headerValue = headerValue;
    }

    /** The value of the x-oss-object-acl header. */
    public String getHeaderValue() {
        return headerValue;
    }
}
