// Stand-in for the Weibo SDK (com.sina.weibo.sdk.api.share.BaseResponse): a share result (errCode 0
// ok, 1 cancelled, 2 failed, as its reader NewsWebViewActivity.onResponse takes them).
package com.sina.weibo.sdk.api.share;

public abstract class BaseResponse {
    public int errCode;
}
