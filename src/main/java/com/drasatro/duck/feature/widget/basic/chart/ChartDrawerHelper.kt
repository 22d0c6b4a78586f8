/*
 * Turns a widget's settings into per-period expense totals and draws them into fixed-size bitmaps.
 * generatePoints seeds one zero slot per day of the current week or month, or per month of the
 * book year. It adds each qualifying negative bill amount, as a positive number, to its slot and
 * returns the totals in sorted key order. The two chart functions place those totals on a vertical
 * band scaled by the largest value and label selected indexes. The line chart then passes its
 * points to drawScrollLine for a smoothed curve, a gradient fill and a marker on today's point.
 * Fixed sizes are doubled by scale().
 */
package com.drasatro.duck.feature.widget.basic.chart

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader

import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.helper.db.BookDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import com.drasatro.duck.util.DuckDateHelper
import com.drasatro.duck.util.TimeUtils
import com.drasatro.duck.util.getYear
import com.drasatro.duck.util.local
import com.drasatro.duck.util.lpad
import com.drasatro.duck.util.monthSpan
import com.drasatro.duck.util.utc
import com.drasatro.duck.util.week
import com.drasatro.duck.util.weekSpan
import com.drasatro.duck.util.yearSpan
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.getAmountOffset
import com.drasatro.duck.util.ext.isOpenCapital
import com.drasatro.duck.util.ext.drawText

import java.util.Calendar
import java.util.Date

import kotlin.math.abs

object ChartDrawerHelper {

    /**
     * With scale() doubling both figures, the bitmap is 570 by 200 px, and the bands and label
     * rows below are placed against these sizes.
     */
    var width: Int = 285.scale()

    var height: Int = 100.scale()


    /**
     * Draws one rounded 8 px wide column per value: a faint track from 24 to 144 px, with a solid
     * bar over it whose height is the value's share of the maximum.
     */
    fun getBarChartBitmap(data: List<Double>, chartColor: Int): Bitmap {

        val columnPaint = Paint().apply {
            color = chartColor
            isAntiAlias = true
        }
        val backgroundPaint = Paint().apply {
            color = chartColor alpha 0.05F
            isAntiAlias = true
        }
        val labelPaint = Paint().apply {
            textSize = 10F.scale()
            color = Color.argb(64, 0, 0, 0)
            textAlign = Paint.Align.CENTER
        }


        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(bitmap)

        val chartReact = RectF(
                8F.scale(),
                12F.scale(),
                width - 8F.scale(),
                12F.scale() + 60F.scale())

        val textReact = RectF()

        // An empty list gives 0.0. When the maximum is zero, every ratio is forced to 0, so no
        // division by zero happens.
        val maxValue = data.maxOrNull() ?: 0.0

        // Spreads the indexes across the 538 px band, starting at its left edge. For example, with 7
        // values, index 3 gives 3/6*538+16 = 285.
        data.forEachIndexed { index, d ->
            val currentColumnX = index * 1.0F / (data.size - 1) * chartReact.width() + chartReact.left
            // 背景线条
            bitmapCanvas.drawRoundRect(currentColumnX - 2F.scale(), 12F.scale(),
                    currentColumnX + 2F.scale(), 72F.scale(),
                    2F.scale(), 2F.scale(),
                    backgroundPaint)

            // 真实线条
            val yRatio = if (maxValue == 0.0) 0.0 else d / maxValue
            // The bar top is 144 px minus 120 px times the ratio. With a maximum of 50 and a value
            // of 20, the ratio is 0.4 and the bar runs from 96 px down to 144 px.
            bitmapCanvas.drawRoundRect(currentColumnX - 2F.scale(), (72.scale() - 60.scale() * yRatio).toFloat(),
                    currentColumnX + 2F.scale(), 72F.scale(),
                    2F.scale(), 2F.scale(),
                    columnPaint)

            val textIndex = (index + 1)
            // Lists of up to 12 values label every index. Longer lists label only positions 1, 6,
            // 11, 16, 21 and 26, plus the last one.
            val isDrawText = (textIndex == 1 || textIndex == 6 || textIndex == 11 ||
                    textIndex == 16 || textIndex == 21 || textIndex == 26 || textIndex == data.size ||
                    data.size <= 12)

            if (!isDrawText) {
                return@forEachIndexed
            }

            // Seven values are labelled with weekday characters from index 1, with the seventh
            // getting the final one. Other sizes use the 1-based position passed through lpad.
            val date = if (data.size == 7) {
                when (textIndex) {
                    1 -> "一"
                    2 -> "二"
                    3 -> "三"
                    4 -> "四"
                    5 -> "五"
                    6 -> "六"
                    else -> "日"
                }
            } else {
                textIndex.lpad()
            }


            // The label box is centred on the column. Its bottom sits 24 px above the bitmap's
            // bottom, at 176 px, and its top one text size higher, at 156 px.
            textReact.left = currentColumnX - labelPaint.measureText(date) / 2
            textReact.right = textReact.left + labelPaint.measureText(date)
            textReact.bottom = height - 12F.scale()
            textReact.top = textReact.bottom - labelPaint.textSize

            // 文字
            labelPaint.drawText(date, textReact, bitmapCanvas)
        }

        return bitmap
    }


