/*
 * Base receiver for the app's home-screen widgets. Subclasses supply the actions they handle,
 * their own provider class and a generateWidget factory. onReceive stores the context, lets
 * AppWidgetProvider dispatch the host's broadcasts and optionally reloads the user. For a handled
 * action it then refreshes either the one widget named in the intent or every instance of the
 * provider. Before refreshing all instances it makes sure each one has a WidgetBean row with
 * per-size defaults, and onDeleted removes those rows.
 */
package com.drasatro.duck.feature.widget.base

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import com.drasatro.duck.common.Common
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.feature.widget.basic._2x2.Basic2x2Provider
import com.drasatro.duck.feature.widget.basic._4x1.Basic4x1Provider
import com.drasatro.duck.feature.widget.basic._4x2.Basic4x2Provider
import com.drasatro.duck.feature.widget.basic._4x4.Basic4x4Provider
import com.drasatro.duck.feature.widget.basic.chart.BasicChartProvider
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.curTime
import com.drasatro.duck.util.formatTime

abstract class BaseWidgetProvider : AppWidgetProvider() {


    /**
     * Actions that trigger a redraw in onReceive; if left empty, no broadcast redraws anything.
     */
    open var actions = emptyArray<String>()
    /**
     * Subclasses set this to their own class. It names the component whose instances get refreshed
     * and selects the default row in createWidgetBean, where the base default matches no branch.
     */
    open var provider: Class<*> = BaseWidgetProvider::class.java

