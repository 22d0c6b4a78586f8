/*
 * Draws each day cell of a week row in the calendar: a heatmap or selection background, expense
 * and income bars with signed amounts, the day number (or "今" for today), and a right-to-left row
 * of status dots. The companion's display switches are set from a filter string, and onPreviewHook
 * reloads that string from storage on each call. onPreviewHook must run before onDrawText, because
 * it sizes the cell halves and bar height, loads the colours and creates the lateinit paints.
 * onDrawText reuses shared RectF and Path fields for every cell, so it refills them per cell
 * instead of allocating new ones. loadSkin swaps text colours and redraws.
 */
package com.drasatro.duck.widget.calendar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Typeface

import com.drasatro.duck.R
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.helper.VIPHelper
import com.drasatro.duck.util.PCUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.appendGuid
import com.drasatro.duck.util.color
import com.drasatro.duck.util.dpF
import com.drasatro.duck.util.string
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isOpenCapital
import com.google.gson.Gson
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView

/**
 * 选中日期外框样式：圆角矩形
 */
class DuckWeekView2(context: Context) : WeekView(context), Skinable {

    /**
     * The switches live in the companion, so every instance of this view reads and writes the same
     * values.
     */
    companion object {
        //显示收支
        var showIE = false

        //显示热力图
        var showHeatmap = false

        //显示待还款
        var showRepay = false

        //显示筛选方案
        var FILTER_CALENDAR: String = ""
            set(value) {
                // Each switch is true when its digit appears anywhere in the string, in any order.
                // For example "13" turns on income/expense and repayment but leaves the heatmap
                // off, and "" turns all three off.
                field = value
                showIE = field.contains("1")
                showHeatmap = field.contains("2")
                showRepay = field.contains("3")
            }
    }


    /**
     * These fields are refilled from the item size on every onPreviewHook call.
     */
    var halfW = 0;
    var halfH = 0;
    /**
     * Height of one expense or income bar, 12/58 of the cell height. For example, an item height
     * of 116 gives 24.
     */
    var ieRectHeight = 0F

    var iColor = 0
    var eColor = 0
    var iBgColor = 0
    var eBgColor = 0

    /**
     * The paints are lateinit and are created in onPreviewHook, so any use before that call
     * throws.
     */
    lateinit var rectBgPaint: Paint
    lateinit var dateTextPaint: Paint
    lateinit var iePaint: Paint
    lateinit var pointPaint: Paint
    lateinit var linePaint: Paint
    var repayColor = color(R.color.blue_9999FF)
    var heatmapTextColor = color(R.color.brown_BF8700)
        set(value) {
            field = value
        }
    var otherMonthTextColor = color(R.color.gray_CCCCCC)
        set(value) {
            field = value
        }
    var curMonthTextColor = color(R.color.gray_888888)
    var selectedTextColor = color(R.color.blue_6186FF)

    var refundTextColor = color(R.color.yellow_FFCA00)

    var selectedBgColor = color(R.color.blue_336186FF)

    var showDoubleString = false

    override fun onPreviewHook() {
        halfH = mItemHeight / 2
        halfW = mItemWidth / 2
        // The float literal makes this float division, so the fraction is kept instead of being
        // truncated.
        ieRectHeight = mItemHeight * 12 / 58F
        iColor = PCUtils.getIColor()
        eColor = PCUtils.getEColor()
        iBgColor = PCUtils.getIColor().alpha(0.2f)
        eBgColor = PCUtils.getEColor().alpha(0.2f)
        showDoubleString = MMKVUtil.get("show_decimals_while_int", false)
        // The stored filter takes priority. The default is every switch on for VIP users and every
        // switch off otherwise. Assigning it runs the companion setter, which refreshes showIE,
        // showHeatmap and showRepay.
        FILTER_CALENDAR = MMKVUtil.get("calendar_filter".appendGuid(), if (VIPHelper.isVIP()) "123" else "")
        rectBgPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = color(R.color.yellow_FFD54F)
        }

