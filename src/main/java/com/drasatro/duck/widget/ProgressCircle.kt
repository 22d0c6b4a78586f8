/*
 * Draws a circular progress ring: a full track circle with an arc over it that starts at the top
 * and sweeps present times 360 degrees. Setting present, or calling loadSkin, recolours both
 * paints by the same rules and schedules a redraw. isReport chooses which colour rules apply, so
 * it has to be set before present for the colours to match the mode. onDraw rebuilds the arc path
 * from the view's current size on every frame.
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
import com.drasatro.duck.util.getDpF
import com.drasatro.duck.util.ext.alpha

class ProgressCircle @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr), Skinable {

    /**
     * The progress stroke is 6dp, thicker than the 4dp track, and onDraw insets the oval by half
     * of this wider stroke.
     */
    val progressPaint = Paint().apply {
        strokeWidth = getDpF(6)
        color = Color.BLACK
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    val backgroundPaint = Paint().apply {
        strokeWidth = getDpF(4)
        color = Color.GRAY
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    val progressPath = Path()
    val rect = RectF()

    /*是否是上报打卡模式*/
    var isReport = false

    /**
     * In report mode a negative value paints red and any other value green. Otherwise values up to
     * 0.33 are red, and higher ones use the theme colour, with the track at 30% alpha. Example:
     * 0.2 outside report mode is red, and 0.5 takes the theme colour.
     */
    var present = 0.5f
        set(value) {
            field = value
            if (isReport) {
                if (value < 0) {
                    backgroundPaint.color = color(R.color.red_29FF8266)
                    progressPaint.color = color(R.color.red_FF8266)
                } else {
                    backgroundPaint.color = alpha(color(R.color.green_6ACC56), 0.12f)
                    progressPaint.color = color(R.color.green_6ACC56)
                }
            } else {
                if (value <= 0.33f) {
                    backgroundPaint.color = color(R.color.red_29FF8266)
                    progressPaint.color = color(R.color.red_FF8266)
                } else {
                    backgroundPaint.color = alpha(SkinManager.colorThemeLight(), 0.3f)
                    progressPaint.color = SkinManager.colorThemeLight()
                }
            }
            // postInvalidate rather than invalidate lets the setter be called from a non-UI
            // thread.
            postInvalidate()
        }

    override fun onDraw(canvas: Canvas) {
        progressPath.reset()
        // Insetting by half the stroke width keeps the thicker progress stroke inside the view
        // bounds. The thinner track is drawn on the same oval.
        val itemWidth = progressPaint.strokeWidth / 2
        rect.left = itemWidth
        rect.top = itemWidth
        rect.right = width - itemWidth
        rect.bottom = height - itemWidth
        canvas.drawArc(rect, 0f, 360f, false, backgroundPaint)
        // Angle -90 is the top of the circle, and a positive sweep runs clockwise. A negative
        // present draws a full ring instead of a backward arc. Example: 0.25 sweeps 90 degrees,
        // ending at the right-hand side.
        if (present < 0) {
            progressPath.addArc(rect, -90f, 360f)
        } else {
            progressPath.addArc(rect, -90f, (360 * present))
        }
        canvas.drawPath(progressPath, progressPaint)
    }

    /**
     * The color parameter is not used. The method reapplies the setter's rules from the current
     * present and isReport, and reads the theme colour from SkinManager.
     */
    override fun loadSkin(color: Int) {
        if (isReport) {
            if (present < 0) {
                backgroundPaint.color = color(R.color.red_29FF8266)
                progressPaint.color = color(R.color.red_FF8266)
            } else {
                backgroundPaint.color = alpha(color(R.color.green_6ACC56), 0.12f)
                progressPaint.color = color(R.color.green_6ACC56)
            }
        } else {
            if (present <= 0.33f) {
                backgroundPaint.color = color(R.color.red_29FF8266)
                progressPaint.color = color(R.color.red_FF8266)
            } else {
                backgroundPaint.color = alpha(SkinManager.colorThemeLight(), 0.3f)
                progressPaint.color = SkinManager.colorThemeLight()
            }
        }
        postInvalidate()
    }
}
