/*
 * Draws a round radio-style mark from the View selected state: an outlined ring, plus a filled
 * center dot when selected, in selectColor or, when unselected, in the skin's unSelectColor.
 */
package com.drasatro.duck.widget.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.color
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.getDpF

/**
 * 单选按钮
 */
class TRatioButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {

    companion object {
        const val TAG = "TSeekBar"
    }

    var unSelectColor = SkinManager.textLevel4()
    var selectColor = R.color.yellow_FFD54F.color(context)
    var circlePadding = getDp(4)
    val paintBorder = Paint().apply {
        isAntiAlias = true
        strokeWidth = getDpF(1.67)
        style = Paint.Style.STROKE
        strokeJoin
    }

    val paintCircle = Paint().apply {
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        // 绘制中间的圆点
        val centerX = width / 2f
        val centerY = height / 2f
        if (isSelected) {
            paintBorder.color = selectColor
            paintCircle.color = selectColor
            // The stroke is centered on its radius, so subtracting half its width keeps the ring
            // inside the edge. For example, width 24 and stroke 1.67 give a radius of 11.165.
            canvas.drawCircle(
                centerX,
                centerY,
                centerX - (paintBorder.strokeWidth / 2),
                paintBorder
            )
            // The dot's radius is the half width minus circlePadding, for example 12 - 4 = 8. It
            // disappears once circlePadding reaches half the width.
            canvas.drawCircle(
                centerX,
                centerY,
                centerX - circlePadding,
                paintCircle
            )
        } else {
            paintBorder.color = unSelectColor
            canvas.drawCircle(centerX, centerY, centerX - (paintBorder.strokeWidth / 2), paintBorder)
        }
    }
}
