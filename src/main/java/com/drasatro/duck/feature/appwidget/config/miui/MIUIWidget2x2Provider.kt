/*
 * Keeps 2x2 home-screen widgets on MIUI drawn and backed by a stored settings row for each widget
 * id. Update broadcasts and onUpdate build a MIUI2x2RemoteView per id, call refresh on it and push
 * it through AppWidgetManager. onUpdate first makes sure each id has a row through
 * ifNotExistInsertWidgetToDb, and onDeleted removes the rows of removed ids. When MIUI reports
 * through the options bundle that widget ids changed, onIdRemap copies each old id's row onto its
 * new id and flags the bundle as done, so the remap is not repeated.
 */
package com.drasatro.duck.feature.appwidget.config.miui

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.appwidget.base.BaseWidgetProvider
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.context

/**
 * 2x2桌面小组件
 * 继承BaseWidgetProvider
 */
class MIUIWidget2x2Provider : BaseWidgetProvider() {

    /**
     * The three update actions redraw every placed instance of this provider; any other action
     * falls through to the base class.
     */
    override fun onReceive(context: Context, intent: Intent) {
        super.onReceive(context, intent)
        TLog.e("logcat", "miui@provider-onReceive-action:${intent.action}")
        when (intent.action) {
            "com_drasatro_duck_2x2_update", "com_drasatro_duck_all_update", "miui.appwidget.action.APPWIDGET_UPDATE" -> {
                val   manager =   AppWidgetManager.getInstance(context);
                // Asking for the ids of this provider's own ComponentName limits the redraw to 2x2
                // instances of this class.
                val   ids =   manager.getAppWidgetIds(ComponentName(context, MIUIWidget2x2Provider::class.java))
                ids?.forEach {
                    val view =   MIUI2x2RemoteView(context, it)
                    view.refresh()
                    manager.updateAppWidget(it, view)
                }
            }
            else ->super.onReceive(context, intent)
        }
    }

    companion object{
        const val TAG = "AppWidget2x2Provider"
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        TLog.e("logcat", "miui@provider-onEnable")
    }


    /**
     * Each id gets a settings row before its view is built and sent, so a newly placed widget
     * starts with the defaults below.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray?) {
        TLog.e("logcat", "miui@provider-onUpdate-widgetIds:${appWidgetIds?.joinToString { "$it" }}")
        appWidgetIds?.forEach {
            ifNotExistInsertWidgetToDb(it)
            val view =   MIUI2x2RemoteView(context, it)
            view.refresh()
            appWidgetManager.updateAppWidget(it, view)
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds)
    }

    /**
     * 新的桌面插件被创建时，在数据库中插入默认数据，如果该桌面插件在数据库中已存在，则不做操作
     */
    fun ifNotExistInsertWidgetToDb(widgetId: Int) {
        WidgetDBHelper.query(widgetId) ?: run {
            TLog.e("logcat", "miui@provider-ifNotExistInsertWidgetToDb-widgetId:${widgetId}  user:${UserHelper.getInstance().user.guid}  book:${BookDBHelper2.queryFirstUsingBook()?.localId}")
            val  widgetBean  =   WidgetBean()
            widgetBean.localId   =   Common.uuid()
            widgetBean.bookId   =  BookDBHelper2.queryFirstUsingBook()?.localId
            widgetBean.guid   = UserHelper.getInstance().user.guid
            widgetBean.widgetId   = widgetId
            widgetBean.textColor   = "FFCA00"
            widgetBean.backgroundColor   = "FFFFFF"
            widgetBean.alpha = 100
            widgetBean.widgetType   =  1
            widgetBean.data = "1#今日支出,5#月收入"
            WidgetDBHelper.insert(widgetBean)
        }
    }

    /**
     * Row removal is keyed by widget id, so an id with no row is simply passed to delete.
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        TLog.e("logcat", "miui@provider-onDeleted-widgetIds:${appWidgetIds?.joinToString { "$it" }}")
        appWidgetIds?.forEach {
            WidgetDBHelper.delete( it)
        }
    }

    override fun onRestored(context: Context?, oldWidgetIds: IntArray?, newWidgetIds: IntArray?) {
        super.onRestored(context, oldWidgetIds, newWidgetIds)
        TLog.e("logcat", "miui@provider-onRestored")
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
        TLog.e("logcat", "miui@provider-onAppWidgetOptionsChanged")
            // Remap runs only while miuiIdChanged is true and miuiIdChangedComplete is not yet
            // set; onIdRemap sets that flag on the bundle it pushes back, so the options change it
            // causes is ignored here. Old ids present with new ids absent throws at the !! check.
            if (newOptions.getBoolean("miuiIdChanged", false) && !newOptions.getBoolean("miuiIdChangedComplete", false)) {
                val widgetIds: IntArray? = newOptions.getIntArray("miuiOldIds")
                if (widgetIds != null) {
                    val newWidgetIds: IntArray? = newOptions.getIntArray("miuiNewIds")
                    onIdRemap(widgetIds, newWidgetIds!!, newOptions)
                }
            }
    }

    /**
     * Ids are paired by position: old [5, 6] with new [9, 10] copies the settings of 5 onto 9 and
     * of 6 onto 10. A new array shorter than the old one throws IndexOutOfBoundsException. An old
     * id with no row gives its new id no row here, but that id's view is still refreshed and
     * pushed.
     */
    fun onIdRemap(oldWidgetIds: IntArray, newWidgetIds: IntArray, options: Bundle?) {
        TLog.e("logcat", "miui@provider-onAppWidgetOptionsChanged-onIdRemap new:${newWidgetIds.joinToString { "$it" }}   -- old:${oldWidgetIds.joinToString { "$it" }}")
        oldWidgetIds.forEachIndexed { index, oldId ->
            val newId = newWidgetIds[index]
            WidgetDBHelper.query(oldId)?.let {
                // Creating the row first means the query below finds one to overwrite; the new row
                // keeps its own localId and widgetId, and only the display and book fields are
                // copied.
                ifNotExistInsertWidgetToDb(newId)
                WidgetDBHelper.query(newId).run {
                    bookId =  it.bookId
                    alpha =   it.alpha
                    backgroundColor =  it.backgroundColor
                    data =    it.data
                    guid =  it.guid
                    textColor =    it.textColor
                    widgetType =   it.widgetType
                    WidgetDBHelper.update(this)
                }
            }
            val view =   MIUI2x2RemoteView(context, newId)
            view.refresh()
            // The same bundle gets the completion flag on every pass and is written to each new
            // id's options before its view is pushed.
            options?.let {
                it.putBoolean("miuiIdChangedComplete", true)
                AppWidgetManager.getInstance(context).updateAppWidgetOptions(newId, it)
            }
            AppWidgetManager.getInstance(context).updateAppWidget(newId, view)
        }
    }
}
