// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.callback.SaveCallback).
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface SaveCallback {

    /** @param objectUrl the URL the object is served at, as the app's callers read it */
    void onSuccess(String objectUrl);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ex);
}
