/*
 * Broadcast receiver that, on each delivery, reads the mobile and Wi-Fi states and records the
 * connected kind under "network_state" in AppPreferences. Wi-Fi wins when both are connected. When
 * neither is connected nothing is written, so the last stored value stays. Any exception,
 * including one from a missing Wi-Fi NetworkInfo, is caught and printed.
 */
package com.lanneria.athit.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.ui.widget.ColorToast;

public class NetWorkStateDetector extends BroadcastReceiver {

    private AppPreferences prefs;
    private ColorToast toast;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            toast = new ColorToast(context);
            prefs = new AppPreferences(context);

            ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            //mobile 3G数据状态
            NetworkInfo mobileInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A device without mobile data returns null here, which is treated as disconnected so
            // the comparisons below still work.
            NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : NetworkInfo.State.DISCONNECTED;

            //wifi数据状态
            NetworkInfo.State wifi = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            if (wifi != null && mobile != null && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED == mobile) {
                prefs.putString("network_state", "mobile");
                return;
            }

            if (wifi != null && mobile != null && NetworkInfo.State.CONNECTED == wifi && NetworkInfo.State.CONNECTED != mobile) {
                prefs.putString("network_state", "wifi");
                return;
            }

            // When both are connected, "wifi" is recorded, the same as the Wi-Fi-only case.
            if (wifi != null && mobile != null && NetworkInfo.State.CONNECTED == wifi && NetworkInfo.State.CONNECTED == mobile) {
                prefs.putString("network_state", "wifi");
                return;
            }
            if (wifi != null && mobile != null && NetworkInfo.State.CONNECTED != wifi && NetworkInfo.State.CONNECTED != mobile) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
