/*
 * Activity that receives WeChat callbacks: onCreate hands its intent to the SDK with itself as
 * handler and closes at once. onResp shows a toast for cancelled or denied results. On success it
 * reads WX_type from CacheStore and shows a toast for a timeline share. For an auth result it
 * caches the code under WXCode with a lifetime of 300 and triggers a WXCode event that carries it.
 */
package com.lanneria.athit.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;
import com.lanneria.athit.model.CacheStore;
import com.lanneria.athit.ui.widget.ColorToast;
import com.lanneria.athit.util.logger.LoggerFacade;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信登陆结果接口.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Shared event manager used to publish the auth code.
     */
    SingletonEventManager eventManager = SingletonEventManager.getInstance();
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private IWXAPI iwxapi;
    private ColorToast toast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        toast = new ColorToast(WXEntryActivity.this);
        //第二个参数默认appID
        iwxapi = WXAPIFactory.createWXAPI(this, "", false);

        //处理微信回调.
        iwxapi.handleIntent(getIntent(), this);
        // The activity has no UI of its own and closes as soon as the intent is handed off.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent returning the latest intent.
        setIntent(intent);
    }


    @Override
    public void onReq(BaseReq req) {
        LoggerFacade.info("WXEntryActivity", "on Req");
    }

    //授权及分享结果回调.
    @Override
    public void onResp(BaseResp resp) {
        LoggerFacade.info("", "OnResp");
        CacheStore cacheStore = CacheStore.get(this);
        // Error codes other than the three handled ones fall through the switch with no feedback.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                toast.showPrimaryToast(this, toast, "用户取消授权", Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                toast.showDangerToast(this, toast, "用户拒绝授权", Toast.LENGTH_SHORT);
                break;
            case BaseResp.ErrCode.ERR_OK:

                // With no WX_type cached, a successful response is ignored.
                if (cacheStore.getAsString("WX_type") != null) {
                    if (cacheStore.getAsString("WX_type").equals("timeline")) {
                        //分享到朋友圈.
                        toast.showSuccessToast(this, toast, "", Toast.LENGTH_SHORT);
                    } else if (cacheStore.getAsString("WX_type").equals("auth")) {
                        //微信登陆
                        if (((SendAuth.Resp) resp).code != null) {
                            // Reached only for a non-null code, which is cached under WXCode with
                            // a lifetime of 300 and also sent in the event's params under the key
                            // code.
                            final String code = ((SendAuth.Resp) resp).code;
                            cacheStore.put("WXCode", code, 300);
                            //发送授权code
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("code", code);
                            eventManager.trigger(new Event("WXCode", params));
                        }
                    }
                }

                break;
        }

    }
}
