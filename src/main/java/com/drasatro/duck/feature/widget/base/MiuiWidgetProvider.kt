/*
 * Keeps a stored WidgetBean row for every widget id of the subclass's provider and redraws each
 * widget, both for the "miui.appwidget.action.APPWIDGET_UPDATE" broadcast and for standard
 * updates. onReceive and onUpdate walk the widget ids, insert a default bean from
 * generateWidgetBean where WidgetDBHelper has none, then refresh the view built by generateWidget.
 * onAppWidgetOptionsChanged copies settings from rows under old ids onto rows under new ids when
 * the options bundle reports an id change.
 */
package com.drasatro.duck.feature.widget.base

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TLog

abstract class MiuiWidgetProvider: BaseWidgetProvider() {

    override fun onReceive(context: Context, intent: Intent) {
        TLog.e("logcat", "miui@miui-onReceive:${intent.action}")
        // Set before any widget is built because generateWidget implementations read it, as
        // Basic2x2Provider does when it builds its remote view.
        this.context = context
        if (intent.action == "miui.appwidget.action.APPWIDGET_UPDATE") {
            val manager = AppWidgetManager.getInstance(context)
            val widgetIds = manager.getAppWidgetIds(ComponentName(context, provider)) ?: return
            for (widgetId in widgetIds) {
                val widgetBean = WidgetDBHelper.query(widgetId)
                TLog.e("logcat", "miui@miui-onReceive-widgetId:${widgetId}  -- widgetBean:$widgetBean")
                if (widgetBean == null) {
                    // A missing row is created from the subclass defaults before refresh, so the
                    // view has a stored bean to read; the user is then refreshed through
                    // UserHelper.
                    WidgetDBHelper.insert(generateWidgetBean(widgetId))
                    UserHelper.getInstance().updateUser()
                }
                generateWidget(widgetId).refresh(intent)
            }
        } else {
            super.onReceive(context, intent)
        }
    }

    /**
     * 适配小米桌面的特殊性
     */
    override fun onAppWidgetOptionsChanged(context: Context?, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)


        // Runs only for an id change not yet handled; the completion flag set below makes a later
        // callback with this bundle skip the copy.
        if (newOptions.getBoolean("miuiIdChanged") && !newOptions.getBoolean("miuiIdChangedComplete")) {
            var oldIds = newOptions.getIntArray("miuiOldIds")
            val newIds = newOptions.getIntArray("miuiNewIds")
            if (oldIds != null) {
                var i = 0
                for (oldId in oldIds) {
                    // Ids are paired by position, so oldIds[i] maps to newIds[i]; newIds must
                    // exist and be at least as long as oldIds, or this line throws.
                    val newId = newIds?.get(i++)!!
                    // 兼容原有适配小米的widgetId
                    val oldWidgetBean = WidgetDBHelper.query(oldId)
                    if (oldWidgetBean != null) {
                        // 更新存储位置
                        val widgetBean = WidgetDBHelper.query(newId)
                        // Settings move only when rows exist under both ids, and the guid moves
                        // with them.
                        if (widgetBean != null) {
                            widgetBean.bookId = oldWidgetBean.bookId
                            widgetBean.alpha = oldWidgetBean.alpha
                            widgetBean.backgroundColor = oldWidgetBean.backgroundColor
                            widgetBean.data = oldWidgetBean.data
                            widgetBean.guid = oldWidgetBean.guid
                            widgetBean.textColor = oldWidgetBean.textColor
                            widgetBean.widgetType = oldWidgetBean.widgetType
                            WidgetDBHelper.update(widgetBean)
                        }
                    }

                    newOptions.putBoolean("miuiIdChangedComplete", true)
                    appWidgetManager.updateAppWidgetOptions(newId, newOptions)

                    generateWidget(newId).refresh()
                }

            }
        }
    }

    /**
     * Uses the same create-if-missing loop as onReceive, but skips the user update and passes no
     * intent to refresh.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        if (appWidgetIds != null) {
            for (widgetId in appWidgetIds) {
                val widgetBean = WidgetDBHelper.query(widgetId)
                if (widgetBean == null) {
                    WidgetDBHelper.insert(generateWidgetBean(widgetId))
                }
                generateWidget(widgetId).refresh()
            }
        }
    }

    abstract fun generateWidgetBean(widgetId: Int) : WidgetBean
}
