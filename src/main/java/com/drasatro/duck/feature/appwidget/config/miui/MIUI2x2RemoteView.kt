/*
 * Rebuilds the remote views of one 2x2 home-screen widget, identified by the widget id passed to
 * the constructor, from its stored record in WidgetDBHelper. Each refresh first hides the error
 * texts and both data rows. If the record is missing or belongs to another user guid, it shows the
 * error texts and links the duck image to the config screen. Otherwise it applies the stored
 * colors and alpha, picks a day or night duck image, and blocks until StaticDataManager has
 * dispatched its data. It then fills up to two key/amount rows, wires the click targets and writes
 * the config deep link into the widget options.
 */
package com.drasatro.duck.feature.appwidget.config.miui

import android.appwidget.AppWidgetManager
import android.content.Context
import android.graphics.Color

import androidx.core.util.Pair

import com.drasatro.duck.R
import com.drasatro.duck.R.id.id_01
import com.drasatro.duck.R.id.id_02
import com.drasatro.duck.R.id.id_add
import com.drasatro.duck.R.id.id_bg
import com.drasatro.duck.R.id.id_edit
import com.drasatro.duck.R.id.id_t01_k
import com.drasatro.duck.R.id.id_t01_v
import com.drasatro.duck.R.id.id_t02_k
import com.drasatro.duck.R.id.id_t02_v
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.base.BaseRemoteView2
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime
import java.util.concurrent.atomic.AtomicBoolean

class MIUI2x2RemoteView(context: Context, widgetId: Int) : BaseRemoteView2(context, widgetId, R.layout.app_widget_miui_2x2) {

    override fun refresh() {
        TLog.e("logcat", "miui@remote-refresh")
        val info = WidgetDBHelper.query(widgetId)
        val user = UserHelper.getInstance().user
        // The record counts as valid only when it exists and its guid equals the signed-in user's
        // guid; `info` is dereferenced only in the else branch.
        val error = info == null || info.guid != user.guid
        // All four views are reset to gone first, so rows or error texts shown by an earlier
        // refresh don't stay visible when this branch doesn't show them again.
        gone(R.id.tv_error_1)
        gone(R.id.tv_error_2)
        gone(id_01)
        gone(id_02)
        if (error) {
            TLog.e("logcat", "miui@remote-refresh-error  op1:${info == null} op2:${info?.guid != user.guid}  ${info?.guid} - ${user.guid}")
            setTint(id_edit, color(R.color.base_color))
            setTint(id_bg, color(R.color.white))
            gone(id_add)
            visible(R.id.tv_error_1)
            visible(R.id.tv_error_2)
            // The duck image opens the config screen for this widget id in both branches.
            setOnClickIntent(R.id.iv_duck, MIUIWidget2x2ConfigActivity.getConfigIntent(context, widgetId))
        } else {
            TLog.e("logcat", "miui@remote-refresh-success")
            // Stored colors hold hex digits without the leading '#'; Color.parseColor throws
            // IllegalArgumentException if the joined string is not a valid color.
            val textColor = Color.parseColor("#" + info.textColor)
            val backgroundColor = Color.parseColor("#" + info.backgroundColor)
            val alpha = info.alpha
            // 显示添加按钮
            visible(id_add)
            // 设置文字颜色
            setTextColor(id_t01_k, textColor)
            setTextColor(id_t02_k, textColor)
            setTextColor(id_t01_v, textColor)
            setTextColor(id_t02_v, textColor)
            // 设置图标颜色
            setTint(id_add, textColor)
            setTint(id_edit, textColor)
            setTint(id_bg, backgroundColor)
            setAlpha(id_edit, alpha)
            setAlpha(id_bg, alpha)
            // 当前时间
            val curTime = curTime()
            // Drops the first eight characters and compares the rest as a string with six-digit
            // times, which works only for a zero-padded HHmmss remainder: "120000" gives duck_1,
            // while "065959" and "210000" both fall outside the strict bounds and give duck_2.
            val hhmmss = curTime.substring(8)
            // 设置鸭子日夜显示
            setImage(R.id.iv_duck, if (hhmmss > "065959" && hhmmss < "210000") R.mipmap.ic_app_widget_2x2_duck_1 else R.mipmap.ic_app_widget_2x2_duck_2)
            // Called before any amount is read, so the rows below are computed only after
            // dispatchData has completed; this blocks the calling thread.
            reloadDataManager()
            val data = info.data
            // Data is a comma list of "number#text" entries, so "1#a,2#b" becomes [(1,"a"),
            // (2,"b")]; an entry without '#' or with a non-numeric first part throws, and an empty
            // string fails on toInt.
            val items = data.split(",").map {
                val item = it.split("#")
                return@map Pair(item[0].toInt(), item[1])
            }
            val bookId = info.bookId
            // Falls back to budget type 0 when the book has no budgeting entry or the nested
            // fields are null.
            val budgetType = BudgetDataHelper.getBudgeting(bookId)?.c?.t ?: 0
            // The second row is filled before the first. Entries past the second are ignored, and
            // with a single entry id_02 keeps the gone state set at the top.
            if (items.size > 1) {
                visible(id_02)
                setText(id_t02_k, showKey(budgetType, items[1]))
                setText(id_t02_v, WidgetCalcHelper.getAmount(bookId, items[1]))
            }
            if (items.isNotEmpty()) {
                visible(id_01)
                setText(id_t01_k, showKey(budgetType, items[0]))
                setText(id_t01_v, WidgetCalcHelper.getAmount(bookId, items[0]))
            }
            // 添加账单
            setOnClickIntent(id_add, BillEditActivity2.getWidgetIntent(context, bookId))
            // 跳转到配置
            setOnClickIntent(R.id.iv_duck, MIUIWidget2x2ConfigActivity.getConfigIntent(context, widgetId))
            // 跳转到主界面
            setOnClickIntent(id_bg, MainActivity.getWidgetIntent(context))
            // 设置组件编辑页
            setEditPage(widgetId, widgetManager)
        }
    }

    private fun showKey(budgetType: Int, item: Pair<Int, String>): String {
        return WidgetManager.getShowKey(budgetType, item)
    }

    /**
     * Blocks the calling thread in 100 ms sleeps until the Job returned by dispatchData completes.
     * invokeOnCompletion also fires on failure or cancellation, so the loop ends in every case.
     */
    fun reloadDataManager() {
        val isFinish = AtomicBoolean(false)
        StaticDataManager.getInstance().dispatchData(updateWidget = false).invokeOnCompletion {
            isFinish.set(true)
        }
        // 等待数据加载完成
        while (!isFinish.get()) {
            Thread.sleep(100L)
            TLog.e("logcat", "miui@remote-refresh-billsSize--> ${StaticDataManager.getInstance().bills.size}")
        }
    }


    // 设置组件编辑页
    private fun setEditPage(appWidgetId: Int, appWidgetManager: AppWidgetManager) {
        // Reads the current options bundle, adds the "miuiEditUri" key holding the config
        // activity's deep link, and writes the whole bundle back; keys already present in the
        // bundle are kept.
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
        // 将深度链接添加到组件信息中
        options.putString("miuiEditUri", MIUIWidget2x2ConfigActivity.toUri().toString())
        // 将组件信息更新回去
        appWidgetManager.updateAppWidgetOptions(appWidgetId, options)
    }
}