    /**
     * Collects one point per value and labels them like the bar chart. The curve is drawn only
     * after the loop, because each segment needs the next point.
     */
    fun getLineChartBitmap(data: List<Double>, chartColor: Int): Bitmap {

        val strokePaint = Paint().apply {
            color = chartColor
            isAntiAlias = true
            strokeWidth = 2F.scale()
            style = Paint.Style.STROKE
        }

        val labelPaint = Paint().apply {
            textSize = 10F.scale()
            color = Color.argb(64, 0, 0, 0)
            textAlign = Paint.Align.CENTER
        }


        val drawerPoints: MutableList<PointF>

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val bitmapCanvas = Canvas(bitmap)

        val chartReact = RectF(
                8F.scale(),
                12F.scale(),
                width - 8F.scale(),
                12F.scale() + 60F.scale())

        val textReact = RectF()

        val maxValue = data.maxOrNull() ?: 0.0

        drawerPoints = mutableListOf()

        // Unlike the bar chart, x starts at 0 and a 12 px offset is added afterwards. Points
        // therefore span 12 to 550 px rather than 16 to 554.
        data.forEachIndexed { index, d ->
            val currentColumnX = index * 1.0F / (data.size - 1) * chartReact.width()

            // 线条
            val yRatio = if (maxValue == 0.0) 0.0 else d / maxValue
            // The line rises over 132 px rather than 120, so the largest value sits at 12 px while
            // zero stays on the 144 px baseline.
            drawerPoints.add(PointF(currentColumnX + 6.scale(), (72.scale() - 66.scale() * yRatio).toFloat()))

            val textIndex = (index + 1)
            val isDrawText = (textIndex == 1 || textIndex == 6 || textIndex == 11 ||
                    textIndex == 16 || textIndex == 21 || textIndex == 26 || textIndex == data.size ||
                    data.size <= 12)

            if (!isDrawText) {
                return@forEachIndexed
            }

            val date = if (data.size == 7) {
                when (textIndex) {
                    1 -> "一"
                    2 -> "二"
                    3 -> "三"
                    4 -> "四"
                    5 -> "五"
                    6 -> "六"
                    else -> "日"
                }
            } else {
                textIndex.lpad()
            }


            textReact.left = (currentColumnX + 6.scale()) - labelPaint.measureText(date) / 2
            textReact.right = textReact.left + labelPaint.measureText(date)
            textReact.bottom = height - 12F.scale()
            textReact.top = textReact.bottom - labelPaint.textSize
            // 文字
            labelPaint.drawText(date, textReact, bitmapCanvas)
        }

        drawScrollLine(bitmapCanvas, drawerPoints, strokePaint)

        return bitmap
    }

