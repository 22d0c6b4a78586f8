/*
 * Keeps the 4x2 wallet widgets drawn. Every redraw builds a fresh Basic4x2RemoteView, lets
 * updateData fill it from the stored widget settings, and hands it to AppWidgetManager for one
 * widget id. onReceive redraws either the single widget named in a custom broadcast or every
 * instance of this provider. onUpdate redraws the ids it is given, and onDeleted removes each
 * deleted widget's stored settings.
 */
package com.drasatro.duck.feature.widget.basic._4x2;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.drasatro.duck.feature.appwidget.base.BaseWidgetProvider;
import com.drasatro.duck.helper.WidgetDBHelper;
import com.drasatro.duck.util.TLog;

public class Basic4x2Provider extends BaseWidgetProvider {
    private static final String TAG = Basic4x2Provider.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        TLog.e(TAG, "onReceive");
        int[] appWidgetIds ;
        // Only the custom wallet update action, matched ignoring case, targets a single widget.
        // Any other broadcast, or a null intent, falls through to redrawing every placed instance
        // of this provider.
        if (intent == null || !"com_drasatro_duck_wallet_update".equalsIgnoreCase(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, Basic4x2Provider.class));
            if (appWidgetIds == null || appWidgetIds.length == 0) return;
            for (int widgetId : appWidgetIds) {
                Basic4x2RemoteView remoteView = new Basic4x2RemoteView(context);
                remoteView.updateData(widgetId);
                appWidgetManager.updateAppWidget(widgetId, remoteView);
            }
        } else {
            // 0 doubles as "missing" here, so a broadcast without the widgetId extra is ignored.
            int widgetId = intent.getIntExtra("widgetId", 0);
            if (widgetId == 0) return;
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            Basic4x2RemoteView remoteView = new Basic4x2RemoteView(context);
            remoteView.updateData(widgetId);
            appWidgetManager.updateAppWidget(widgetId, remoteView);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        TLog.e(TAG, "onUpdate：" + appWidgetIds.length);
        for (int widgetId : appWidgetIds) {
            // A new remote view per id keeps one widget's texts, colors and click intents from
            // carrying over to the next.
            Basic4x2RemoteView remoteView = new Basic4x2RemoteView(context);
            remoteView.updateData(widgetId);
            appWidgetManager.updateAppWidget(widgetId, remoteView);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        TLog.e(TAG, "onDeleted：" + appWidgetIds.length);
        for (int widgetId : appWidgetIds) {
            // Without this, the settings of a removed widget would stay in WidgetDBHelper's store.
            WidgetDBHelper.delete(widgetId);
        }
    }
}
