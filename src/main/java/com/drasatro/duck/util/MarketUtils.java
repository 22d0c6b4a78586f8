/*
 * Opens an app store page through an ACTION_VIEW intent on a market URI, defaulting to this app's
 * own listing, and shows a toast if the start fails.
 */
package com.drasatro.duck.util;

import android.content.Intent;
import android.net.Uri;

import com.drasatro.duck.App;

/**
 * 跳转应用市场相关
 */
public class MarketUtils {

    public static void openMarket(){
        openMarket("market://details?id=com.drasatro.duck");
    }

    /**
     * 跳转应用市场
     * @param uriStr  market:/
     */
    public static void openMarket(String uriStr) {
        try {
            Uri uri = Uri.parse(uriStr);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
            // The activity is started from the application context rather than an activity, which
            // Android only allows with FLAG_ACTIVITY_NEW_TASK.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getContext().startActivity(marketIntent);
        } catch (Exception e) {
            ToastUtils.showLoadingToast(App.getContext(),"请至少安装一个应用市场");
        }
    }
}
