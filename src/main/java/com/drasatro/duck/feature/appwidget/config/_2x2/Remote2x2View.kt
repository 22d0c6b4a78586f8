/*
 * Builds the RemoteViews content of one 2x2 widget from its stored configuration. updateData loads
 * the widget row and checks three things: the row belongs to the current user, the user is VIP or
 * has the "appWidget" function, and the row's book exists. If any check fails, it shows the error
 * texts. Otherwise it parses up to two scene entries, applies the configured colors, alpha and a
 * time-of-day image, and fills in labels and amounts. It then attaches PendingIntents for bill
 * editing, reconfiguring and opening the main screen. The private helpers each wrap a single
 * RemoteViews call on this instance.
 */
package com.drasatro.duck.feature.appwidget.config._2x2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.RemoteViews
import androidx.core.util.Pair
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.base.BaseRemoteView
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.color
import com.drasatro.duck.util.ext.support33

class Remote2x2View(val context: Context) : BaseRemoteView(context, R.layout.app_widget_2x2) {

    override fun getProviderClass(): Class<*> {
        return AppWidget2x2Provider::class.java
    }

    override fun updateData(widgetId: Int) {
        val widgetBean = WidgetDBHelper.query(widgetId)
        val user = UserHelper.getInstance().user
        val authority = user.vipFunction?.contains("appWidget") ?: false
        // The error texts and v1/v2 are hidden first, so only the branch taken below decides what
        // shows.
        setViewVisibility(R.id.tv_error_1, GONE)
        setViewVisibility(R.id.tv_error_2, GONE)
        setViewVisibility(R.id.v1, GONE)
        setViewVisibility(R.id.v2, GONE)

        //1.没有权限编辑，获取无配置数据
        if (widgetBean == null || widgetBean.guid != user.guid || (!VIPHelper.isVIP() && !authority) || BookDBHelper.queryById(
                widgetBean.bookId
            ) == null
        ) {
            setColorOf(this, R.id.v, color(R.color.base_color))
            setColorOf(this, R.id.iv_add, color(R.color.white))
            setViewVisibility(R.id.ll_content, GONE)
            setViewVisibility(R.id.tv_error_1, VISIBLE)
            setViewVisibility(R.id.tv_error_2, VISIBLE)
            // No click intents are attached on this path.
            return
        }

        //2.场景分组
        setViewVisibility(R.id.ll_content, VISIBLE)
        val bookId = widgetBean.bookId
        val budgeting = BudgetDataHelper.getBudgeting(bookId)
        // Falls back to 0 when the book has no budget or any nested field is null.
        val budgetType = budgeting?.c?.t ?: 0
        // data holds comma-separated "number#text" entries; for example, "1#a,2#b" gives
        // [(1,"a"),(2,"b")]. An entry without "#", or with a non-integer before it, makes the
        // parse throw.
        val sceneValues = widgetBean.data.split(",").map { str ->
            val array = str.split("#")
            Pair(array[0].toInt(), array[1])
        }
        // Stored colors lack the leading '#', so "FF0000" becomes "#FF0000" for parseColor, which
        // throws on malformed input.
        val textColor = Color.parseColor("#" + widgetBean.textColor)
        val backgroundColor = Color.parseColor("#" + widgetBean.backgroundColor)
        setTextColor(R.id.tv_1, textColor)
        setTextColor(R.id.tv_2, textColor)
        setTextColor(R.id.tv_3, textColor)
        setTextColor(R.id.tv_4, textColor)
        setColorOf(this, R.id.ll_content, textColor)
        setColorOf(this, R.id.v, textColor)
        setColorOf(this, R.id.iv_add, backgroundColor)
        // The text after the first eight characters is compared as a string. Values from "070000"
        // through "205959" pick the first duck image, and all others pick the second.
        val curTime = TimeUtils.getCurrentTime().substring(8)
        if (curTime.compareTo("065959") > 0 && curTime.compareTo("210000") < 0) {
            setImageOf(this, R.id.iv_duck, R.mipmap.ic_app_widget_2x2_duck_1)
        } else {
            setImageOf(this, R.id.iv_duck, R.mipmap.ic_app_widget_2x2_duck_2)
        }
        setAlphaOf(this, R.id.v, widgetBean.alpha)
        setAlphaOf(this, R.id.iv_add, widgetBean.alpha)
        setGone(this, R.id.v1, false)
        // With one entry v2 is hidden; with two it shows.
        setGone(this, R.id.v2, sceneValues.size == 1)

        // Sizes other than 1 or 2 leave tv_1 to tv_4 unset.
        when (sceneValues.size) {
            1 -> {
                setTextOf(this, R.id.tv_1, showKey(budgetType, sceneValues[0]))
                setTextOf(this, R.id.tv_3, WidgetCalcHelper.getAmount(bookId, sceneValues[0]))
            }
            2 -> {
                setTextOf(this, R.id.tv_1, showKey(budgetType, sceneValues[0]))
                setTextOf(this, R.id.tv_2, showKey(budgetType, sceneValues[1]))
                setTextOf(this, R.id.tv_3, WidgetCalcHelper.getAmount(bookId, sceneValues[0]))
                setTextOf(this, R.id.tv_4, WidgetCalcHelper.getAmount(bookId, sceneValues[1]))
            }
        }
        //3.添加点击事件
        val billStarter = BillEditActivity2.getWidgetIntent(context, bookId)
        val duckStarter =  AppWidget2x2ConfigActivity.getConfigIntent(context, widgetId)
        val starter = MainActivity.getWidgetIntent(context)

        setOnClickIntentOf(this, widgetId, R.id.ll_content, billStarter)
        setOnClickIntentOf(this, widgetId, R.id.iv_duck, duckStarter)
        setOnClickIntentOf(this, widgetId, R.id.iv_add, starter)
    }

    private fun setGone(views: RemoteViews, viewId: Int, isGone: Boolean) {
        views.setViewVisibility(viewId, if (isGone) GONE else VISIBLE)
    }

    private fun setTextOf(views: RemoteViews, viewId: Int, text: String) {
        views.setTextViewText(viewId, text)
    }

    private fun setColorOf(views: RemoteViews, viewId: Int, color: Int) {
        views.setInt(viewId, "setColorFilter", color)
    }

    private fun setAlphaOf(views: RemoteViews, viewId: Int, alpha: Int) {
        // alpha is a percentage scaled to 0–255 and truncated; for example, 50 gives 127.
        views.setInt(viewId, "setAlpha", (alpha / 100f * 255).toInt())
    }

    private fun setImageOf(views: RemoteViews, viewId: Int, id: Int) {
        views.setImageViewResource(viewId, id)
    }

    private fun showKey(budgetType: Int, key1: Pair<Int, String>) = WidgetManager.getShowKey(budgetType, key1)

    private fun setOnClickIntentOf(views: RemoteViews, widgetId: Int, viewId: Int, starter: Intent) {
        // Using widgetId as the request code keeps the PendingIntents of different widgets apart.
        // FLAG_CANCEL_CURRENT replaces an existing matching one, so updated extras such as the
        // book id take effect.
        val pendingIntent = PendingIntent.getActivity(context, widgetId, starter, support33(PendingIntent.FLAG_CANCEL_CURRENT))
        views.setOnClickPendingIntent(viewId, pendingIntent)
    }

    companion object {

        // log
        const val TAG = "Remote2x2View"
    }
}
