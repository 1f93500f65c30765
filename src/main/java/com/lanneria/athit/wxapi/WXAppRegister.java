/*
 * Broadcast receiver that, for any broadcast delivered to it, creates a WeChat API object and
 * registers the app with WeChat.
 */
package com.lanneria.athit.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXAppRegister extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {

    IWXAPI api = WXAPIFactory.createWXAPI(context, null);
    // 将该app注册到微信
    api.registerApp("");
  }
}
