/*
 * Draws the wallet widget from the row WidgetDBHelper stores for widgetId. refresh() hides the
 * settings panel and all data rows, then shows only the settings panel if the row is missing,
 * belongs to another user guid, the user has neither VIP nor the appWidget function, or the book
 * no longer exists. Otherwise it applies the stored colors and alpha, picks a duck image by time
 * of day, fills up to four key/value rows from the stored entries and sets click intents.
 */
package com.drasatro.duck.feature.appwidget.config.wallet

import android.content.Context
import android.graphics.Color
import androidx.core.util.Pair
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.feature.appwidget.WidgetManager
import com.drasatro.duck.feature.appwidget.base.BaseRemoteView2
import com.drasatro.duck.feature.appwidget.config.WidgetCalcHelper
import com.drasatro.duck.feature.bill.edit.BillEditActivity2
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.BookDBHelper
import com.drasatro.duck.helper.BudgetDataHelper
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.helper.WidgetDBHelper
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.color
import com.drasatro.duck.util.curTime

class Remote4x2View(context: Context, widgetId: Int) : BaseRemoteView2(context, widgetId, R.layout.app_widget_wallet) {

    override fun refresh() {
        val w = WidgetDBHelper.query(widgetId)
        val user = UserHelper.getInstance().user
        val isOpenWidget = user.vipFunction?.contains("appWidget") == true
        // Every row starts hidden so that only rows with a configured entry are made visible again
        // below, and the settings panel reappears only on the failure path.
        gone(R.id.ll_setting)
        gone(R.id.line_1)
        gone(R.id.line_2)
        gone(R.id.line_3)
        gone(R.id.line_4)
        if (w == null || w.guid != user.guid || (!VIPHelper.isVIP() && !isOpenWidget) || BookDBHelper.queryById(w.bookId) == null) {
            TLog.e("logcat", "app4x1@remote-refresh-error  op1:${w == null} op2:${w?.guid != user.guid}  ${w?.guid} - ${user.guid}")
            setTint(R.id.iv_config, color(R.color.base_color))
            setTint(R.id.iv_add, color(R.color.white))
            gone(R.id.ll_data)
            visible(R.id.ll_setting)
            return
        }

        TLog.e("logcat", "app4x1@remote-refresh-success")

        // Stored colors are hex digits without the leading '#', e.g. "FFFFFF" becomes "#FFFFFF"; a
        // malformed value makes Color.parseColor throw IllegalArgumentException.
        val textColor = Color.parseColor("#${w.textColor}")
        val outColor = Color.parseColor("#${w.backgroundColor}")
        val alpha = w.alpha

        visible(R.id.ll_data)
        setTextColor(R.id.tv_key_1, textColor)
        setTextColor(R.id.tv_key_2, textColor)
        setTextColor(R.id.tv_key_3, textColor)
        setTextColor(R.id.tv_key_4, textColor)
        setTextColor(R.id.tv_value_1, textColor)
        setTextColor(R.id.tv_value_2, textColor)
        setTextColor(R.id.tv_value_3, textColor)
        setTextColor(R.id.tv_value_4, textColor)
        setTint(R.id.ll_data, textColor)
        setTint(R.id.iv_config, textColor)
        setTint(R.id.iv_add, outColor)
        setAlpha(R.id.iv_config, alpha)
        setAlpha(R.id.iv_add, alpha)


        val curTime = curTime()
        // Drops the first eight characters and compares the rest as text; with six fixed-width
        // digits this orders like a time, so "070000" lies between the bounds and gets duck_1,
        // while "220000" or "050000" gets duck_2.
        val hhmmss = curTime.substring(8)
        val duckResId = if (hhmmss <= "065959" || hhmmss >= "210000") {
            R.mipmap.ic_app_widget_4x1_duck_2
        } else {
            R.mipmap.ic_app_widget_4x1_duck_1
        }
        setImage(R.id.iv_duck, duckResId)

        // Data holds comma-separated "number#text" entries, e.g. "1#abc,3#def" gives (1, "abc")
        // and (3, "def"); an entry without '#' or with a non-numeric number throws.
        val list = w.data.split(",").map {
            val item = it.split("#")
            Pair(item[0].toInt(), item[1])
        }
        val bookId = w.bookId
        val budgetingInfo = BudgetDataHelper.getBudgeting(bookId)
        val budgetType = budgetingInfo?.c?.t ?: 0
        // Only the first four entries are shown; rows are filled from the fourth down, each made
        // visible only if its entry exists.
        if (list.size > 3) {
            visible(R.id.line_4)
            setText(R.id.tv_key_4, showKey(budgetType, list[3]))
            setText(R.id.tv_value_4, WidgetCalcHelper.getAmount(bookId, list[3]))
        }
        if (list.size > 2) {
            visible(R.id.line_3)
            setText(R.id.tv_key_3, showKey(budgetType, list[2]))
            setText(R.id.tv_value_3, WidgetCalcHelper.getAmount(bookId, list[2]))
        }
        if (list.size > 1) {
            visible(R.id.line_2)
            setText(R.id.tv_key_2, showKey(budgetType, list[1]))
            setText(R.id.tv_value_2, WidgetCalcHelper.getAmount(bookId, list[1]))
        }
        if (list.isNotEmpty()) {
            visible(R.id.line_1)
            setText(R.id.tv_key_1, showKey(budgetType, list[0]))
            setText(R.id.tv_value_1, WidgetCalcHelper.getAmount(bookId, list[0]))
        }

        TLog.e("logcat", "miui@test0: " + bookId)

        setOnClickIntent(R.id.ll_data, BillEditActivity2.getWidgetIntent(context, bookId))
        setOnClickIntent(R.id.iv_duck, AppWidgetWalletConfigActivity.getConfigIntent(context, widgetId))
        setOnClickIntent(R.id.iv_add, MainActivity.getWidgetIntent(context))

    }

    private fun showKey(budgetType: Int, pair: Pair<Int, String>): String {
        return WidgetManager.getShowKey(budgetType, pair)
    }
}
