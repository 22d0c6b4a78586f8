/*
 * RemoteViews for the 4x1 widget layout, filled by updateData(widgetId). It first hides the mask
 * and all four item rows. It then either shows the mask, when the stored configuration is missing,
 * belongs to another user guid, lacks VIP or "appWidget" access, or points at a missing book, or
 * it draws the configured entries. Drawing applies the stored text colour, background tint and
 * alpha, picks a duck image by time of day, and fills rows with WidgetCalcHelper amounts. The
 * private helpers are thin wrappers over RemoteViews setters used by updateData.
 */
package com.drasatro.duck.feature.appwidget.config._4x1

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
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

class Remote4x1View(val context: Context) : BaseRemoteView(context, R.layout.app_widget_4x1) {
    companion object {
        const val TAG = "Remote4x1View"
    }

    /**
     * Reads the widget row, the current user and the budget cycle, and writes every visible state
     * into this RemoteViews. The caller must still push the result to AppWidgetManager.
     */
    override fun updateData(widgetId: Int) {
        val widget = WidgetDBHelper.query(widgetId)
        val user = UserHelper.getInstance().user
        val vipFunction = user.vipFunction
        var vipWidgetFlag = false
        if (vipFunction != null && vipFunction.contains("appWidget")) {
            vipWidgetFlag = true
        }
        // All optional views are hidden up front, so each branch below only needs to turn on what
        // it uses.
        setViewVisibility(R.id.iv_mask, View.GONE)
        setViewVisibility(R.id.ll_item_01, View.GONE)
        setViewVisibility(R.id.ll_item_02, View.GONE)
        setViewVisibility(R.id.ll_item_03, View.GONE)
        setViewVisibility(R.id.ll_item_04, View.GONE)
        // Short-circuit order matters: the null check guards widget.guid and widget.bookId, and
        // the book lookup runs only after the ownership and access checks pass.
        if (widget == null || widget.guid != user.guid || (!VIPHelper.isVIP() && !vipWidgetFlag) || BookDBHelper.queryById(
                widget.bookId
            ) == null
        ) {
            // 未配置或无权限时显示遮罩
            setColorOf(R.id.tv_widget_text, color(R.color.base_color))
            setColorOf(R.id.iv_add, color(R.color.white))
            setViewVisibility(R.id.tv_vip_info, View.GONE)
            setViewVisibility(R.id.iv_mask, View.VISIBLE)
        } else {
            // 正常显示账本下账单，统计
            setViewVisibility(R.id.tv_vip_info, View.VISIBLE)
            val bookId = widget.bookId
            val budget = BudgetDataHelper.getBudgeting(bookId)
            val cycleType = budget?.c?.t ?: 0
            // data is a comma-separated list of "number#text" entries, for example "1#a,3#b"
            // becomes [(1,"a"),(3,"b")]. Every entry must contain '#' and a numeric prefix, or
            // this mapping throws.
            val pairList = widget.data.split(",").map {
                val item = it.split("#")
                Pair(item[0].toInt(), item[1])
            }
            // Colours are stored as hex without '#', for example "FF0000" for red.
            // Color.parseColor accepts RRGGBB or AARRGGBB and throws on anything else.
            val textColor = Color.parseColor("#" + widget.textColor)
            val bgColor = Color.parseColor("#" + widget.backgroundColor)
            setTextColor(R.id.tv_key_1, textColor)
            setTextColor(R.id.tv_key_2, textColor)
            setTextColor(R.id.tv_key_3, textColor)
            setTextColor(R.id.tv_key_4, textColor)
            setTextColor(R.id.tv_value_1, textColor)
            setTextColor(R.id.tv_value_2, textColor)
            setTextColor(R.id.tv_value_3, textColor)
            setTextColor(R.id.tv_value_4, textColor)
            setColorOf(R.id.tv_vip_info, textColor)
            setColorOf(R.id.tv_widget_text, textColor)
            setColorOf(R.id.iv_add, bgColor)
            // 定制化小鸭子
            val time = TimeUtils.getCurrentTime().substring(8)
            // Fixed-width digit strings compare like times, so this range covers 07:00:00 through
            // 20:59:59.
            if (time > "065959" && time < "210000") {
                // 早上7点-晚上9点
                setImageOf(R.id.iv_duck, R.mipmap.ic_app_widget_4x1_duck_1)
            } else {
                // 晚上9点-早上7点
                setImageOf(R.id.iv_duck, R.mipmap.ic_app_widget_4x1_duck_2)
            }
            setAlphaOf(R.id.tv_widget_text, widget.alpha)
            setAlphaOf(R.id.iv_add, widget.alpha)
            // Slot layout depends on count. One entry uses only row 4. Two entries use rows 1 and
            // 2, with row 3 hidden. Three entries use rows 1, 2 and 3, with row 4 hidden.
            val size = pairList.size
            goneOf(R.id.ll_item_01, size == 1)
            goneOf(R.id.ll_item_02, size == 1)
            goneOf(R.id.ll_item_03, size == 1 || size == 2)
            goneOf(R.id.ll_item_04, size > 1)
            when (size) {
                1 -> {
                    val pair01 = pairList[0]
                    setTextOf(R.id.tv_key_4, getTextOf(cycleType, pair01))
                    setTextOf(R.id.tv_value_4, WidgetCalcHelper.getAmount(bookId, pair01))
                }

                2, 3 -> {
                    val pair01 = pairList[0]
                    val pair02 = pairList[1]
                    setTextOf(R.id.tv_key_1, getTextOf(cycleType, pair01))
                    setTextOf(R.id.tv_key_2, getTextOf(cycleType, pair02))
                    setTextOf(R.id.tv_value_1, WidgetCalcHelper.getAmount(bookId, pair01))
                    setTextOf(R.id.tv_value_2, WidgetCalcHelper.getAmount(bookId, pair02))
                    if (pairList.size == 3) {
                        val pair03 = pairList[2]
                        setTextOf(R.id.tv_key_3, getTextOf(cycleType, pair03))
                        setTextOf(R.id.tv_value_3, WidgetCalcHelper.getAmount(bookId, pair03))
                    }
                }
            }
            // The widget id serves as the request code, so each widget gets its own
            // PendingIntents, and FLAG_CANCEL_CURRENT replaces any older one with the same intent.
            setOnClickIntentOf(
                R.id.tv_vip_info,
                widgetId,
                BillEditActivity2.getWidgetIntent(context, bookId)
            )
            setOnClickIntentOf(
                R.id.iv_duck,
                widgetId,
                AppWidget4x1ConfigActivity.getConfigIntent(mContext, widgetId)
            )
            setOnClickIntentOf(
                R.id.iv_add,
                widgetId,
                MainActivity.getWidgetIntent(mContext)
            )
        }
    }

