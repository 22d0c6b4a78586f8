/*
 * Draws an on/off switch by hand: a pill-shaped track filled with the checked or unchecked color,
 * and a circular thumb at the right end when checked and the left end otherwise. Setting isChecked
 * or calling loadSkin triggers a redraw.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.getDpF

class SwitchDuck @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attr, defStyleAttr), Skinable {

    var isChecked = false
        set(value) {
            field = value
            postInvalidate()
        }

    /**
     * init always sees the default true, so changing this later affects the thumb color at once
     * but the unchecked track color only after the next loadSkin.
     */
    var followNightMode = true
    lateinit var paint: Paint

    var unCheckedColor = 0
    var checkedColor = 0

    var strokeWidth = 0f

    init {
        paint = Paint()
        paint.isAntiAlias = true
        paint.color = Color.GRAY
        paint.style = Paint.Style.FILL

        unCheckedColor = if (followNightMode) {
            SkinManager.none()
        } else {
            0x33000000
        }

        checkedColor = SkinManager.colorThemeLight()

        strokeWidth = getDpF(2)

    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val halfH = (height / 2f)
        if (isChecked) {
            paint.color = checkedColor
        } else {
            paint.color = unCheckedColor
        }
        // A corner radius of half the height turns both short ends into semicircles.
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), halfH, halfH, paint)

        paint.color = if (followNightMode) {
            SkinManager.bgCard()
        } else {
            Color.WHITE
        }
        TLog.e("SwitchDuck", "halfH-strokeWidt:${halfH - strokeWidth}")
        if (isChecked) {
            // For height 30 and strokeWidth 4 the thumb radius is 15 - 4 = 11, leaving a 4-pixel
            // band of track; with width 60 the checked center is at x 45.
            canvas.drawCircle(width - halfH, halfH, halfH - strokeWidth, paint)
        } else {
            canvas.drawCircle(halfH, halfH, halfH - strokeWidth, paint)
        }

    }


    override fun loadSkin(color: Int) {
        // The skin color becomes the checked color, and invalidate here needs the UI thread.
        checkedColor = color
        unCheckedColor = if (followNightMode) {
            SkinManager.none()
        } else {
            0x33000000
        }
        invalidate()
    }
}
