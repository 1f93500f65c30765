// Stand-in for the old Alibaba OSS Android SDK (com.alibaba.sdk.android.oss.storage.OSSBucket): a
// bucket with the service settings in force when it was resolved.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

public class OSSBucket {
    final String name;
    final String hostId;
    final AccessControlList acl;
    final TokenGenerator tokenGenerator;
    final ClientConfiguration configuration;

    public OSSBucket(String name, String hostId, AccessControlList acl, TokenGenerator tokenGenerator,
                     ClientConfiguration configuration) {
        this.name = name;
        this.hostId = hostId;
        this.acl = acl;
        this.tokenGenerator = tokenGenerator;
        this.configuration = configuration;
    }
}
