/*
 * Draws every day cell of a month calendar: a selection or heatmap fill, expense and income strips
 * with amounts, the day number, a row of status dots and a separator line. onPreviewHook must run
 * before onDrawText, because it creates the lateinit paints and computes the sizes and colors that
 * onDrawText reads. Which layers appear depends on the companion filter string. Its setter turns
 * the string into three flags shared by every instance. loadRect, loadERect and loadIRect fill
 * reused RectF fields that the drawing code then reads, and loadSkin refreshes skin colors and
 * requests a redraw.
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
import com.drasatro.duck.util.getDpF
import com.drasatro.duck.util.string
import com.drasatro.duck.util.ext.MMKVUtil
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.hasFlags
import com.drasatro.duck.util.ext.isOpenCapital
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView

/**
 * 日历月视图（支持热力图）
 * 关于收支区域的绘制分建两种情况
 *  1、有热力图
 *  2、无热力图
 */
class DuckMonthView2(context: Context) : MonthView(context), Skinable {
    /**
     * State shared by every instance, so changing the filter affects all month views at once.
     */
    companion object {
        // 日历的筛选值：1:收支 2:热力图 3:还款(需开通还款账户), 若值中包含某项，则显示某项
        var FILTER_CALENDAR = ""
            set(value) {
                // Each flag is a substring test, so order and repeats don't matter. For example
                // "31" turns on showIE and showRepay and leaves showHeatmap off, and "" turns all
                // three off.
                field = value
                showIE = value.contains("1")
                showHeatmap = value.contains("2")
                showRepay = value.contains("3")
            }

        /**
         * These flags are false until FILTER_CALENDAR is first assigned, and each assignment
         * recomputes them.
         */
        var showIE = false
        var showHeatmap = false
        var showRepay = false
    }

    /**
     * Read from preferences in onPreviewHook and passed to the amount formatter for both amounts.
     */
    var showDoubleString = false
    lateinit var rectBgPaint: Paint
    lateinit var pointPaint: Paint
    lateinit var linePaint: Paint
    lateinit var dateTextPaint: Paint
    lateinit var iePaint: Paint

    /**
     * A single instance is reused for every cell and refilled by loadRect, loadERect and
     * loadIRect, so it holds only the current cell's bounds.
     */
    val rect = RectF()
    val eRect = RectF()
    val iRect = RectF()
    var otherMonthTextColor = SkinManager.textLevel8()
    var curMonthTextColor = SkinManager.textLevel5()
    /**
     * These stay 0 until onPreviewHook fills them from PCUtils; the background variants are the
     * same colors at 20% alpha.
     */
    var iColor = 0
    var eColor = 0
    var iBgColor = 0
    var eBgColor = 0
    var halfH = 0F
    var halfW = 0F
    /**
     * Converted once at construction, so a density change after that isn't picked up.
     */
    val dp2 = getDpF(2)
    val dp2p5 = getDpF(2.5)
    val dp3 = getDpF(3)
    val dp4 = getDpF(4)
    val dp6 = getDpF(6)
    val dp7 = getDpF(7)
    val dp10 = getDpF(10)
    val dp20 = getDpF(20)
    val dp26_67 = getDpF(26.67)

    /**
     * repayColor, selectedTextColor and refundTextColor also serve as dot colors. heatmapTextColor
     * is reloaded from the skin on every draw.
     */
    var repayColor = color(R.color.blue_9999FF)
    var heatmapTextColor = color(R.color.brown_BF8700)
    var selectedTextColor = color(R.color.blue_6186FF)
    var refundTextColor = color(R.color.yellow_FFCA00)
    var selectedBgColor = color(R.color.blue_336186FF)

    // 收支区域高度
    var ieRectHeight = 0F

    /**
     * One Path is shared by the heatmap fill and both strip fills, and each shape calls reset
     * before it is built.
     */
    var path = Path()

