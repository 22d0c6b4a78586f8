/*
 * Builds one day cell of the 4x4 calendar widget as a RemoteViews, configured entirely in init
 * from the day's scheme (calendarExt) and the display switches and colours held in the companion
 * object. Init runs in a fixed order: it derives the day's flags, then sets the four corner
 * backgrounds for a heatmap or selected day, then the stripe backgrounds, the amount texts, the
 * day label and the dots, and last the click fill-in intent. Each group of views is hidden or
 * cleared before it is shown again. The companion fields are shared by every cell and are read
 * only while a cell is being built, so set them before constructing cells.
 */
package com.drasatro.duck.feature.widget.basic._4x4

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RemoteViews

import com.drasatro.duck.R
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.color
import com.drasatro.duck.util.string
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.isOpenCapital
import com.haibin.calendarview.Calendar

class Basic4x4ItemView(
    context: Context,
    val calendar: Calendar,
    widgetId: Int) :
    RemoteViews(context.packageName, R.layout.item_calendar) {
    init {
        // The scheme may be null; then every flag is false and both amounts are 0.0, so only the
        // day label and the click intent are set, and isSelected is false.
        val calendarExt = calendar.scheme
        val isSelected = calendarExt?.isSelected ?: false
        val hasHeatmap: Boolean
        val hasIE: Boolean
        val hasTransfer: Boolean
        val hasRepay: Boolean
        val isRefund: Boolean
        val income: Double
        val expense: Double
        if (calendarExt != null) {
            // typeFlags bits: 1 heatmap (only while showHeatmap), 2 counted when showIE, 4 repay
            // (needs showRepay and isOpenCapital()), 16 transfer, 32 refund. A heatmap day also
            // sets hasIE. Example: with typeFlags 1|16, showHeatmap true and showIE false,
            // hasHeatmap, hasIE and hasTransfer are all true, so the transfer dot below stays
            // hidden.
            hasHeatmap = calendarExt.typeFlags.hasFlags(1) && showHeatmap
            hasIE = hasHeatmap || (calendarExt.typeFlags.hasFlags(2) && showIE)
            hasTransfer = calendarExt.typeFlags.hasFlags(16)
            isRefund = calendarExt.typeFlags.hasFlags(32)
            hasRepay = calendarExt.typeFlags.hasFlags(4) && showRepay && isOpenCapital()
            calendarExt.typeFlags.hasFlags(8)
            income = calendarExt.income
            expense = calendarExt.expense
        } else {
            income = 0.0
            hasRepay = false
            hasHeatmap = false
            hasIE = false
            hasTransfer = false
            isRefund = false
            expense = 0.0
        }
        TLog.e("logcat", "hasRepay:$hasRepay")
        setViewVisibility(R.id.iv_bg_top_start, View.INVISIBLE)
        setViewVisibility(R.id.iv_bg_top_end, View.INVISIBLE)
        setViewVisibility(R.id.iv_bg_bottom_start, View.INVISIBLE)
        setViewVisibility(R.id.iv_bg_bottom_end, View.INVISIBLE)
        // Only current-month days that have a heatmap, or are selected and have a scheme, get
        // corner backgrounds. calendarExt is non-null here because hasHeatmap can only be true
        // when it is, and the selected case checks it.
        if (calendar.isCurrentMonth && (hasHeatmap || (isSelected && calendarExt != null))) {
            val color: Int
            // The selection colour takes precedence over the heatmap colour.
            if (isSelected) color =
                selectedBgColor else color =
            calendarExt!!.heatmapColor
            // heatmapFlags bits 1, 2, 4 and 8 pick a rounded drawable for the top-start, top-end,
            // bottom-start and bottom-end corner. An unset bit gives shape_white. The drawables
            // are replaced only in heatmap mode.
            if (showHeatmap) {
                if (calendarExt!!.heatmapFlags.hasFlags(
                        1
                    )
                ) setImageViewResource(
                    R.id.iv_bg_top_start,
                    R.drawable.shape_round_radius_4_lt
                )
                else setImageViewResource(
                    R.id.iv_bg_top_start,
                    R.drawable.shape_white
                )
                if (calendarExt.heatmapFlags.hasFlags(
                        2
                    )
                ) setImageViewResource(R.id.iv_bg_top_end, R.drawable.shape_round_radius_4_rt)
                else setImageViewResource(R.id.iv_bg_top_end, R.drawable.shape_white)
                if (calendarExt.heatmapFlags.hasFlags(
                        4
                    )
                ) setImageViewResource(
                    R.id.iv_bg_bottom_start,
                    R.drawable.shape_round_radius_4_lb
                )
                else setImageViewResource(R.id.iv_bg_bottom_start, R.drawable.shape_white)
                if (calendarExt.heatmapFlags.hasFlags(
                        8
                    )
                ) setImageViewResource(R.id.iv_bg_bottom_end, R.drawable.shape_round_radius_4_rb)
                else setImageViewResource(R.id.iv_bg_bottom_end, R.drawable.shape_white)
            }
            // A selected day is fully opaque. heatmapLevel 1 to 4 maps to 0.2 to 0.8 in steps of
            // 0.2, level 6 to 0.33 and level 7 to 0.66. Any other level, including 0 and 5, maps
            // to 1.
            val alpha: Float = if (isSelected) 1f else when (calendarExt!!.heatmapLevel) {
                1-> 0.2f
                2-> 0.4f
                3-> 0.6f
                4-> 0.8f
                6-> 0.33f
                7-> 0.66f
                else -> 1f
            }
            // These calls name the ImageView method to invoke, so each corner image is tinted with
            // the chosen colour.
            setInt(R.id.iv_bg_top_start, "setColorFilter", color)
            setInt(R.id.iv_bg_top_end, "setColorFilter", color)
            setInt(R.id.iv_bg_bottom_start, "setColorFilter", color)
            setInt(R.id.iv_bg_bottom_end, "setColorFilter", color)
            setViewVisibility(R.id.iv_bg_top_start, View.VISIBLE)
            setViewVisibility(R.id.iv_bg_top_end, View.VISIBLE)
            setViewVisibility(R.id.iv_bg_bottom_start, View.VISIBLE)
            setViewVisibility(R.id.iv_bg_bottom_end, View.VISIBLE)
            // The fraction becomes a 0 to 255 alpha and is truncated: 0.4 gives 102, 0.33 gives 84
            // (84.15), and 0.66 gives 168 (168.3).
            val backgroundAlpha = (alpha * 255).toInt()
            setInt(R.id.iv_bg_top_start, "setAlpha", backgroundAlpha)
            setInt(R.id.iv_bg_top_end, "setAlpha", backgroundAlpha)
            setInt(R.id.iv_bg_bottom_start, "setAlpha", backgroundAlpha)
            setInt(R.id.iv_bg_bottom_end, "setAlpha", backgroundAlpha)
        }
        // 条纹背景
        setViewVisibility(R.id.iv_income_1, View.INVISIBLE)
        setViewVisibility(R.id.iv_income_2, View.INVISIBLE)
        setViewVisibility(R.id.iv_expense_1, View.INVISIBLE)
        setViewVisibility(R.id.iv_expense_2, View.INVISIBLE)
        setViewVisibility(R.id.iv_expense_bg, View.INVISIBLE)
        setViewVisibility(R.id.iv_income_bg, View.INVISIBLE)
        // Stripes appear only outside heatmap mode, on unselected current-month days. Here
        // hasHeatmap is false, so hasIE means typeFlags bit 2 with showIE, which also guarantees
        // that calendarExt is non-null.
        if (!showHeatmap && !isSelected && hasIE && calendar.isCurrentMonth) {
            // When the expense is positive its background always shows. expenseFlags bit 1
            // suppresses the first stripe and bit 2 the second. All three views share eBgColor.
            if (calendarExt!!.expense > 0.0) {
                setViewVisibility(R.id.iv_expense_bg, View.VISIBLE)
                if (!calendarExt.expenseFlags.hasFlags(1)) {
                    setViewVisibility(R.id.iv_expense_1, View.VISIBLE)
                }
                if (!calendarExt.expenseFlags.hasFlags(2)) {
                    setViewVisibility(R.id.iv_expense_2, View.VISIBLE)
                }
                setInt(R.id.iv_expense_bg, "setColorFilter", eBgColor
                )
                setInt(
                    R.id.iv_expense_1, "setColorFilter", eBgColor)
                setInt(
                    R.id.iv_expense_2, "setColorFilter", eBgColor)
            }
            // Income mirrors expense: incomeFlags bits 1 and 2 suppress the first and second
            // stripe, and everything is tinted iBgColor.
            if (calendarExt.income > 0.0) {
                setViewVisibility(R.id.iv_income_bg, View.VISIBLE)
                if (!calendarExt.incomeFlags.hasFlags(1)) {
                    setViewVisibility(R.id.iv_income_1, View.VISIBLE)
                }
                if (!calendarExt.incomeFlags.hasFlags(2)) {
                    setViewVisibility(R.id.iv_income_2, View.VISIBLE)
                }
                setInt(R.id.iv_income_bg, "setColorFilter", iBgColor
                )
                setInt(
                    R.id.iv_income_1, "setColorFilter", iBgColor)
                setInt(
                    R.id.iv_income_2, "setColorFilter", iBgColor)
            }
        }

        // 收支金额
        setTextViewText(R.id.tv_ie_e, "")
        // Both amounts are cleared first, so a zero amount, a day from another month or showIE off
        // leaves the field empty.
        setTextViewText(R.id.tv_ie_i, "")
        if (showIE) {
            if (calendar.isCurrentMonth) {
                if (expense > 0.0) {
                    // Colour priority is selected, then heatmap mode, then the expense or income
                    // colour. string() formats the amount with showDoubleString.
                    setTextColor(
                        R.id.tv_ie_e,
                        if (isSelected) selectedTextColor else if (showHeatmap) heatmapTextColor else eColor)
                    setTextViewText(R.id.tv_ie_e, "-" + string(expense, showDoubleString))
                }
                if (income > 0.0) {
                    setTextColor(
                        R.id.tv_ie_i, if (isSelected) selectedTextColor else if (showHeatmap) heatmapTextColor else iColor)
                    setTextViewText(R.id.tv_ie_i, "+" + string(income, showDoubleString))
                }
            }
        }
        // 天
        val dayText = if (calendar.isCurrentDay) "今" else calendar.day.toString()
        setTextColor(R.id.tv_day, if (!calendar.isCurrentMonth) otherMonthTextColor else if (isSelected) selectedTextColor else if (hasHeatmap) heatmapTextColor else curMonthTextColor)
        setTextViewText(R.id.tv_day, dayText)
        // 点
        setViewVisibility(R.id.iv_point_repay, View.GONE)
        setViewVisibility(R.id.iv_point_refund, View.GONE)
        setViewVisibility(R.id.iv_point_transfer, View.GONE)
        setViewVisibility(R.id.iv_point_expense, View.GONE)
        setViewVisibility(R.id.iv_point_income, View.GONE)
        if (calendar.isCurrentMonth) {
            // The repay dot shows in any display mode, including on selected days.
            if (hasRepay) {
                setViewVisibility(R.id.iv_point_repay, View.VISIBLE)
                setInt(R.id.iv_point_repay, "setColorFilter", color(R.color.blue_9999FF))
            }
            // The refund, income and expense dots show only when both showIE and showHeatmap are
            // off and the day is unselected. The transfer dot also shows when hasIE is false.
            if ((!showIE && !showHeatmap) && isRefund && !isSelected) {
                setInt(R.id.iv_point_refund, "setColorFilter", color(R.color.yellow_FFCA00))
                setViewVisibility(R.id.iv_point_refund, View.VISIBLE)
            }
            if ((!hasIE || (!showIE && !showHeatmap)) && hasTransfer && !isSelected) {
                setInt(R.id.iv_point_transfer, "setColorFilter", color(R.color.blue_6186FF))
                setViewVisibility(R.id.iv_point_transfer, View.VISIBLE)
            }
            if (!showIE && !showHeatmap) {
                if (expense > 0.0 && !isSelected) {
                    setInt(R.id.iv_point_expense, "setColorFilter", eColor)
                    setViewVisibility(R.id.iv_point_expense, View.VISIBLE)
                }
                if (income > 0.0 && !isSelected) {
                    setInt(R.id.iv_point_income, "setColorFilter", iColor)
                    setViewVisibility(R.id.iv_point_income, View.VISIBLE)
                }
            }
        }
        // 点击事件
        val intent = Intent()
        intent.action = "com.drasatro.duck.action.BASIC_4X4_UPDATE"
        intent.putExtra("date", calendar.toString())
        intent.putExtra("widgetId", widgetId)
        setOnClickFillInIntent(R.id.iv_bg, intent)
    }

    /**
     * These values are shared by all cells. Changing them affects only cells built afterwards. The
     * colours and showDoubleString are read once, when the class is first loaded.
     */
    companion object {
        // 是否夜间模式
        var isNight = false
        // 是否显示收支
        var showIE = false
        // 是否显示热力
        var showHeatmap = false
        // 是否显示待还
        var showRepay = false
        // 整数时是否显示小数
        var showDoubleString = MMKVUtil.get("show_decimals_while_int", false)
        // 待还 item 文字颜色
        var repayColor = color(R.color.blue_9999FF)
        // 有热力颜色的文字颜色
        var heatmapTextColor = color(R.color.brown_BF8700)
        // 非本月的文字颜色
        var otherMonthTextColor = color(R.color.gray_CCCCCC)
        // 当月的文字颜色
        var curMonthTextColor = color(R.color.gray_888888)
        // 选中日期颜色
        var selectedTextColor = color(R.color.blue_6186FF)
        // 退款颜色
        var refundTextColor = color(R.color.yellow_FFCA00)
        // 选中日期背景颜色
        var selectedBgColor = color(R.color.blue_DFE7FF)
        // 收支背景
        var iBgColor = PCUtils.getIColor2()
        var eBgColor = PCUtils.getEColor2()
        // 收支文字颜色
        var iColor = PCUtils.getIColor()
        var eColor = PCUtils.getEColor()

        /**
         * Re-reads the four income and expense colours from PCUtils. Call it before rebuilding
         * cells so they pick up changed colours.
         */
        fun refreshIEColor() {
            iBgColor = PCUtils.getIColor2()
            eBgColor = PCUtils.getEColor2()
            iColor = PCUtils.getIColor()
            eColor = PCUtils.getEColor()
        }
    }
}
