/*
 * Broadcast receiver for all 4x1 widgets. Each path builds a Remote4x1View2 for a widget id, calls
 * refresh() to fill it, and pushes it with updateAppWidget. onUpdate does this for the ids the
 * system passes in. onReceive does it for the single id carried by the custom update action, or
 * for every instance of this provider on any other intent. onDeleted hands removed ids to
 * WidgetDBHelper so their stored configuration is dropped.
 */
package com.drasatro.duck.feature.appwidget.config._4x1

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.drasatro.duck.feature.appwidget.base.BaseWidgetProvider
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TLog

class AppWidget4x1Provider : BaseWidgetProvider() {
    companion object {
        const val TAG = "AppWidget4x1Provider"
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        TLog.e(TAG, "onUpdate：" + appWidgetIds.size)
        for (id in appWidgetIds) {
            // A new view object is built per id because Remote4x1View2 binds its widget id at
            // construction.
            val remoteView = Remote4x1View2(context, id)
            remoteView.refresh()
            appWidgetManager.updateAppWidget(id, remoteView)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        super.onDeleted(context, appWidgetIds)
        appWidgetIds.forEach {
            // Each removed id is passed to WidgetDBHelper.delete, so no configuration row is kept
            // for a widget that no longer exists.
            WidgetDBHelper.delete(it)
        }
    }

    override fun onReceive(context: Context, intent: Intent?) {
        super.onReceive(context, intent)
        TLog.e(TAG, "onReceive")
        val manager = AppWidgetManager.getInstance(context)
        // The safe call makes a null intent or null action compare false, and the match ignores
        // case; anything not matching falls to the refresh-all branch.
        if (intent?.action.equals("com_drasatro_duck_4x1_update", true)) {
            // A missing widgetId extra yields -1, and the update is then skipped.
            val widgetId = intent!!.getIntExtra("widgetId", -1)
            if (widgetId != -1) {
                val remoteView = Remote4x1View2(context, widgetId)
                remoteView.refresh()
                manager.updateAppWidget(widgetId, remoteView)
            }
        } else {
            // Returns the ids of every widget currently bound to this provider class, so all 4x1
            // instances are redrawn.
            val widgetIds = manager.getAppWidgetIds(
                ComponentName(
                    context, AppWidget4x1Provider::class.java
                )
            )
            widgetIds?.forEach {
                val remoteView = Remote4x1View2(context, it)
                remoteView.refresh()
                manager.updateAppWidget(it, remoteView)

            }
        }
    }
}
