/*
 * RemoteViews for one 4x1 widget, bound to its id at construction and filled by refresh();
 * AppWidget4x1Provider builds one per id and pushes it. refresh uses the same access gate and mask
 * as Remote4x1View. Entries fill rows in order: entry i goes to row i+1, at most four rows are
 * shown, and any further entries are ignored. The click intents use the base class's
 * setOnClickIntent, which takes no request code here.
 */
package com.drasatro.duck.feature.appwidget.config._4x1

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

class Remote4x1View2(context: Context, widgetId: Int) :
    BaseRemoteView2(context, widgetId, R.layout.app_widget_4x1) {
    companion object {
        const val TAG = "Remote4x1View2"
    }

    /**
     * Must run before the view is pushed, because the constructor alone sets no content.
     */
    override fun refresh() {
        TLog.e("logcat", "app4x1@remote-refresh")
        val widget = WidgetDBHelper.query(widgetId)
        val user = UserHelper.getInstance().user
        val vipFunction = user.vipFunction
        var vipWidgetFlag = false
        if (vipFunction != null && vipFunction.contains("appWidget")) {
            vipWidgetFlag = true
        }
        // Hides the mask and all rows first, so rows beyond the configured count stay hidden.
        gone(R.id.iv_mask)
        gone(R.id.ll_item_01)
        gone(R.id.ll_item_02)
        gone(R.id.ll_item_03)
        gone(R.id.ll_item_04)
        // Null is checked first, so the later widget.guid and widget.bookId reads only run on a
        // loaded row. The book lookup runs last.
        if (widget == null || widget.guid != user.guid || (!VIPHelper.isVIP() && !vipWidgetFlag) || BookDBHelper.queryById(
                widget.bookId
            ) == null
        ) {
            // 未配置或无权限时显示遮罩
            TLog.e(
                "logcat",
                "app4x1@remote-refresh-error  op1:" + (widget == null) + " op2:" + (widget?.guid != user.guid) + "  " + widget?.guid + " - " + user.guid
            )
            setTint(R.id.tv_widget_text, color(R.color.base_color))
            setTint(R.id.iv_add, color(R.color.white))
            gone(R.id.tv_vip_info)
            visible(R.id.iv_mask)
        } else {
            TLog.e("logcat", "app4x1@remote-refresh-success")
            val textColor = Color.parseColor("#" + widget.textColor)
            val bgColor = Color.parseColor("#" + widget.backgroundColor)
            // 正常显示账本下账单，统计
            val alpha = widget.alpha
            visible(R.id.tv_vip_info)
            setTextColor(R.id.tv_key_1, textColor)
            setTextColor(R.id.tv_key_2, textColor)
            setTextColor(R.id.tv_key_3, textColor)
            setTextColor(R.id.tv_key_4, textColor)
            setTextColor(R.id.tv_value_1, textColor)
            setTextColor(R.id.tv_value_2, textColor)
            setTextColor(R.id.tv_value_3, textColor)
            setTextColor(R.id.tv_value_4, textColor)
            setTint(R.id.tv_vip_info, textColor)
            setTint(R.id.tv_widget_text, textColor)
            setTint(R.id.iv_add, bgColor)
            setAlpha(R.id.tv_widget_text, alpha)
            setAlpha(R.id.iv_add, alpha)
            // 定制化小鸭子
            val time = curTime().substring(8)
            setImage(
                R.id.iv_duck,
                if (time > "065959" && time < "210000") R.mipmap.ic_app_widget_4x1_duck_1
                else R.mipmap.ic_app_widget_4x1_duck_2
            )
            // Parses "number#text" entries, for example "2#x" gives (2,"x"). An entry without '#'
            // or with a non-numeric prefix throws.
            val pairList = widget.data.split(",").map {
                val item = it.split("#")
                Pair(item[0].toInt(), item[1])
            }
            val bookId = widget.bookId
            val budget = BudgetDataHelper.getBudgeting(bookId)
            // Without a budget, or with null inner fields, the cycle falls back to 0 before it is
            // passed to getShowKey.
            val cycleType = budget?.c?.t ?: 0
            // Each check is independent. For example, three entries turn on rows 3, 2 and 1, while
            // row 4 stays gone from the reset above.
            if (pairList.size > 3) {
                visible(R.id.ll_item_04)
                setText(R.id.tv_key_4, getShowKey(cycleType, pairList[3]))
                setText(R.id.tv_value_4, WidgetCalcHelper.getAmount(bookId, pairList[3]))
            }
            if (pairList.size > 2) {
                visible(R.id.ll_item_03)
                setText(R.id.tv_key_3, getShowKey(cycleType, pairList[2]))
                setText(R.id.tv_value_3, WidgetCalcHelper.getAmount(bookId, pairList[2]))
            }
            if (pairList.size > 1) {
                visible(R.id.ll_item_02)
                setText(R.id.tv_key_2, getShowKey(cycleType, pairList[1]))
                setText(R.id.tv_value_2, WidgetCalcHelper.getAmount(bookId, pairList[1]))
            }
            if (pairList.isNotEmpty()) {
                visible(R.id.ll_item_01)
                setText(R.id.tv_key_1, getShowKey(cycleType, pairList[0]))
                setText(R.id.tv_value_1, WidgetCalcHelper.getAmount(bookId, pairList[0]))
            }
            setOnClickIntent(
                R.id.tv_vip_info,
                BillEditActivity2.getWidgetIntent(context, bookId)
            )
            setOnClickIntent(
                R.id.iv_duck,
                AppWidget4x1ConfigActivity.getConfigIntent(context, widgetId)
            )
            setOnClickIntent(
                R.id.iv_add,
                MainActivity.getWidgetIntent(context)
            )
        }
    }

    /**
     * Delegates the label text for a (number, text) entry under the given cycle to WidgetManager.
     */
    private fun getShowKey(cycle: Int, pair: Pair<Int, String>): String {
        return WidgetManager.getShowKey(cycle, pair)
    }
}