    override fun getProviderClass(): Class<*> {
        return AppWidget4x1Provider::class.java
    }

    /**
     * setColorFilter is invoked through RemoteViews reflection, so the target view must expose
     * setColorFilter(int), as an ImageView does.
     */
    private fun setColorOf(viewId: Int, value: Int) {
        setInt(viewId, "setColorFilter", value)
    }

    private fun goneOf(viewId: Int, gone: Boolean) {
        setViewVisibility(viewId, if (gone) View.GONE else View.VISIBLE)
    }

    private fun setTextOf(viewId: Int, text: CharSequence) {
        setTextViewText(viewId, text)
    }

    private fun getTextOf(cycle: Int, pair: Pair<Int, String>): String {
        return WidgetManager.getShowKey(cycle, pair)
    }

    private fun setAlphaOf(viewId: Int, alpha: Int) {
        // Stored alpha is a percentage mapped to 0–255 and truncated, for example 50 becomes 127.5
        // and then 127.
        setInt(viewId, "setAlpha", (alpha / 100f * 255).toInt())
    }

    private fun setImageOf(viewId: Int, imageRes: Int) {
        setImageViewResource(viewId, imageRes)
    }

    /**
     * Every click in this view opens an activity through PendingIntent.getActivity with the given
     * request code and flag.
     */
    private fun setOnClickIntentOf(viewId: Int, requestCode: Int, intent: Intent) {
        setOnClickPendingIntent(
            viewId, PendingIntent.getActivity(
                context, requestCode, intent, support33(PendingIntent.FLAG_CANCEL_CURRENT)
            )
        )
    }
}
