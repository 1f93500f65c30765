package com.lanneria.athit.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.lanneria.athit.R;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.model.SessionStore;
import com.lanneria.athit.ui.widget.ColorToast;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.stat.StatService;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享帮助类
 */
public class ShareHelper {

    /**
     * 分享到微信
     *
     * @param activity             Activity
     * @param webpageUrl           连接 URL
     * @param description          连接描述
     * @param title                连接标题
     * @param scene                分享场景："WXSceneSession"分享到会话；其他值分享到朋友圈
     * @param thumnail             未使用
     * @return 分享到会话时为 true
     */
    public boolean shareToWeChat(Activity activity, String webpageUrl, String description, String title,
                                 String scene, String thumnail) {
        boolean toWeixinFriend = true;
        ColorToast toast = new ColorToast(activity);
        Bitmap bitmap = null;
        // Written as "timeline" whatever scene is passed in.
        CacheStore.get(activity).put("WX_type", "timeline", 300);

        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
        // A missing WeChat only shows a toast; registration and sending still go ahead.
        if (!api.isWXAppInstalled()) {
            toast.showPrimaryToast(activity, toast, "没有发现亲安装了微信哦", Toast.LENGTH_SHORT);
        }

        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        // 初始化一个 WXWebpageObject 对象
        WXWebpageObject webpage = new WXWebpageObject();
        // 此处值为链接
        webpage.webpageUrl = webpageUrl;
        //发送的事件体
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = description;
        msg.title = title;
        msg.mediaObject = webpage;
        // A failed decode leaves bitmap null, and that null is what compress receives.
        try {
            // 缩略图
            bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.athitlogo);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        msg.thumbData = ThumbnailHelper.compress(bitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Gives "text" followed by the millisecond clock, e.g. "text12345" when the clock reads
        // 12345.
        req.transaction = appendTimestamp("text");
        req.message = msg;
        // scene must be non-null because equals is called on it. Any value other than exactly
        // "WXSceneSession" shares to the timeline.
        req.scene = scene.equals("WXSceneSession") ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        api.sendReq(req);

        // Uses the same test as the scene choice, so the return value and the counted event always
        // match where the message went.
        if (scene.equals("WXSceneSession")) {
            //埋点，计数：通过微信分享，好友
            StatService.trackCustomEvent(activity, "Click_Share_By_Wechat", "通过微信分享");
        } else {
            //埋点，计数：通过微信分享，朋友圈
            StatService.trackCustomEvent(activity, "Click_Share_By_Wechat_TimeLine", "通过朋友圈分享");
            toWeixinFriend = false;
        }
        return toWeixinFriend;
    }

    /**
     * 分享到微博
     */
    public void shareToWeibo(final Activity activity, String title, String url, String description) {
        ColorToast toast = new ColorToast(activity);
        IWeiboShareAPI weiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, "YOUR_WEIBO_APP_KEY");
        weiboShareAPI.registerApp();

        // 如果有微博客户端，则调用客户端分享
        if (weiboShareAPI.isWeiboAppInstalled()) {
            // An unsupported client version only shows a toast; the request is still built and
            // sent.
            if (!weiboShareAPI.isWeiboAppSupportAPI()) {
                toast.showPrimaryToast(activity, toast, "当前微博客户端不支持分享", Toast.LENGTH_SHORT);
            }
            // 微博多媒体消息
            com.sina.weibo.sdk.api.b weiboMultiMessage = new com.sina.weibo.sdk.api.b();

            // 创建分享网页对象
            WebpageObject mediaObject = new WebpageObject();
            // 唯一标识
            mediaObject.c_3 = com.sina.weibo.sdk.utils.j.a();
            mediaObject.d = description;
            // 分享的链接
            mediaObject.e = url;
            mediaObject.setThumbImage(getShareBitmap(activity));
            mediaObject.a = title;
            mediaObject.g = "来自athit的分享";
            // 放入多媒体消息
            weiboMultiMessage.c_3 = mediaObject;

            // 初始化微博的分享消息
            com.sina.weibo.sdk.api.share.g request = new com.sina.weibo.sdk.api.share.g();
            request.a = String.valueOf(System.currentTimeMillis());
            request.c = weiboMultiMessage;

            AuthInfo authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY",
                    "https://api.weibo.com/oauth2/default.html", "email," +
                    "direct_messages_read,direct_messages_write,friendships_groups_read," +
                    "friendships_groups_write,statuses_to_me_read," +
                    "follow_app_official_microblog," + "invitation_write");
            // With no stored session an empty token is passed. A successful authorisation replaces
            // the stored session in onComplete, so later shares reuse it.
            Oauth2AccessToken accessToken = SessionStore.load(activity.getApplicationContext());
            String token = "";
            if (accessToken != null) {
                token = accessToken.c();
            }

            weiboShareAPI.sendRequest(activity, request, authInfo, token, new WeiboAuthListener() {
                @Override
                public void onWeiboException(WeiboException e) {
                    StatService.trackCustomEvent(activity, "Weibo_Share_Error", "微博分享失败");
                }

                @Override
                public void onComplete(Bundle bundle) {
                    Oauth2AccessToken newToken = Oauth2AccessToken.parseAccessToken(bundle);
                    SessionStore.save(activity.getApplicationContext(), newToken);
                }

                @Override
                public void onCancel() {

                }
            });

        } else {
            toast.showPrimaryToast(activity, toast, "没发现亲安装了微博哦", Toast.LENGTH_SHORT);
        }
        // Counted on every call, including when no Weibo client is installed.
        StatService.trackCustomEvent(activity, "Click_Share_By_Weibo", "通过微博分享");
    }

    /**
     * 分享至QQ空间
     */
    public void shareToQzone(final Activity activity, String targetUrl, String summary, String title,
                             int type, ArrayList<String> images, IUiListener iUiListener) {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        final Bundle params = new Bundle();
        // type is passed through unchanged as "req_type".
        params.putInt("req_type", type);
        //标题
        params.putString("title", title);
        //简要描述
        params.putString("summary", summary);
        //跳转的链接
        params.putString("targetUrl", targetUrl);
        // A null or empty list falls back to a single default logo URL. Qzone receives the whole
        // list, while shareToQQ sends only the first entry.
        if (images != null && images.size() > 0) {
            params.putStringArrayList("imageUrl", images);
        } else {
            ArrayList<String> default_image = new ArrayList<>();
            default_image.add(0, "http://cdn.app.example/static/logo/logo_128.png");
            params.putStringArrayList("imageUrl", default_image);
        }

        mTencent.shareToQzone(activity, params, iUiListener);
        StatService.trackCustomEvent(activity, "Click_Share_By_Qzone", "通过QQ空间分享");
    }

    /**
     * 分享至QQ好友
     */
    public void shareToQQ(final Activity activity, String targetUrl, String summary, String title,
                          int type, ArrayList<String> images, IUiListener iUiListener) {
        Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        final Bundle params = new Bundle();
        params.putInt("req_type", type);
        //标题
        params.putString("title", title);
        //点击之后的跳转链接
        params.putString("targetUrl", targetUrl);
        //描述
        params.putString("summary", summary);
        //来自哪里
        params.putString("appName", "athit");
        params.putInt("cflag", 0);
        params.putString("site", targetUrl);
        // Only images.get(0) is used; any further URLs are ignored.
        if (images != null && images.size() > 0) {
            //只取第一张
            params.putString("imageUrl", images.get(0));
        } else {
            //默认图片
            params.putString("imageUrl",
                    "http://cdn.app.example/static/logo/logo_128.png");
        }

        mTencent.shareToQQ(activity, params, iUiListener);
        StatService.trackCustomEvent(activity, "Click_Share_By_QQ", "通过QQ好友分享");
    }

    private Bitmap getShareBitmap(Activity activity) {
        // The logo must be a BitmapDrawable; any other drawable type makes this cast throw
        // ClassCastException.
        return ((BitmapDrawable) activity.getResources().getDrawable(
                R.drawable.athitlogo)).getBitmap();
    }

    /**
     * 生成带时间戳的事务标识
     *
     * @param type 前缀，可为 null
     * @return
     */
    private String appendTimestamp(String type) {
        // A null prefix gives the bare millisecond value, with no leading text.
        if (type == null) {
            return String.valueOf(System.currentTimeMillis());
        } else {
            return type + System.currentTimeMillis();
        }
    }
}
