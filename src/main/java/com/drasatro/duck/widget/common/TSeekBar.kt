/*
 * Draws a horizontal track with a colored progress line and a round thumb, and reports the thumb's
 * position as a fraction of the track. Touches store a raw x in touchX and post a redraw. onDraw
 * then applies any pending percent, clamps touchX to the minPercent..maxPercent window and to the
 * track ends, computes touchColor and calls onChangeListener. The progress paint uses either a
 * gradient built from colorSeeds and positions or a solid color. setColor works the other way: it
 * searches the track for the x whose interpolated color is closest to the given color.
 */
package com.drasatro.duck.widget.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.dpF

class TSeekBar : View {

    companion object {
        const val TAG: String = "TSeekBar"
        const val TYPE_NORMAL = 0
        const val TYPE_COLOR = 1
    }

    /**
     * When true, the progress line stops at the thumb; otherwise it spans the whole track.
     */
    var isDynamicProgress = false

    var bgColor = 0x12000000

    var radius = 7.dpF
    val progressStrokeWidth = 2.dpF

    var colorSeeds =
        intArrayOf(-0x10000, -0x50100, -0xff03c9, -0xffd601, -0xff4c, -0x10000)
    /**
     * onDraw turns this into a gradient only if its size matches colorSeeds, and then empties it.
     */
    var positions = floatArrayOf(0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f)

    val paintProgress = Paint().apply {
        strokeWidth = progressStrokeWidth
        strokeCap = Paint.Cap.ROUND
    }
    val paintBackground = Paint()
    val paintCircle = Paint().apply {
        color = SkinManager.colorThemeLight()
    }
    val paintCircleBorder = Paint().apply {
        color = SkinManager.textLevel9()
        strokeWidth = 1.dpF
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    open override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // A new gradient is applied once, then positions is cleared so it isn't rebuilt on every draw
        if (positions.size == colorSeeds.size) {
            paintProgress.setShader(
                LinearGradient(
                    0f,
                    0f,
                    width.toFloat(),
                    0f,
                    colorSeeds,
                    positions,
                    Shader.TileMode.CLAMP
                )
            )
            positions = floatArrayOf()
        }

        val y = (height / 2.0f)
        paintBackground.color = bgColor
        canvas.drawLine(radius, y, width - radius, y, paintBackground)

        // A pending percent is converted here because width is only known at draw time. For
        // example, width 214 and radius 7 give a 200 px track, so percent 0.25 puts touchX at 57.
        if (isSetPercent) {
            isSetPercent = false
            touchX = (width - radius * 2) * percent + radius
        }

        // minX and maxX are offsets from the track start, which is why radius is added. For
        // example, width 214, radius 7 and minPercent 0.1 keep touchX at or above 27.
        val minX = (width - radius * 2) * minPercent
        val maxX = (width - radius * 2) * maxPercent
        if (touchX < minX + radius) {
            touchX = minX + radius
        }

        if (touchX > maxX + radius) {
            touchX = maxX + radius
        }

        // These two checks keep the thumb inside the view even when minPercent or maxPercent lie
        // outside 0..1.
        if (touchX < radius) {
            touchX = radius.toFloat()
        }

        if (touchX > width - radius) {
            touchX = width - radius
        }

        if (isDynamicProgress) {
            canvas.drawLine(radius, y, touchX, y, paintProgress)
        } else {
            canvas.drawLine(radius, y, width - radius, y, paintProgress)
        }

        touchColor = pickColor(touchX, width)

        canvas.drawCircle(touchX, y, radius, paintCircle)
        canvas.drawCircle(touchX, y, radius, paintCircleBorder)

        // This inverts the percent setter's mapping, so with an unchanged width a set percent of
        // 0.25 is reported back as 0.25.
        val percent = (touchX - radius) / (width - radius * 2)
        // Fires on every draw while a finger is down, and once with isTouch false after
        // setProgressGradient. The draw that follows ACTION_UP sees isUp true and reports nothing.
        if (canListener || !isUp) {
            canListener = false
            onChangeListener?.invoke(percent, !isUp)
        }
    }


    //-----------------事件监听---------------------//
    var touchX: Float = radius
    /**
     * Color under the thumb, refreshed on every draw by pickColor.
     */
    var touchColor: Int = 0

    var isUp = true

