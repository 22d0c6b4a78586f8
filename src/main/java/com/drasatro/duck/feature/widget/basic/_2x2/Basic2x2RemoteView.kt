/*
 * Draws the 2x2 widget for one widget id from its stored WidgetBean. refresh first hides both
 * error texts and entry rows. It then shows an error state whose duck tap opens the config screen.
 * That happens when no bean exists, the bean's guid differs from the current user's, the user has
 * neither VIP nor an "appWidget" vipFunction, or the bean's book is not found. Otherwise the
 * bean's colors and alpha tint the views, the clock picks the duck image, and up to two data
 * entries get labels from WidgetManager and amounts from WidgetCalcHelper. Every path ends in
 * super.refresh(intent).
 */
package com.drasatro.duck.feature.widget.basic._2x2

import android.content.Context
import android.content.Intent
import android.graphics.Color

import androidx.core.util.Pair

import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.appwidget.config._2x2.AppWidget2x2ConfigActivity
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.feature.widget.base.BaseRemoteView
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime

class Basic2x2RemoteView(context: Context, widgetId: Int): BaseRemoteView(context, widgetId, R.layout.app_widget_2x2) {

    override fun refresh(intent: Intent?) {
        TLog.e("logcat", "app2x2@remote-refresh")
        val widgetBean = WidgetDBHelper.query(widgetId)
        val user = UserHelper.getInstance().user
        // A null vipFunction counts as no widget permission.
        val widgetVip = user.vipFunction?.contains("appWidget") ?: false
        // Every refresh starts from the same hidden baseline, so each branch only turns on the
        // views it shows.
        gone(R.id.tv_error_1)
        gone(R.id.tv_error_2)
        gone(R.id.ll_entry_1)
        gone(R.id.ll_entry_2)
        if (widgetBean == null || widgetBean.guid != user.guid || (!VIPHelper.isVIP() && !widgetVip)) {
            setTint(R.id.iv_add, color(R.color.base_color))
            setTint(R.id.iv_bg, color(R.color.white))
            gone(R.id.rl_book)
            visible(R.id.tv_error_1)
            visible(R.id.tv_error_2)
            setOnClickIntent(R.id.iv_duck, AppWidget2x2ConfigActivity.getConfigIntent(context, widgetId))
        } else {
            val book = BookDBHelper2.queryUserBookById(widgetBean.bookId)
            if (book == null) {
                setTint(R.id.iv_add, color(R.color.base_color))
                setTint(R.id.iv_bg, color(R.color.white))
                gone(R.id.rl_book)
                visible(R.id.tv_error_1)
                visible(R.id.tv_error_2)
                setOnClickIntent(R.id.iv_duck, AppWidget2x2ConfigActivity.getConfigIntent(context, widgetId))
                super.refresh(intent)
                return
            }
            TLog.e("logcat", "app2x2@remote-refresh-success")
            // Colors are stored as hex without the leading '#', so "FF8800" becomes "#FF8800"; a
            // malformed value makes parseColor throw IllegalArgumentException.
            val textColor = Color.parseColor("#${widgetBean.textColor}")
            val bgColor = Color.parseColor("#${widgetBean.backgroundColor}")
            val alpha = widgetBean.alpha
            visible(R.id.rl_book)
            setTextColor(R.id.tv_entry_1_key, textColor)
            setTextColor(R.id.tv_entry_2_key, textColor)
            setTextColor(R.id.tv_entry_1_value, textColor)
            setTextColor(R.id.tv_entry_2_value, textColor)

            setTint(R.id.rl_book, textColor)
            setTint(R.id.iv_add, textColor)
            setTint(R.id.iv_bg, bgColor)
            setAlpha(R.id.iv_add, alpha)
            setAlpha(R.id.iv_bg, alpha)

            // 按当天时刻（HHmmss）切换鸭子图片
            val curTime = curTime().substring(8)
            // Fixed-width digit strings compare like times: "123000" lies between the bounds and
            // shows duck_1, while "210000" or "064500" shows duck_2.
            setImage(R.id.iv_duck, if (curTime > "065959" && curTime < "210000") R.mipmap.ic_app_widget_2x2_duck_1 else R.mipmap.ic_app_widget_2x2_duck_2)
            // Each comma-separated entry has the form "number#text", so "3#x,5#y" gives (3,"x")
            // and (5,"y"); an entry without '#' or without an integer before it throws.
            val pairs = widgetBean.data.split(",").map { Pair(it.split("#")[0].toInt(), it.split("#")[1]) }
            val bookId = widgetBean.bookId
            val budgeting = BudgetDataHelper.getBudgeting(bookId)
            // Without budgeting data, budgetType falls back to 0.
            val budgetType = budgeting?.c?.t ?: 0
            // Only the first two entries are shown, and the second row appears only when at least
            // two exist.
            if (pairs.size > 1) {
                visible(R.id.ll_entry_2)
                setText(R.id.tv_entry_2_key, getShowKey(budgetType, pairs[1]))
                setText(R.id.tv_entry_2_value, WidgetCalcHelper.getAmount(bookId, pairs[1]))
            }
            if (pairs.isNotEmpty()) {
                visible(R.id.ll_entry_1)
                setText(R.id.tv_entry_1_key, getShowKey(budgetType, pairs[0]))
                setText(R.id.tv_entry_1_value, WidgetCalcHelper.getAmount(bookId, pairs[0]))
            }
            // Tapping the book area opens bill editing, the duck opens widget settings, and the
            // background opens the main screen.
            setOnClickIntent(R.id.rl_book, BillEditActivity2.getClickPendingIntent(context, bookId))
            setOnClickIntent(R.id.iv_duck, Basic2x2ConfigActivity.getClickPendingIntent(context, widgetId))
            setOnClickIntent(R.id.iv_bg, MainActivity.getClickPendingIntent(context))
        }
        super.refresh(intent)
    }

    private fun getShowKey(budgetType: Int, pair: Pair<Int, String>): String {
        return WidgetManager.getShowKey(budgetType, pair)
    }
}
