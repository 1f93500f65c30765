// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.model.TokenGenerator):
// the app's signing callback; its result is sent as the Authorization header.
package com.alibaba.sdk.android.oss.model;

public interface TokenGenerator {

    String generateToken(String httpMethod, String contentMd5, String contentType, String date,
                         String canonicalizedHeaders, String canonicalizedResource);
}