    /**
     * Runs before drawing and recomputes the sizes, colors, preferences and paints, so settings
     * changed since the last pass are used.
     */
    override fun onPreviewHook() {
        halfH = (mItemHeight / 2F)
        halfW = (mItemWidth / 2F)
        // The strip height scales with the cell height: mItemHeight 116 gives 116 * 12 / 58 = 24.
        ieRectHeight = mItemHeight * 12 / 58F
        iColor = PCUtils.getIColor()
        eColor = PCUtils.getEColor()
        iBgColor = PCUtils.getIColor().alpha(0.2F)
        eBgColor = PCUtils.getEColor().alpha(0.2F)
        showDoubleString = MMKVUtil.get("show_decimals_while_int", false)
        // The stored filter wins. If none is stored, VIP users get "123" (all three layers) and
        // others get "" (none). The assignment goes through the companion setter and so updates
        // the shared flags.
        FILTER_CALENDAR = MMKVUtil.get(
            appendGuid("calendar_filter"),
            when (VIPHelper.isVIP()) {
                true -> "123"
                else -> ""
            }
        )

        // The fill color set here is replaced per cell in onDrawText before any drawing.
        rectBgPaint = Paint().also {
            it.isAntiAlias = true
            it.style = Paint.Style.FILL
            it.color = color(R.color.yellow_FFD54F)
        }

        // With right alignment, the x passed to drawText is the text's right edge, so the day
        // number and amounts line up at dp6 from the cell's right side.
        dateTextPaint = Paint().also {
            it.isAntiAlias = true
            it.textAlign = Paint.Align.RIGHT
            // The red is a placeholder that onDrawText overwrites before each use.
            it.color = Color.RED
            it.typeface = Typeface.DEFAULT_BOLD
            it.textSize = getDpF(14.67)
        }

        iePaint = Paint().also {
            it.isAntiAlias = true
            it.textAlign = Paint.Align.RIGHT
            it.textSize = getDpF(8.66)
        }

        // Each dot resets this color before it is drawn.
        pointPaint = Paint().also {
            it.isAntiAlias = true
            it.style = Paint.Style.FILL
            it.color = repayColor
        }

        // The separator color comes from the skin and is also refreshed in loadSkin.
        linePaint = Paint().also {
            it.isAntiAlias = true
            it.strokeWidth = getDpF(0.33)
            it.color = SkinManager.textLevel9()
        }
    }