        dateTextPaint = Paint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
            color = Color.RED
            typeface = Typeface.DEFAULT_BOLD
            textSize = 14.67.dpF
        }

        iePaint = Paint().apply {
            isAntiAlias = true
            textAlign = Paint.Align.RIGHT
            textSize = 8.66.dpF
        }

        pointPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.FILL
            color = repayColor
        }

        linePaint = Paint().apply {
            isAntiAlias = true
            strokeWidth = 0.33.dpF
            color = SkinManager.textLevel9()
        }
    }

    /**
     * Scratch geometry shared by all cells. loadRect, loadERect and loadIRect overwrite these
     * before each use.
     */
    val rect = RectF()
    val eRect = RectF()
    val iRect = RectF()
    val dp2 = 2.dpF
    val dp2p5 = 2.5.dpF
    val dp3 = 3.dpF
    val dp4 = 4.dpF
    val dp6 = 6.dpF
    val dp7 = 7.dpF
    val dp10 = 10.dpF
    val dp20 = 20.dpF
    val dp26_67 = 26.67.dpF
    var path: Path = Path()
    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        val scheme = calendar.scheme
        // Scheme type flags as read here: 1 heatmap, 2 income/expense, 4 repayment, 16 favourite,
        // 32 rebate. A flag only counts for heatmap, income/expense and repayment when the
        // matching display switch is also on. A null scheme makes every flag false.
        val hasHeatmap = scheme?.typeFlags?.hasFlags(1)?.and(showHeatmap) == true
        // A heatmap day is also treated as an income/expense day, which affects where the dot row
        // sits and whether the favourite dot appears.
        val hasIE = hasHeatmap || scheme?.typeFlags?.hasFlags(2)?.and(showIE) == true
        val hasFavorite = scheme?.typeFlags?.hasFlags(16) == true
        // Repayment additionally requires isOpenCapital().
        val hasRepay = scheme != null && scheme.typeFlags.hasFlags(4) && showRepay && isOpenCapital()
        val hasRebate = scheme?.typeFlags?.hasFlags(32) == true
        val isYesterday = scheme?.typeFlags?.hasFlags(8) == true
        val expense = scheme?.expense ?: 0.0
        val income = scheme?.income ?: 0.0
        loadRect(x, 0)

        calendar.setCurrentMonth(true)
        TLog.e("logcat", "$calendar --> ${Gson().toJson(calendar)}")
        // Re-read from the skin on every cell, so a skin change shows up even without loadSkin.
        heatmapTextColor =  SkinManager.colorHeatmapText()

        // The scheme!! below cannot fail: hasHeatmap is only true with a scheme, and the other
        // branch checks scheme != null explicitly.
        if (calendar.isCurrentMonth && (hasHeatmap || (isSelected && scheme != null))) {//需要绘制背景
            // A selected cell always uses selectedBgColor. Otherwise levels 1–5 step the light
            // theme colour from 0.2 to full opacity, 6–7 use the dark heatmap colour at a third
            // and two thirds, and any other level, including 0, uses the full dark colour.
            rectBgPaint.color = if (isSelected) selectedBgColor else when (scheme!!.heatmapLevel) {
                1 -> SkinManager.colorThemeLight().alpha(0.2F)
                2 -> SkinManager.colorThemeLight().alpha(0.4F)
                3 -> SkinManager.colorThemeLight().alpha(0.6F)
                4 -> SkinManager.colorThemeLight().alpha(0.8F)
                5 -> SkinManager.colorThemeLight().alpha(1F)
                6 -> SkinManager.colorHeatmapDark().alpha(0.33F)
                7 -> SkinManager.colorHeatmapDark().alpha(0.66F)
                else -> SkinManager.colorHeatmapDark().alpha(1F)
            }
            if (showHeatmap) {
                path.reset()
                // heatmapFlags: 16 左上圆角, 32 右上圆角, 128 右下圆角, 64 左下圆角
                if (scheme!!.heatmapFlags.hasFlags(16)) {
                    path.moveTo(rect.left, rect.top + dp6)
                    path.quadTo(rect.left, rect.top, rect.left + dp6, rect.top)
                } else {
                    path.moveTo(rect.left, rect.top + dp6)
                    path.lineTo(rect.left, rect.top)
                    path.lineTo(rect.left + dp6, rect.top)
                }

                path.lineTo(rect.right - dp6, rect.top)
                if (scheme.heatmapFlags.hasFlags(32)) {
                    path.quadTo(rect.right, rect.top, rect.right, rect.top + dp6)
                } else {
                    path.lineTo(rect.right, rect.top)
                    path.lineTo(rect.right, rect.top + dp6)
                }

                path.lineTo(rect.right, rect.bottom - dp6)
                if (scheme.heatmapFlags.hasFlags(128)) {
                    path.quadTo(rect.right, rect.bottom, rect.right - dp6, rect.bottom)
                } else {
                    path.lineTo(rect.right, rect.bottom)
                    path.lineTo(rect.right - dp6, rect.bottom)
                }

                path.lineTo(rect.left + dp6, rect.bottom)
                if (scheme.heatmapFlags.hasFlags(64)) {
                    path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - dp6)
                } else {
                    path.lineTo(rect.left, rect.bottom)
                    path.lineTo(rect.left, rect.bottom - dp6)
                }

                path.close()
                canvas.drawPath(path, rectBgPaint)
            } else if (isSelected) {
                canvas.drawRoundRect(rect, dp6, dp6, rectBgPaint)
            }
        }
        // The bars hug the cell bottom: the income bar ends dp3 above it and the expense bar sits
        // above that with a dp3 gap. For example, with height 116, bar 24 and dp3 = 3px, income
        // spans 89..113 and expense spans 62..86.
        loadIRect(x, 0)
        loadERect(x, 0)
        //画收支背景条
        if (!showHeatmap && !isSelected && hasIE && calendar.isCurrentMonth) {
            if (scheme!!.expense > 0) {
                iePaint.color = eBgColor
                path.reset()
                path.moveTo(eRect.left + dp3, eRect.bottom)
                // Flag 1 rounds the left end and flag 2 rounds the right end with radius dp3.
                // Since each bar spans the full cell width, consecutive days with square ends
                // merge into one strip.
                if (scheme.expenseFlags.hasFlags(1)) {
                    path.quadTo(eRect.left, eRect.bottom, eRect.left, eRect.bottom - dp3)
                    path.lineTo(eRect.left, eRect.top + dp3)
                    path.quadTo(eRect.left, eRect.top, eRect.left + dp3, eRect.top)
                } else {
                    path.lineTo(eRect.left, eRect.bottom)
                    path.lineTo(eRect.left, eRect.top)
                }

                path.lineTo(eRect.right - dp3, eRect.top)
                if (scheme.expenseFlags.hasFlags(2)) {
                    path.quadTo(eRect.right, eRect.top, eRect.right, eRect.top + dp3)
                    path.lineTo(eRect.right, eRect.bottom - dp3)
                    path.quadTo(eRect.right, eRect.bottom, eRect.right - dp3, eRect.bottom)
                } else {
                    path.lineTo(eRect.right, eRect.top)
                    path.lineTo(eRect.right, eRect.bottom)
                }
                path.close()
                canvas.drawPath(path, iePaint)
            }
            if (scheme.income > 0) {
                iePaint.color = iBgColor
                path.reset()
                path.moveTo(iRect.left + dp3, iRect.bottom)
                if (scheme.incomeFlags.hasFlags(1)) {
                    path.quadTo(iRect.left, iRect.bottom, iRect.left, iRect.bottom - dp3)
                    path.lineTo(iRect.left, iRect.top + dp3)
                    path.quadTo(iRect.left, iRect.top, iRect.left + dp3, iRect.top)
                } else {
                    path.lineTo(iRect.left, iRect.bottom)
                    path.lineTo(iRect.left, iRect.top)
                }

                path.lineTo(iRect.right - dp3, iRect.top)
                if (scheme.incomeFlags.hasFlags(2)) {
                    path.quadTo(iRect.right, iRect.top, iRect.right, iRect.top + dp3)
                    path.lineTo(iRect.right, iRect.bottom - dp3)
                    path.quadTo(iRect.right, iRect.bottom, iRect.right - dp3, iRect.bottom)
                } else {
                    path.lineTo(iRect.right, iRect.top)
                    path.lineTo(iRect.right, iRect.bottom)
                }
                path.close()
                canvas.drawPath(path, iePaint)
            }
        }
        //绘制支出和收入的数字
        if (showIE && calendar.isCurrentMonth) {
            // The amount is right-aligned dp6 from the cell's right edge. Its colour priority is
            // selection, then heatmap text, then the expense colour.
            if (expense > 0) {
                iePaint.color = if (isSelected)
                    selectedTextColor
                else {
                    if (showHeatmap) {
                        heatmapTextColor
                    } else eColor
                }
                canvas.drawText(
                    "-${expense.string(showDoubleString)}",
                    x + mItemWidth - dp6,
                    eRect.bottom - (ieRectHeight - iePaint.textSize) / 2F - 2F,
                    iePaint
                )
            }
            if (income > 0) {
                iePaint.color = if (isSelected)
                    selectedTextColor
                else {
                    if (showHeatmap) {
                        heatmapTextColor
                    } else iColor
                }
                canvas.drawText(
                    "+${income.string(showDoubleString)}",
                    x + mItemWidth - dp6,
                    iRect.bottom - (ieRectHeight - iePaint.textSize) / 2F - 2F,
                    iePaint
                )
            }
        }
        //绘制日期
        dateTextPaint.color = if (!calendar.isCurrentMonth)
            otherMonthTextColor
        else {
            if (isSelected) {
                selectedTextColor
            } else {
                if (hasHeatmap) {
                    heatmapTextColor
                } else
                    curMonthTextColor
            }
        }
        //绘制今
        canvas.drawText(
            if (calendar.isCurrentDay) "今" else calendar.day.toString(),
            x + mItemWidth - dp6,
            0F + dp20,
            dateTextPaint
        )

        if (calendar.isCurrentMonth) {
            // Dots are placed from right to left starting dp10 inside the right edge, each step
            // moving dp6 left. The row drops by dp4 when the cell has neither heatmap nor bars.
            var ex = x + mItemWidth - dp10
            var ey = 0F + dp26_67
            if (!hasHeatmap && !hasIE) ey += dp4

            if (hasRepay) {
                pointPaint.color = repayColor
                canvas.drawCircle(ex, ey, dp2, pointPaint)
                ex -= dp6
            }

            // iflag is true only when both income/expense and heatmap display are off. Only then
            // do the rebate, expense and income dots stand in for the missing bars.
            val iflag = !(showIE || showHeatmap)
            if (iflag && hasRebate && !isSelected) {
                pointPaint.color = refundTextColor
                canvas.drawCircle(ex, ey, dp2, pointPaint)
                ex -= dp6
            }

            // The favourite dot also shows whenever the day has no income/expense marking, even if
            // display modes are on.
            if ((!hasIE || iflag) && hasFavorite && !isSelected) {
                pointPaint.color = selectedTextColor
                canvas.drawCircle(ex, ey, dp2, pointPaint)
                ex -= dp6
            }

            if (iflag && expense > 0 && !isSelected) {
                pointPaint.color = eColor
                canvas.drawCircle(ex, ey, dp2, pointPaint)
                ex -= dp6
            }
            if (iflag && income > 0 && !isSelected) {
                pointPaint.color = iColor
                canvas.drawCircle(ex, ey, dp2, pointPaint)
            }
        }
        // Only the leftmost cell draws this divider, which spans seven item widths from dp7 along
        // the top of the row.
        if (x < mItemWidth) {
            canvas.drawLine(
                dp7,
                0F,
                dp7 + mItemWidth * 7,
                0F,
                linePaint
            )
        }
    }

    /**
     * Fills the shared rect with the full cell bounds and returns that same instance. onDrawText
     * always passes y = 0.
     */
    fun loadRect(x: Int, y: Int): RectF {
        return rect.apply {
            left = x.toFloat()
            top = y.toFloat()
            right = (x + mItemWidth).toFloat()
            bottom = (y + mItemHeight).toFloat()
        }
    }

    /**
     * Upper bar: its bottom is one bar height plus dp6 above the cell bottom.
     */
    fun loadERect(x: Int, y: Int): RectF {
        return eRect.apply {
            left = x.toFloat()
            top = mItemHeight + y - (ieRectHeight * 2 + dp6)
            right = (x + mItemWidth).toFloat()
            bottom = mItemHeight + y - (ieRectHeight * 1 + dp6)
        }
    }

    /**
     * Lower bar: its bottom is dp3 above the cell bottom.
     */
    fun loadIRect(x: Int, y: Int): RectF {
        return iRect.apply {
            left = x.toFloat()
            top = mItemHeight + y - (ieRectHeight + dp3)
            right = (x + mItemWidth).toFloat()
            bottom = mItemHeight + y - (dp3)
        }
    }

    /**
     * The color argument is not used. Colours come from SkinManager instead.
     */
    override fun loadSkin(color: Int) {
        otherMonthTextColor = SkinManager.textLevel8()
        curMonthTextColor = SkinManager.textLevel5()
        heatmapTextColor = SkinManager.colorHeatmapText()
        // loadSkin may arrive before onPreviewHook has created linePaint, so the lateinit check
        // prevents an exception.
        if (::linePaint.isInitialized)
            linePaint.color = SkinManager.textLevel9()

        invalidate()
    }

}