    /**
     * Joins consecutive points with cubic curves and builds a matching closed fill path. The fill
     * is drawn before the stroke, so the line sits on top of its gradient.
     */
    private fun drawScrollLine(canvas: Canvas, points: MutableList<PointF>, paint: Paint) {
        val path = Path()
        val fillPath = Path()

        for (i in 0 until points.size - 1) {
            val current = points[i]
            val next = points[i + 1]

            val cp1 = PointF()
            val cp2 = PointF()
            // Both control points share the segment's middle x and take the y of each end. For
            // points (12,144) and (100,60), cp1 is (56,144) and cp2 is (56,60), so the curve
            // leaves and arrives level.
            cp1.x = (current.x + next.x) / 2
            cp1.y = current.y
            cp2.x = cp1.x
            cp2.y = next.y
            path.moveTo(current.x, current.y)
            path.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, next.x, next.y)

            fillPath.lineTo(current.x, current.y)
            fillPath.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, next.x, next.y)
        }

        // 从最后一个点向下绘制垂直线
        fillPath.lineTo(points.last().x, 72F.scale())
        // 从最后的点绘制出底线
        fillPath.lineTo(points.first().x, 72F.scale())
        // 最后填充线条到顶点
        fillPath.lineTo(points.first().x, points.first().y)
        // 关闭路径闭合
        fillPath.close()

        canvas.drawPath(fillPath, Paint().apply {
            style = Paint.Style.FILL
            isAntiAlias = true
            // The gradient runs vertically from the chart color with alpha 0.3F at 24 px to fully
            // transparent at 144 px. CLAMP keeps the end colors beyond that range.
            shader = LinearGradient(0F, 12F.scale(), 0F, 72F.scale(),
                    paint.color alpha 0.3F, Color.argb(0, 255, 255, 255), Shader.TileMode.CLAMP)
        })

        canvas.drawPath(path, paint)

        // Picks today's point by list size. Seven points use calendar.week - 1, twelve use the
        // zero-based Calendar.MONTH, and any other size uses the day of month minus one. In July,
        // a 12-point list marks index 6.
        val lastPoint = when (points.size) {
            7 -> {
                val calendar = Calendar.getInstance()
                points[calendar.week - 1]
            }
            12 -> points[Calendar.getInstance().get(Calendar.MONTH)]
            else -> points[Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1]
        }
        // A white disc followed by a ring in the chart color, both with a 6 px radius, gives a
        // hollow marker that covers the curve beneath it.
        canvas.drawCircle(lastPoint.x, lastPoint.y, 3F.scale(), Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
            isAntiAlias = true
        })

        canvas.drawCircle(lastPoint.x, lastPoint.y, 3F.scale(), Paint().apply {
            color = paint.color
            style = Paint.Style.STROKE
            strokeWidth = 1.5F.scale()
            isAntiAlias = true
        })
    }

    /**
     * Returns an empty list when the book id is null, the book is not found, or the book is
     * flagged deleted.
     */
    fun generatePoints(widgetBean: WidgetBean): MutableList<Double> {
        val book = widgetBean.bookId?.let { BookDBHelper2.queryById(it) } ?: return mutableListOf()
        if (book.isDelete == 1) return mutableListOf()

        // Code 0 spans the current week, 1 the current month, and any other number the book year
        // starting from book.startDay. String.toInt throws on a non-numeric code.
        val result = when (widgetBean.data.toInt()) {
            0 -> weekSpan(System.currentTimeMillis())
            1 -> monthSpan(System.currentTimeMillis())
            else -> yearSpan(System.currentTimeMillis(), 1, book.startDay)
        }
        val startSpanDate = TimeUtils.getStorageFormat().format(Date(result.first))
        val endSpanDate = TimeUtils.getStorageFormat().format(Date(result.second))

        val dataPoint = when (widgetBean.data.toInt()) {
            0, 1 -> DuckDateHelper.getLimitAllDay(arrayOf(startSpanDate, endSpanDate))
            else -> {
                val year = getYear(startSpanDate)
                DuckDateHelper.getYearAllMonth(year, book.startDay)
            }
        }

        val dataPointMap = mutableMapOf<String, Double>()

        // Seeds zero for every slot, so days or months without spending still get a point. Day
        // keys keep the first 8 characters of each date and month keys the first 6.
        dataPoint.forEach {
            when (widgetBean.data.toInt()) {
                0, 1 -> {
                    val date = it.substring(0, 8)
                    dataPointMap[date] = 0.0
                }
                else -> {
                    val date = it.substring(0, 6)
                    dataPointMap[date] = 0.0
                }
            }
        }

        // The span ends are converted with utc(), because bill.createDate is compared against them
        // as strings in that form.
        val startSpan = utc(startSpanDate)
        val endSpan = utc(endSpanDate)
        val isOpenCapital = isOpenCapital()

        // Checks each cached bill for book, span and attribute. Only expenses count: an offset
        // amount of -42.5 adds 42.5, while zero or positive amounts are skipped.
        StaticDataManager.getInstance().bills.forEach { bill ->
            if (!belongsToBook(widgetBean, bill)) return@forEach
            if (!inSpan(startSpan, endSpan, isOpenCapital, bill)) return@forEach
            if (!isCounted(bill)) return@forEach
            val amount = bill.getAmountOffset()
            val exAmount = if (amount < 0) abs(amount) else 0.0
            if (exAmount <= 0) return@forEach

            val localDate = bill.createDate.local()

            // Day keys take the bill's local date. Year keys take the start of the book month that
            // getMonthLimit returns for that date and book.startDay.
            val key = when (widgetBean.data.toInt()) {
                0, 1 -> localDate.substring(0, 8)
                else -> {
                    val limit = DuckDateHelper.getMonthLimit(localDate, book.startDay)
                    limit[0].substring(0, 6)
                }
            }

            // A key that was not seeded is still created here, which adds an extra point to the
            // result.
            dataPointMap[key] = (dataPointMap[key] ?: 0.0) + exAmount
        }

        // Sorting the fixed-width date prefixes as strings puts them in time order. The list index
        // then matches the position used for labels and the today marker.
        val sort = dataPointMap.keys.sorted()
        val result2 = mutableListOf<Double>()
        sort.forEach { key ->
            val value = dataPointMap[key] ?: return@forEach
            result2.add(value)
        }

        return result2
    }


    /**
     * Both bounds are inclusive string comparisons. Attribute 3 bills pass only when isOpenCapital
     * is on, and every other attribute passes this check.
     */
    private fun inSpan(startSpan: String, endSpan: String, isOpenCapital: Boolean, bill: Bill): Boolean {
        return bill.createDate >= startSpan && bill.createDate <= endSpan &&
                ((bill.attribute == 3 && isOpenCapital) || bill.attribute != 3)
    }

    // Attribute 1 counts directly; attribute 3 counts when it has at least one child with attribute 1
    private fun isCounted(bill: Bill): Boolean {
        return when (bill.attribute) {
            1 -> true
            3 -> bill.childList?.find { it.attribute == 1 } != null
            else -> false
        }
    }

    /**
     * A bill with a null or empty book id never matches, even when bean.bookId is empty too.
     */
    private fun belongsToBook(bean: WidgetBean, bill: Bill): Boolean {
        return !bill.accountBookId.isNullOrEmpty() && bill.accountBookId == bean.bookId
    }

    /**
     * Fixed sizes in this object are doubled here, so 12F.scale() is 24F and 285.scale() is 570.
     */
    fun Float.scale(): Float = this * 2
    fun Int.scale(): Int = this * 2

}