    /**
     * x and y are the cell's top-left corner. Layers are painted back to front: fill, strip
     * backgrounds, amounts, day number, dots, separator.
     */
    override fun onDrawText(
        canvas: Canvas,
        calendar: Calendar,
        x: Int,
        y: Int,
        hasScheme: Boolean,
        isSelected: Boolean
    ) {
        // Every flag is a val assigned exactly once in either branch below, so the compiler checks
        // that each is set.
        val hasHeatmapFlag: Boolean //热力图标记,
        val hasIEFlag: Boolean //收支标记
        val hasSelectedMark: Boolean //选中到标记，特殊标记项
        val hasRefundMark: Boolean //退款标记
        val hasRepayFlag: Boolean //还款标记
        val hasTaskFlag: Boolean // 任务标记
        val e: Double //支出
        val i: Double //收入
        val scheme = calendar.scheme
        // typeFlags bits: 1 heatmap, 2 income/expense, 4 repay, 8 task, 16 special mark, 32
        // refund. For example, typeFlags 3 with showHeatmap off and showIE on gives hasHeatmapFlag
        // false and hasIEFlag true.
        if (scheme != null) {
            //有热力图标记，并且没有关闭热力图
            hasHeatmapFlag = scheme.typeFlags.hasFlags(1) && showHeatmap
            //有热力图标记，或有收入支出标记并且没有关闭收支
            hasIEFlag = hasHeatmapFlag || (scheme.typeFlags.hasFlags(2) && showIE)
            hasSelectedMark = scheme.typeFlags.hasFlags(16)
            hasRefundMark = scheme.typeFlags.hasFlags(32)
            // 还款开启
            hasRepayFlag = scheme.typeFlags.hasFlags(4) && showRepay && isOpenCapital()
            // 任务开启
            hasTaskFlag = scheme.typeFlags.hasFlags(8)
            i = scheme.income
            e = scheme.expense
        } else {
            // A day without a scheme gets no fill, strips or dots; only the day number and the
            // separator are drawn.
            i = 0.0
            e = 0.0
            hasIEFlag = false
            hasSelectedMark = false
            hasRefundMark = false
            hasTaskFlag = false
            hasHeatmapFlag = false
            hasRepayFlag = false
        }

        // The fill below reads rect, so the cell bounds must be loaded first.
        loadRect(x, y)

        heatmapTextColor = SkinManager.colorHeatmapText()
        // 当前月且需要填充颜色
        when (calendar.isCurrentMonth() && (hasHeatmapFlag || (isSelected && scheme != null))) {
            true -> {
                // scheme is non-null on this path: an unselected cell reaches it only through
                // hasHeatmapFlag, which needs a scheme, and a selected one only with scheme !=
                // null.
                rectBgPaint.color = when (isSelected) {
                    //选中状态的颜色，优先于热力图
                    true -> selectedBgColor
                    //热力图
                    else -> when (scheme!!.heatmapLevel) {
                        1 -> SkinManager.colorThemeLight().alpha(0.2F)
                        2 -> SkinManager.colorThemeLight().alpha(0.4F)
                        3 -> SkinManager.colorThemeLight().alpha(0.6F)
                        4 -> SkinManager.colorThemeLight().alpha(0.8F)
                        5 -> SkinManager.colorThemeLight().alpha(1F)
                        6 -> SkinManager.colorHeatmapDark().alpha(0.33F)
                        7 -> SkinManager.colorHeatmapDark().alpha(0.66F)
                        else -> SkinManager.colorHeatmapDark().alpha(1F)
                    }
                }
                // With heatmap display on, even a selected cell uses the per-corner path. With it
                // off, only selected cells get a plain dp6 rounded rectangle.
                when (showHeatmap) {
                    // 显示热力图，给不同角添加圆角
                    true -> {
                        // heatmapFlags decide which corners are rounded: bit 1 top-left, 2
                        // top-right, 8 bottom-right, 4 bottom-left. A set bit draws a dp6
                        // quadratic curve and a clear bit draws a square corner. The outline is
                        // traced clockwise from dp6 below the top-left.
                        path.reset()
                        when (scheme!!.heatmapFlags.hasFlags(1)) {
                            true -> {
                                path.moveTo(rect.left, rect.top + dp6)
                                path.quadTo(rect.left, rect.top, rect.left + dp6, rect.top)
                            }
                            else -> {
                                path.moveTo(rect.left, rect.top + dp6)
                                path.lineTo(rect.left, rect.top)
                                path.lineTo(rect.left + dp6, rect.top)
                            }
                        }

                        path.lineTo(rect.right - dp6, rect.top)
                        when (scheme.heatmapFlags.hasFlags(2)) {
                            true -> path.quadTo(rect.right, rect.top, rect.right, rect.top + dp6)
                            else -> {
                                path.lineTo(rect.right, rect.top)
                                path.lineTo(rect.right, rect.top + dp6)
                            }
                        }

                        // The bottom corners use bits 8 and 4, which is not the order the outline
                        // visits them in.
                        path.lineTo(rect.right, rect.bottom - dp6)
                        when (scheme.heatmapFlags.hasFlags(8)) {
                            true -> path.quadTo(rect.right, rect.bottom, rect.right - dp6, rect.bottom)
                            else -> {
                                path.lineTo(rect.right, rect.bottom)
                                path.lineTo(rect.right - dp6, rect.bottom)
                            }
                        }

                        path.lineTo(rect.left + dp6, rect.bottom)
                        when (scheme.heatmapFlags.hasFlags(4)) {
                            true -> path.quadTo(rect.left, rect.bottom, rect.left, rect.bottom - dp6)
                            else -> {
                                path.lineTo(rect.left, rect.bottom)
                                path.lineTo(rect.left, rect.bottom - dp6)
                            }
                        }

                        // close joins the bottom-left edge back to the starting point at top +
                        // dp6.
                        path.close()
                        canvas.drawPath(path, rectBgPaint)
                    }
                    // 选中状态填充颜色
                    else -> if (isSelected) canvas.drawRoundRect(rect, dp6, dp6, rectBgPaint)
                }
            }
            else -> {}
        }

        // Both strip rects are computed for every cell, because the amount text below needs them
        // even when no strip background is drawn.
        loadIRect(x, y)
        loadERect(x, y)
        // 未开启热力图且未选中时绘制收支区域背景
        when (!showHeatmap && !isSelected && hasIEFlag && calendar.isCurrentMonth()) {
            // The !! holds because hasIEFlag can only be true when a scheme exists.
            true -> {
                // 设置区域背景颜色
                scheme!!.apply {
                    // 支出区域背景绘制
                    if (expense > 0) {
                        // iePaint is shared: it fills the strip backgrounds here and is recolored
                        // for the amount text further down.
                        iePaint.color = eBgColor
                        // 先绘制一个区域背景
                        path.reset()
                        // In expenseFlags, bit 1 rounds both left corners and bit 2 rounds both
                        // right corners, with radius dp3. Flags 3 give a pill shape and 0 a plain
                        // rectangle.
                        when (expenseFlags.hasFlags(1)) {
                            true -> {
                                path.moveTo(eRect.left + dp3, eRect.bottom)
                                path.quadTo(eRect.left, eRect.bottom, eRect.left, eRect.bottom - dp3)
                                path.lineTo(eRect.left, eRect.top + dp3)
                                path.quadTo(eRect.left, eRect.top, eRect.left + dp3, eRect.top)
                            }
                            else -> {
                                path.moveTo(eRect.left + dp3, eRect.bottom)
                                path.lineTo(eRect.left, eRect.bottom)
                                path.lineTo(eRect.left, eRect.top)
                            }
                        }

                        path.lineTo(eRect.right - dp3, eRect.top)
                        when (expenseFlags.hasFlags(2)) {
                            true -> {
                                path.quadTo(eRect.right, eRect.top, eRect.right, eRect.top + dp3)
                                path.lineTo(eRect.right, eRect.bottom - dp3)
                                path.quadTo(eRect.right, eRect.bottom, eRect.right - dp3, eRect.bottom)
                            }
                            else -> {
                                path.lineTo(eRect.right, eRect.top)
                                path.lineTo(eRect.right, eRect.bottom)
                            }
                        }

                        path.close()
                        canvas.drawPath(path, iePaint)
                    }

                    // 收入区域背景绘制
                    if (income > 0) {
                        // The income strip follows the same shape rules in iRect, driven by
                        // incomeFlags.
                        iePaint.color = iBgColor

                        path.reset()
                        when (incomeFlags.hasFlags(1)) {
                            true -> {
                                path.moveTo(iRect.left + dp3, iRect.bottom)
                                path.quadTo(iRect.left, iRect.bottom, iRect.left, iRect.bottom - dp3)
                                path.lineTo(iRect.left, iRect.top + dp3)
                                path.quadTo(iRect.left, iRect.top, iRect.left + dp3, iRect.top)
                            }
                            else -> {
                                path.moveTo(iRect.left + dp3, iRect.bottom)
                                path.lineTo(iRect.left, iRect.bottom)
                                path.lineTo(iRect.left, iRect.top)
                            }
                        }
                        path.lineTo(iRect.right - dp3, iRect.top)
                        when (incomeFlags.hasFlags(2)) {
                            true -> {
                                path.quadTo(iRect.right, iRect.top, iRect.right, iRect.top + dp3)
                                path.lineTo(iRect.right, iRect.bottom - dp3)
                                path.quadTo(iRect.right, iRect.bottom, iRect.right - dp3, iRect.bottom)
                            }
                            else -> {
                                path.lineTo(iRect.right, iRect.top)
                                path.lineTo(iRect.right, iRect.bottom)
                            }
                        }
                        path.close()
                        canvas.drawPath(path, iePaint)
                    }
                }
            }
            else -> {}
        }

        if (calendar.toString() == "20211019") TLog.e("logcat", "金额测试: e:$e i:$i")
        // 只显示当前月的收支
        when (showIE && calendar.isCurrentMonth()) {
            // Amounts depend on showIE and positive values, not on hasIEFlag. Text color priority
            // is selected, then heatmap, then the expense or income color.
            true -> {
                // 绘制支/收
                when {
                    // 显示支出
                    e > 0 -> {
                        iePaint.color = when (isSelected) {
                            true -> selectedTextColor // 选中时日历的颜色
                            else -> when (showHeatmap) {
                                true -> heatmapTextColor // 热力图开启
                                else -> eColor // 支出颜色
                            }
                        }
                        // The baseline is centered in the strip and raised 2px. With ieRectHeight
                        // 24 and textSize 18, it sits (24 - 18) / 2 + 2 = 5px above eRect.bottom.
                        canvas.drawText(
                            "-${e.string(showDoubleString)}",
                            x + mItemWidth - dp6,
                            eRect.bottom - (ieRectHeight - iePaint.textSize) / 2F - 2F,
                            iePaint
                        )
                    }
                }
                when {
                    // 显示收入
                    i > 0 -> {
                        iePaint.color = when (isSelected) {
                            true -> selectedTextColor
                            else -> when (showHeatmap) {
                                true -> heatmapTextColor
                                else -> iColor
                            }
                        }
                        canvas.drawText(
                            "+${i.string(showDoubleString)}",
                            x + mItemWidth - dp6,
                            iRect.bottom - (ieRectHeight - iePaint.textSize) / 2F - 2F,
                            iePaint
                        )
                    }
                }
            }
            else -> {}
        }

        // Priority: other-month days are always muted, then selected, then heatmap, then the
        // normal color.
        dateTextPaint.color = when (calendar.isCurrentMonth()) {
            // 非本月日期
            false -> otherMonthTextColor
            else -> when (isSelected) {
                // 当前月选中 > 热力图 > 普通日历
                true -> selectedTextColor
                else -> when (hasHeatmapFlag) {
                    true -> heatmapTextColor
                    else -> curMonthTextColor
                }
            }
        }
        // The baseline is fixed at dp20 below the cell top, above the strips.
        canvas.drawText(
            // 背景上方绘制日期，今天显示"今"
            when (calendar.isCurrentDay()) {
                true -> "今"
                else -> calendar.day.toString()
            },
            x + mItemWidth - dp6,
            y + dp20.toFloat(),
            dateTextPaint
        )

        // 圆点绘制, 不需叠加绘制
        when (calendar.isCurrentMonth()) {
            true -> {
                // Dots go from right to left, starting dp10 from the right edge. Each dot has
                // radius dp2 and moves the next one dp6 left, leaving a dp2 gap.
                var pointX = x + mItemWidth - dp10
                // Cells with neither heatmap nor income/expense flags draw their dots dp4 lower,
                // where the strips would otherwise be.
                val pointY = y + dp26_67 + (if (!hasHeatmapFlag && !hasIEFlag) dp4 else 0F)

                // 还款标记，绘制圆点
                when (hasRepayFlag) {
                    true -> {
                        pointPaint.color = repayColor
                        canvas.drawCircle(pointX, pointY, dp2, pointPaint)
                        pointX -= dp6
                    }
                    else -> {}
                }

                // Only when both amounts and heatmap are hidden do the refund, expense and income
                // dots stand in for that information.
                val doSomethingMark = !showIE && !showHeatmap
                // 未显示收支且未开启热力图时，才展示退款标记
                when (doSomethingMark && hasRefundMark && !isSelected) {
                    true -> {
                        pointPaint.color = refundTextColor
                        canvas.drawCircle(pointX, pointY, dp2, pointPaint)
                        pointX -= dp6
                    }
                    else -> {}
                }

                // 无收支标记或未显示收支与热力图&有特殊标记&未选中，展示标记颜色
                when ((!hasIEFlag || doSomethingMark) && hasSelectedMark && !isSelected) {
                    // Order is repay, refund, mark, expense, income, so up to five dots. For
                    // example, repay plus mark puts the mark dot dp16 from the right edge.
                    true -> {
                        pointPaint.color = selectedTextColor
                        canvas.drawCircle(pointX, pointY, dp2, pointPaint)
                        pointX -= dp6
                    }
                    else -> {}
                }

                // 有支出&未选中&收支与热力图关闭，展示标记颜色
                when (doSomethingMark && e > 0 && !isSelected) {
                    true -> {
                        pointPaint.color = eColor
                        canvas.drawCircle(pointX, pointY, dp2, pointPaint)
                        pointX -= dp6
                    }
                    else -> {}
                }

                // 有收入&未选中&收支与热力图关闭，展示标记颜色
                when (doSomethingMark && i > 0 && !isSelected) {
                    true -> {
                        // This is the last possible dot, so pointX is not advanced.
                        pointPaint.color = iColor
                        canvas.drawCircle(pointX, pointY, dp2, pointPaint)
                    }
                    else -> {}
                }
            }
            else -> {}
        }

        // 第一列绘制一条横线作为行分割
        when (x < mItemWidth) {
            // Only first-column cells satisfy x < mItemWidth, so each row gets one line at its top
            // edge. The line spans seven cell widths shifted right by dp7.
            true -> {
                canvas.drawLine(dp7, y.toFloat(), (7 * mItemWidth) + dp7, y.toFloat(), linePaint)
            }
            else -> {}
        }
    }

