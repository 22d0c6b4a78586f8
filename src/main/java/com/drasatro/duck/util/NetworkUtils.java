/*
 * Reports whether either the Wi-Fi or the mobile network is connected, and shows a "no connection"
 * toast as a side effect when neither is.
 */
package com.drasatro.duck.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drasatro.duck.App;

/**
 * 网络相关
 */
public class NetworkUtils {
    /**
     * 检测wifi和移动网络 true 有网络 false 无网络
     */
    public static boolean checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) App.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifiConnect = wifiNetInfo != null && wifiNetInfo.isConnected();
        // Mobile is checked only when Wi-Fi is down, and a null NetworkInfo counts as
        // disconnected. No other network type is examined, so a device whose only link is another
        // transport gets false.
        if (!isWifiConnect) {
            if (null == mobNetInfo || !mobNetInfo.isConnected()) {
                ToastUtils.showToast(App.getContext(), "当前无网络连接");
                return false;
            }
        }
        return true;
    }
}
