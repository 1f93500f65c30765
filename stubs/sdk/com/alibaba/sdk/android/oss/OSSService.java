// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.OSSService): keeps the
// global settings (signing callback, host, ACL) the buckets and objects use.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSData;

public class OSSService {
    private TokenGenerator tokenGenerator;
    private String hostId;
    private AccessControlList acl;
    private ClientConfiguration configuration = new ClientConfiguration();

    /**
     * The context is ignored in this stub, unlike the SDK's own service, which keeps it for its
     * work.
     */
    public void setApplicationContext(Context context) {
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
        this.tokenGenerator = tokenGenerator;
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
        this.acl = acl;
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName, hostId, acl, tokenGenerator, configuration);
    }

    public OSSData getOssData(OSSBucket bucket, String objectKey) {
        return new OSSData(bucket, objectKey);
    }
}