    override fun onReceive(context: Context, intent: Intent) {

        // Stored first, so that generateWidget implementations and other members can read context
        // during this broadcast.
        this.context = context
        // The host's own broadcasts (update, deleted, options changed) reach onUpdate, onDeleted and
        // onAppWidgetOptionsChanged through AppWidgetProvider.
        super.onReceive(context, intent)
        TLog.e(
            "logcat",
            "miui@base-onReceive:${actions.contains(intent.action)}  -- ${intent.action} -- ${actions.joinToString()}  -- ${
                intent.getIntExtra(
                    "widgetId", -1
                )
            }\t\tprovider:$provider"
        )
        // A value of -1, meaning no id extra, makes the broadcast target every instance of this
        // provider.
        val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1)

        val updateType = intent.getIntExtra("type", 0)

        // type 1: the login state may have changed, reload the user first
        if (updateType == 1) {
            UserHelper.getInstance().updateUser()
            TLog.e(
                "logcat", "miui@onReceive  user:${
                    UserHelper.getInstance().isLogin
                }"
            )
        }

        // Unlisted actions stop here after the super dispatch, including the host's own broadcasts
        // unless a subclass lists them.
        if (this.actions.contains(intent.action)) {

            if (widgetId != -1) {
                TLog.e("logcat", "onReceive 1：widgetId:$widgetId")
                // This single-widget path does not create a missing WidgetBean row first; only the
                // all-instances path below does.
                generateWidget(widgetId).refresh(intent)
            } else {
                val widgetIds = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(ComponentName(context, provider))
                widgetIds?.forEach {
                    TLog.e("logcat", "onReceive 2：widgetId:$it")
                    // Runs before generateWidget, so the row is already in place when the widget
                    // is generated.
                    createWidgetBean(it)
                    generateWidget(it).refresh(intent)
                }
            }
        }

    }


    /**
     * Assigned in onReceive and onUpdate. Reading it before either has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var context: Context

    abstract fun generateWidget(widgetId: Int): BaseRemoteView

    /**
     * Inserts a default WidgetBean for the id, chosen by provider. Every branch sets a new uuid,
     * the current user's guid and the first in-use book if there is one; otherwise bookId keeps
     * its default.
     */
    fun createWidgetBean(widgetId_:Int){
        TLog.e("logcat","createWidgetBean ：provider:$provider" +
                " Basic2x2Provider::class.java：${Basic2x2Provider::class.java}\n" +
                "  widgetId:$widgetId_\tWidgetDBHelper.query(widgetId)：${WidgetDBHelper.query(widgetId_)}")
        // Existing rows are never overwritten, so calling this again for the same id does nothing.
        if(WidgetDBHelper.query(widgetId_) != null){
            return
        }

        // Matches by exact class, so a subclass of one of these providers falls through and gets
        // no row.
        when (provider) {
            Basic2x2Provider::class.java -> {
                TLog.e("logcat","createWidgetBean !!Basic2x2Provider!!")
                 val bean =  WidgetBean()
                    bean.localId =Common.uuid()
                    bean.guid = UserHelper.getInstance().user.guid
                    bean. widgetId =widgetId_
                    bean. textColor = "FFCA00"
                    bean. backgroundColor = "FFFFFF"
                    bean. alpha =100
                    val list = BookDBHelper.queryUseingBook()
                    if(list.isNotEmpty()){
                        bean.bookId  = list[0].localId
                    }

                    bean.widgetType = 3
                    // data holds comma-separated entries, each a number and a label joined by #.
                    // The 2x2 row has two entries; the 4x1 and 4x2 rows have three.
                    bean.data = "1#今日支出,5#月收入"
                WidgetDBHelper.insert(bean)
            }
            Basic4x1Provider::class.java -> {
                val bean =  WidgetBean()
                bean.localId =Common.uuid()
                bean.guid = UserHelper.getInstance().user.guid
                bean. widgetId =widgetId_
                bean. textColor = "FFCA00"
                bean. backgroundColor = "FFFFFF"
                bean. alpha =100
                bean. widgetType =2
                bean.data = "1#今日支出,5#月收入,6#月结余"
                val list = BookDBHelper.queryUseingBook()
                if(list.isNotEmpty()){
                    bean.bookId  = list[0].localId
                }
                WidgetDBHelper.insert(bean)
            }
            Basic4x2Provider::class.java -> {

                val bean =  WidgetBean()
                bean.localId =Common.uuid()
                bean.guid = UserHelper.getInstance().user.guid
                bean. widgetId =widgetId_
                bean. textColor = "FFCA00"
                bean. backgroundColor = "FFFFFF"
                bean. alpha =100
                bean. widgetType =1
                bean.data = "1#今日支出,5#月收入,6#月结余"
                val list = BookDBHelper.queryUseingBook()
                if(list.isNotEmpty()){
                    bean.bookId  = list[0].localId
                }
                WidgetDBHelper.insert(bean)
            }
            Basic4x4Provider::class.java -> {
                val bean =  WidgetBean()
                bean.localId =Common.uuid()
                bean.guid = UserHelper.getInstance().user.guid
                bean. widgetId =widgetId_
                bean. widgetType =7
                // The 4x4 row stores the current time in the calendar format followed by #. It
                // sets no alpha and leaves both color strings empty.
                bean.data = "${curTime().formatTime(TimeUtils.getCalendarFormat())}#"
                bean.backgroundColor = ""
                bean.textColor = ""
                val list = BookDBHelper.queryUseingBook()
                if(list.isNotEmpty()){
                    bean.bookId  = list[0].localId
                }
                WidgetDBHelper.insert(bean)
            }
            BasicChartProvider::class.java -> {
                val bean = WidgetBean().apply {
                    localId = Common.uuid()
                    guid = UserHelper.getInstance().user.guid
                    widgetId = widgetId_
                    widgetType = 8
                    // The chart row stores "0" as its data and, like the 4x4 row, never sets
                    // alpha.
                    data = "0"
                    backgroundColor = "FFFFFF"
                    textColor = "FFCA00"
                    val list = BookDBHelper.queryUseingBook()
                    if(list.isNotEmpty()){
                        bookId  = list[0].localId
                    }
                }
                WidgetDBHelper.insert(bean)
            }

        }
    }

    /**
     * AppWidgetProvider's own onUpdate does nothing, so here update broadcasts only log and store
     * the context. Drawing happens only through the handled actions in onReceive.
     */
    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager?,
        appWidgetIds: IntArray?
    ) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        TLog.e(
            "logcat", "miui@base-onUpdate-widgetIds:${appWidgetIds?.joinToString {
                it.toString()
            }}"
        )

        this.context = context
    }



    /**
     * Drops the WidgetBean row of each deleted instance, so createWidgetBean would start from
     * defaults if the same id appeared again.
     */
    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        appWidgetIds?.forEach {
            WidgetDBHelper.delete(it)
        }
    }
}
