/*
 * Keeps wallet home-screen widgets drawn: a broadcast with the wallet update action redraws only
 * the widget named by its "widgetId" extra, while any other broadcast, and each onUpdate call,
 * builds a WalletRemoteView for every given or placed instance and pushes it through
 * AppWidgetManager. When widgets are removed, their stored rows are deleted through WidgetDBHelper
 * by widget id.
 */
package com.drasatro.duck.feature.appwidget.config.wallet;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drasatro.duck.feature.appwidget.base.BaseWidgetProvider;
import com.drasatro.duck.helper.WidgetDBHelper;
import com.drasatro.duck.util.TLog;

public class WalletWidgetProvider extends BaseWidgetProvider {

    private static final String TAG = WalletWidgetProvider.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        TLog.e(TAG, "onReceive");
        if (intent != null && "com_drasatro_duck_wallet_update".equalsIgnoreCase(intent.getAction())) {
            int widgetId = intent.getIntExtra("widgetId", 0);
            // The extra defaults to 0, which equals AppWidgetManager.INVALID_APPWIDGET_ID, so a
            // broadcast without a usable id is dropped.
            if (widgetId == 0) return;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            WalletRemoteView remoteViews = new WalletRemoteView(context);

            remoteViews.updateData(widgetId);

            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        } else {
            // Any other action refreshes every instance of this provider currently placed; with
            // none placed there is nothing to draw.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName componentName = new ComponentName(context, WalletWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(componentName);
            if (appWidgetIds == null || appWidgetIds.length == 0)
                return;
            for (int appWidgetId : appWidgetIds) {
                WalletRemoteView remoteViews = new WalletRemoteView(context);

                remoteViews.updateData(appWidgetId);

                appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        TLog.e(TAG, "onUpdate：" + appWidgetIds.length);
        for (int widgetId : appWidgetIds) {
            WalletRemoteView remoteViews = new WalletRemoteView(context);
            remoteViews.updateData(widgetId);
            appWidgetManager.updateAppWidget(widgetId, remoteViews);
        }
        // The base class is called only after every widget has received its view.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        TLog.e(TAG, "onDeleted：" + appWidgetIds.length);
        for (int widgetId : appWidgetIds) {
            // Each removed id loses its stored data, so a later widget reusing nothing inherits
            // it.
            WidgetDBHelper.delete(widgetId);
        }
    }

}
