/*
 * Draws a horizontal pill-shaped progress bar: a rounded full-size track, with a rounded bar over
 * it whose right edge sits at width times present. Both are drawn inside a clip of the pill
 * outline. When isDefault is true, setting present or calling loadSkin recolours the bar: red up
 * to 0.33, the theme colour above that. When it is false, the paints keep their current colours
 * and the setter only triggers a redraw.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.color
import com.drasatro.duck.util.ext.alpha

/**
 * Describe: 自定义进度条控件
 */

class ProgressLine @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Skinable {

    /**
     * No style is set, so the default fill style applies and both rounded rectangles are drawn
     * filled.
     */
    val progressPaint = Paint().apply {
        color = Color.BLACK
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    val backgroundPaint = Paint().apply {
        color = Color.GRAY
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    /*是否是默认模式*/
    var isDefault = true

    var present = 0.5f
        set(value) {
            field = value
            if (isDefault) {
                if (value <= 0.33f) {
                    backgroundPaint.color = alpha(color(R.color.red_FF8266), 0.3f)
                    progressPaint.color = color(R.color.red_FF8266)
                } else {
                    backgroundPaint.color = alpha(SkinManager.colorThemeLight(), 0.3f)
                    progressPaint.color = SkinManager.colorThemeLight()
                }
            }
            postInvalidate()
        }

    val rect = RectF()

    var clipPath = Path()

    override fun onDraw(canvas: Canvas) {
        rect.left = 0f
        rect.top = 0f
        rect.right = width.toFloat()
        rect.bottom = height.toFloat()
        // A radius of half the height makes both ends full semicircles.
        val radius = height / 2f
        clipPath.reset()
        clipPath.apply {
            addRoundRect(rect, radius, radius, Path.Direction.CW)
        }
        // Clipping to the track outline keeps the shorter progress bar inside the rounded track
        // shape.
        canvas.clipPath(clipPath)
        canvas.drawRoundRect(rect, radius, radius, backgroundPaint)
        // rect is reused and reset at the start of each onDraw, so shrinking it here is harmless.
        // Example: width 200 and present 0.4 put the bar's right edge at 80.
        rect.right *= present
        canvas.drawRoundRect(rect, radius, radius, progressPaint)
    }

    /**
     * The color parameter is not used. The method recolours and redraws only in default mode, with
     * the same threshold as the present setter.
     */
    override fun loadSkin(color: Int) {
        if (isDefault) {
            if (present <= 0.33f) {
                backgroundPaint.color = alpha(color(R.color.red_FF8266), 0.3f)
                progressPaint.color = color(R.color.red_FF8266)
            } else {
                backgroundPaint.color = alpha(SkinManager.colorThemeLight(), 0.3f)
                progressPaint.color = SkinManager.colorThemeLight()
            }
            postInvalidate()
        }
    }
}
