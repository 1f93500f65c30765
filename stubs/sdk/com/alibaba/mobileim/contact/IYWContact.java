// Stand-in for Alibaba OpenIM's IYWContact: an IM account (user id within an app key).
package com.alibaba.mobileim.contact;

public interface IYWContact {
    String getUserId();

    String getAppKey();

    /** null when no display name is known. */
    String getShowName();
}
