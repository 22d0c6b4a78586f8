/*
 * Receives broadcasts and system callbacks for the 2x2 widget and redraws instances. For each id
 * it builds a Remote2x2View2, calls refresh and pushes the result through AppWidgetManager. A
 * custom update action targets one widget, and any other broadcast redraws every placed instance
 * of this provider. When widgets are deleted, their stored configurations are removed through
 * WidgetDBHelper.
 */
package com.drasatro.duck.feature.appwidget.config._2x2

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.drasatro.duck.feature.appwidget.base.BaseWidgetProvider
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TLog

/**
 *  2x2 桌面小部件的 Provider
 */
class AppWidget2x2Provider : BaseWidgetProvider() {

    ////============接收来自widget的广播================
    override fun onReceive(context: Context, intent: Intent?) = super.onReceive(context, intent).also {
            // The base onReceive has already run by this point, since the also block executes
            // after it returns.
            TLog.e(TAG, "onReceive： intent.action:" + intent?.action)
            val manager = AppWidgetManager.getInstance(context)
            // The action is matched ignoring case. A null intent gives a null action, which never
            // matches, so it falls through to the full redraw.
            if (intent?.action.equals("com_drasatro_duck_2x2_update", true)) {
                //内部更新
                val widgetId = intent?.getIntExtra("widgetId", -1) ?: -1
                // -1 means the sender omitted the id, so nothing is redrawn.
                if (widgetId != -1) {
                    Remote2x2View2(context, widgetId).apply { refresh() }
                        .let {
                            manager.updateAppWidget(widgetId, it)
                        }
                }
            } else {
                //来自系统广播，或其它app广播
                val widgetIds = manager.getAppWidgetIds(ComponentName(context, AppWidget2x2Provider::class.java))
                widgetIds?.forEach { widgetId ->
                    Remote2x2View2(context, widgetId).apply { refresh() }
                        .let {
                            manager.updateAppWidget(widgetId, it)
                        }
                }
            }
        }

    //=================原生更新接口===========================
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        appWidgetIds?.forEach { widgetId ->
            Remote2x2View2(context, widgetId).apply { refresh() }
                .let {
                    appWidgetManager.updateAppWidget(widgetId, it)
                }
        }
        // Widgets are redrawn before the base class handles the update.
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    //widget1个控件删除
    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // Drops the stored configuration row of each deleted widget.
        appWidgetIds?.forEach { it ->
            WidgetDBHelper.delete(it)
        }
    }

    companion object {

        // log
        const val TAG = "AppWidget2x2Provider"
    }
}
