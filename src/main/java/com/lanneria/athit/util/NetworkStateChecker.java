/*
 * Checks connectivity through the system ConnectivityManager. The two isNetworkAvailable methods
 * say whether an active network is available, one for a passed Activity and one for the Activity
 * given to the constructor. updateNetworkState compares the Wi-Fi and mobile states and records
 * the result under the "network_state" preference. It also shows colored toasts warning about
 * image loading on mobile data or about having no network.
 */
package com.lanneria.athit.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.widget.Toast;

import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.ui.widget.ColorToast;

/**
 * 网络状态检测
 */
public class NetworkStateChecker {

    private Activity activity;

    private AppPreferences prefs;

    private ColorToast toast;

    public NetworkStateChecker(Activity activity){
        this.activity = activity;
    }

    /**
     * Goes through the application context. It returns false when the service is missing or there
     * is no active network, and true only when the active network reports itself available.
     */
    public static boolean isNetworkAvailable(Activity context) {
        ConnectivityManager connect = (ConnectivityManager) context.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect == null) {
            return false;
        } else {
            // 取得网络状态
            NetworkInfo networkInfo = connect.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same check as the static version, using the activity held since construction, which
     * therefore must not be null here.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connect = (ConnectivityManager) activity.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect == null) {
            return false;
        } else {
            // 取得网络状态
            NetworkInfo networkInfo = connect.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新当前网络-----wifi和3g----3g模式下的时候，图片的加载模式是否启动
     */
    public void updateNetworkState(){
        // Every failure is swallowed here. A network type the device lacks counts as not
        // connected.
        try {
            // With no activity the method does nothing, and the stored state stays as it was.
            if(activity != null){
                // Preferences and toast are rebuilt on every call and tied to the current
                // activity.
                prefs = new AppPreferences(activity);
                toast = new ColorToast(activity);
                //取得连接管理器
                ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                //获取网络的连接情况
                NetworkInfo wifi_info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile_info = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                State wifi_state = wifi_info != null ? wifi_info.getState() : State.DISCONNECTED;
                State mobile_state = mobile_info != null ? mobile_info.getState() : State.DISCONNECTED;
                //判断网络的连接方式
                if (prefs != null) {
                    // Only mobile connected: records "mobile" and warns according to "pic_mode",
                    // which counts as "always" when unset; any other stored mode gets the
                    // data-saving message. If either state is null, none of the four branches
                    // matches and nothing is written or shown.
                    if(wifi_state != null && mobile_state != null && State.CONNECTED != wifi_state && State.CONNECTED == mobile_state){
                        prefs.putString("network_state", "mobile");
                        if(prefs.getStringOrDefault("pic_mode", "always").equals("always")){
                            toast.showPrimaryToast(activity, toast, "当前为总是加载图片模式，请注意您的流量", Toast.LENGTH_SHORT);
                        }else{
                            toast.showPrimaryToast(activity, toast, "已切换至省流量模式，将不加载图片", Toast.LENGTH_SHORT);
                        }
                    }else if(wifi_state != null && mobile_state != null && State.CONNECTED == wifi_state && State.CONNECTED != mobile_state){
                        // Only Wi-Fi connected records "wifi".
                        prefs.putString("network_state", "wifi");
                    }else if(wifi_state != null && mobile_state != null && State.CONNECTED == wifi_state && State.CONNECTED == mobile_state){
                        //优先选择wifi
                        prefs.putString("network_state", "wifi");
                    }else if(wifi_state != null && mobile_state != null && State.CONNECTED != wifi_state && State.CONNECTED != mobile_state){
                        // No preference is written in this case, so "network_state" keeps whatever
                        // the last connected case stored.
                        toast.showDangerToast(activity, toast, "当前无网络!",Toast.LENGTH_SHORT); // 均未连接视为无网络
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
