/*
 * Draws a budget bar: a rounded label bubble with a downward pointer above a horizontal line,
 * filled from the left up to the point set by percent. Setting status calls refresh, which picks
 * paint colors from SkinManager and COLOR_EXCEED and may reset percent and amountText; loadSkin
 * calls refresh too. onDraw measures both texts to size the bubble, places the pointer on the line
 * and clamps both to the view. The status initializer does not run the setter, so the gray
 * defaults stay until status is assigned or loadSkin is called.
 */
package com.drasatro.duck.widget.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.getDpF
import com.drasatro.duck.util.ext.alpha
import com.drasatro.duck.util.ext.drawText

class TBudgetProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr), Skinable {

    var MAX_PROGRESS = 100f
    var MIN_PROGRESS = 0f
    var progress = 0f
    var percent = 0.5f
    val dp3 = getDpF(3)
    var indicatorRadius = getDpF(10)
    /**
     * Fixed once from the starting indicatorRadius, so changing indicatorRadius later does not
     * move the line ends.
     */
    val linePadding = indicatorRadius + dp3
    var progressColor = Color.GRAY
    var progressBackgroundColor = Color.GRAY
    val progressPaint = Paint().apply {
        isAntiAlias = true
        strokeWidth = getDpF(3)
        color = Color.BLACK
        strokeCap = Paint.Cap.ROUND
    }

    val indicatorBackgroundPaint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
    }
    var indicatorPadding = getDpF(9)
    var indicatorText = INDICATOR_DEFAULT_TEXT
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Unlike indicatorText, setting this does not redraw; the new text shows on the next draw,
     * such as after status is set.
     */
    var amountText = "0.0"
    val indicatorTextPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        textSize = getDpF(10)
        textAlign = Paint.Align.CENTER
    }
    val indicatorAmountPaint = Paint().apply {
        isAntiAlias = true
        color = Color.WHITE
        textSize = getDpF(13)
        textAlign = Paint.Align.CENTER
    }
    val rectF = RectF()
    val path = Path()

    companion object {

        const val INDICATOR_DEFAULT_TEXT = "左滑卡片设置预算"

        const val STATUS_NONE = 0

        const val STATUS_NORMAL = 1
        const val STATUS_EXCEED = 2

        const val COLOR_EXCEED = 0xFFFF8266.toInt()
    }

    /**
     * The NORMAL colors are chosen from percent as it is now, so set percent before assigning
     * status. NONE and EXCEED overwrite percent with 0, and NONE also clears amountText.
     */
    fun refresh() {
        indicatorTextPaint.color = SkinManager.textOnBg()
        indicatorAmountPaint.color = SkinManager.textOnBg()
        when (status) {
            STATUS_NONE -> {
                indicatorBackgroundPaint.color = SkinManager.none()
                percent = 0f
                amountText = ""
                progressColor = SkinManager.none()
                progressBackgroundColor = alpha(SkinManager.black(), 0.07f)
            }
            STATUS_NORMAL -> {
                // A low ratio such as 0.2 uses the exceed color on a 20% alpha track. A ratio such
                // as 0.5 uses the light theme color on a 30% alpha track.
                if (percent < 0.33) {
                    indicatorBackgroundPaint.color = COLOR_EXCEED
                    progressColor = COLOR_EXCEED
                    progressBackgroundColor = alpha(COLOR_EXCEED, 0.2f)
                } else {

                    indicatorBackgroundPaint.color = SkinManager.colorThemeLight()
                    progressColor = SkinManager.colorThemeLight()
                    progressBackgroundColor = alpha(SkinManager.colorThemeLight(), 0.3f)
                }
            }
            STATUS_EXCEED -> {
                indicatorBackgroundPaint.color = COLOR_EXCEED
                progressColor = COLOR_EXCEED
                percent = 0f
                // The track itself is fully the exceed color, so the whole line reads as exceeded
                // while percent 0 hides the fill.
                progressBackgroundColor = COLOR_EXCEED
            }
        }
        postInvalidate()
    }

    var status: Int = STATUS_NONE
        set(value) {
            field = value
            refresh()
        }

    override fun onDraw(canvas: Canvas) {
        val indicatorTextWidth = indicatorTextPaint.measureText(indicatorText)
        val indicatorAmountTextWidth = if (amountText.isEmpty()) {
            0f
        } else {
            // The 4dp gap between label and amount is counted only when there is an amount.
            getDpF(4) + indicatorAmountPaint.measureText(amountText)
        }
        val indicatorWidth = (indicatorTextWidth + indicatorAmountTextWidth) + 2 * indicatorRadius
        // The pointer moves between linePadding and width - linePadding. For example, width 300,
        // radius 30 and dp3 9 give linePadding 39 and 222 of travel, so percent 0.5 puts the
        // pointer at 150.
        val movingSpaceWidth = width - 2 * linePadding
        // 指示器在进度线上对应的横坐标
        var pointX = if (status == STATUS_NONE)
            // With no status the bubble sits near the right end: the pointer is half a bubble
            // width back from the line end, not at a percent.
            linePadding + movingSpaceWidth - indicatorWidth / 2 else linePadding + movingSpaceWidth * percent
        if (pointX > linePadding + movingSpaceWidth) {
            pointX = linePadding + movingSpaceWidth
        }
        if (pointX < linePadding) {
            pointX = linePadding
        }
        // The triangle's base is the bubble's bottom edge, and its tip is dp3 below it.
        val triangleTop = 2 * indicatorRadius
        path.reset()
        path.moveTo(pointX, triangleTop + dp3)
        path.lineTo(pointX + dp3, triangleTop)
        path.lineTo(pointX - dp3, triangleTop)
        path.close()
        canvas.drawPath(path, indicatorBackgroundPaint)
        rectF.left = pointX - (indicatorWidth / 2 - dp3)
        if (rectF.left < 0) {
            rectF.left = 0f
        }
        // This second clamp wins when the bubble is wider than the view, which can leave left
        // below 0.
        if (rectF.left > width - indicatorWidth) {
            rectF.left = width - indicatorWidth
        }
        rectF.top = 0f
        rectF.right = rectF.left + (indicatorTextWidth + indicatorAmountTextWidth) + 2 * indicatorPadding
        rectF.bottom = indicatorRadius * 2
        canvas.drawRoundRect(rectF, indicatorRadius, indicatorRadius, indicatorBackgroundPaint)
        // Reuses rectF as the text box: first the label after the inner padding, then the amount
        // 2dp to its right.
        rectF.left += indicatorPadding
        rectF.right = rectF.left + indicatorTextWidth
        drawText(indicatorTextPaint, indicatorText, rectF, canvas)
        if (amountText.isNotEmpty()) {
            rectF.left = rectF.right + getDpF(2)
            rectF.right = rectF.left + indicatorAmountTextWidth
            drawText(indicatorAmountPaint, amountText, rectF, canvas)
        }
        // Lifted by half the stroke width so the stroke's lower half stays inside the view.
        val stopY = height - progressPaint.strokeWidth / 2
        progressPaint.color = progressBackgroundColor
        canvas.drawLine(linePadding, stopY, width - linePadding, stopY, progressPaint)
        // The fill runs only to the clamped pointer, so it never passes the line end.
        if (percent > 0) {
            progressPaint.color = progressColor
            canvas.drawLine(linePadding, stopY, pointX, stopY, progressPaint)
        }

    }

    override fun loadSkin(color: Int) {
        refresh()
    }


}