    var onChangeListener: ((percent: Float, isTouch: Boolean) -> Unit)? = null

    /**
     * DOWN and MOVE store the x unclamped and leave clamping to onDraw. UP and CANCEL keep the
     * last x and only end the touch.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchX = event.x
                isUp = false
                postInvalidate()
            }
            MotionEvent.ACTION_MOVE -> {
                touchX = event.x
                isUp = false
                postInvalidate()
            }
            MotionEvent.ACTION_UP -> {
                isUp = true
                postInvalidate()
            }
            MotionEvent.ACTION_CANCEL -> {
                isUp = true
                postInvalidate()
            }
        }
        parent.requestDisallowInterceptTouchEvent(true)
        return true
    }


    //--------------外部调用---------------------//
    fun setProgressColor(color: Int) {
        // Clearing the shader lets the solid color show. A later setProgressGradient with matching
        // sizes brings the gradient back.
        paintProgress.setShader(null)
        paintProgress.color = color
        postInvalidate()
    }


    /**
     * Takes effect on the next draw; no redraw is posted here.
     */
    fun setCircleColor(color: Int) {
        paintCircle.color = color
    }


    /**
     * Both arrays are stored as given. The gradient is rebuilt on the next draw only if their
     * sizes match.
     */
    fun setProgressGradient(colors: IntArray, positions: FloatArray) {
        this.colorSeeds = colors
        this.positions = positions
        canListener = true
        postInvalidate()
    }

    var canListener = false
    var isSet = false

    var isSetPercent: Boolean = false
    /**
     * The setter raises a flag so that onDraw converts the value into touchX once, after width is
     * known.
     */
    var percent: Float = 1f
        set(value) {
            field = value
            isSetPercent = true
        }

    var minPercent: Float = 0f
    var maxPercent: Float = 1f

    /**
     * Spaces the seeds evenly over the padded width; the positions array is not consulted here.
     * For example, with 6 seeds, posH 0.5 gives dist 2.5, so idx is 2 and the result is halfway
     * between seeds 2 and 3. Alpha is dropped.
     */
    private fun pickColor(position: Float, canvasWidth: Int): Int {
        val posHActual = position - paddingStart
        val posH = posHActual / (canvasWidth - (paddingStart + paddingEnd))
        if (posH <= 0f) return this.colorSeeds[0]
        if (posH >= 1f) return this.colorSeeds[this.colorSeeds.size - 1]

        val dist = posH * (this.colorSeeds.size - 1)
        val idx = dist.toInt()
        val filter = dist - idx

        val c1 = this.colorSeeds[idx]
        val c2 = this.colorSeeds[idx + 1]
        return Color.rgb(
            mix(Color.red(c1), Color.red(c2), filter),
            mix(Color.green(c1), Color.green(c2), filter),
            mix(Color.blue(c1), Color.blue(c2), filter)
        )
    }

    /**
     * Rounds a linear blend. For example, start 0, end 255 and pct 0.5 give 0 + round(127.5) =
     * 128.
     */
    private fun mix(start: Int, end: Int, pct: Float): Int {
        return start + Math.round(pct * (end - start))
    }

    /**
     * Tests every whole pixel from radius to width - radius and keeps the first x with the
     * smallest distance, because the comparison is strict. Before layout, width is 0, so no x is
     * tested and touchX becomes 0; onDraw then clamps it to radius.
     */
    fun setColor(color: Int) {
        var colX = 0
        var least = Integer.MAX_VALUE
        val start = radius.toInt()
        val end = (width - radius).toInt()
        if (start <= end) {
            for (x in start..end) {
                val newColor = pickColor(x.toFloat(), width.toInt())
                val difference = colorDistance(newColor, color)
                if (least > difference) {
                    least = difference
                    colX = x
                }
            }
        }
        touchX = colX.toFloat()
        isSet = true
        invalidate()
        isSet = false
    }

    /**
     * Sum of the absolute RGB channel differences, ranging from 0 to 765. Alpha is ignored.
     */
    fun colorDistance(c1: Int, c2: Int): Int {
        val dR = Math.abs(Color.red(c1) - Color.red(c2))
        val dG = Math.abs(Color.green(c1) - Color.green(c2))
        val dB = Math.abs(Color.blue(c1) - Color.blue(c2))
        return dR + dG + dB
    }

}