    /**
     * Callers use the filled field rather than the returned value.
     */
    fun loadRect(x: Int, y: Int): RectF =
        rect.apply {
            left = x.toFloat()
            top = y.toFloat()
            right = (x + mItemWidth).toFloat()
            bottom = (y + mItemHeight).toFloat()
        }

    /**
     * The expense strip is ieRectHeight tall and sits above the income strip. With mItemHeight
     * 116, ieRectHeight 24 and dp6 = 18px, it runs from y + 50 to y + 74.
     */
    fun loadERect(x: Int, y: Int): RectF =
        eRect.apply {
            left = x.toFloat()
            top = mItemHeight + y - (ieRectHeight * 2 + dp6)
            right = (x + mItemWidth).toFloat()
            bottom = y + mItemHeight - (ieRectHeight * 1 + dp6)
        }

    /**
     * The income strip ends dp3 above the cell bottom and starts dp3 below the expense strip. With
     * dp3 = 9px that gives y + 83 to y + 107.
     */
    fun loadIRect(x: Int, y: Int): RectF =
        iRect.apply {
            left = x.toFloat()
            top = mItemHeight + y - (ieRectHeight + dp3)
            right = (x + mItemWidth).toFloat()
            bottom = (y + mItemHeight - dp3)
        }

    /**
     * linePaint may not exist yet if the skin changes before onPreviewHook, hence the check.
     * invalidate makes the new colors appear on the next draw.
     */
    override fun loadSkin(color: Int) {
        otherMonthTextColor = SkinManager.textLevel8()
        curMonthTextColor = SkinManager.textLevel5()
        heatmapTextColor = SkinManager.colorHeatmapText()
        if (::linePaint.isInitialized) linePaint.color = SkinManager.textLevel9()
        invalidate()
    }
}
