/*
 * Draws a one-row saturation/value picker for a single hue and turns a horizontal touch position
 * into saturation and value. onSizeChanged builds drawingRect and then hueRect, and both drawing
 * and touch handling read hueRect, so layout has to happen before either. The strip's left half
 * runs saturation from 0 to 1 at full value, and its right half runs value from 1 down to 0 at
 * full saturation. satValToPoint and pointToSatVal convert between that layout and the private s
 * and v. setColor and touches both update the selection, but only touches report the resulting
 * opaque color to colorChangeListener.
 */
package com.drasatro.duck.widget.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.dpF

class TSatValSeekBar : View {
    companion object {
        const val TAG = "TSatValSeekBar"
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    val progressHeight = 2.dpF

    /**
     * Thumb radius. setUpHueRect insets the strip by this amount on each side so the thumb stays
     * inside the view at either end.
     */
    var radius = 7.dpF

    /**
     * Hue shared by the strip, the thumb and the reported color. Only setColor changes it; touches
     * never do.
     */
    var hue = 360f
    private var s = 1f//Saturation
    private var v = 1f//Value

    lateinit var drawingRect: Rect
    lateinit var hueRect: RectF

    private val paint = Paint()
    val paintCircleBorder = Paint().apply {
        color = SkinManager.textLevel9()
        strokeWidth = 1.dpF
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        drawingRect = Rect()
        drawingRect.left = paddingLeft
        drawingRect.right = w - paddingRight
        drawingRect.top = paddingTop
        drawingRect.bottom = h - paddingBottom

        setUpHueRect()
    }

    override fun onDraw(canvas: Canvas) {
        drawSVPanel(canvas)
        drawThumb(canvas)
    }

    /**
     * Holds the rendered strip together with the hue it was drawn for, so drawSVPanel can skip
     * rebuilding it while the hue stays the same.
     */
    private class BitmapCache {
        var canvas: Canvas? = null
        var bitmap: Bitmap? = null
        var value = 0f
    }

    private fun drawSVPanel(canvas: Canvas) {
        val rect = hueRect
        // Rebuild the cached saturation/value strip only when the hue changed
        if (satValBackgroundCache?.value != hue) {

            if (satValBackgroundCache == null) {
                satValBackgroundCache = BitmapCache()
            }

            if (satValBackgroundCache!!.bitmap == null) {
                satValBackgroundCache!!.bitmap =
                    Bitmap.createBitmap(rect.width().toInt(), rect.height().toInt(), Bitmap.Config.ARGB_8888)
            }

            if (satValBackgroundCache!!.canvas == null) {
                satValBackgroundCache!!.canvas = satValBackgroundCache!!.bitmap?.let { Canvas(it) }
            }

            // Builds one color per pixel column. For example, width 100 gives middleWidth 50:
            // column 25 gets s 0.5 and v 1, and column 75 gets s 1 and v 25/50 = 0.5.
            val colorArrayWidth = (rect.width() + 0.5f).toInt()
            val colors = IntArray(colorArrayWidth)
            val middleWidth = colorArrayWidth / 2

            // Left half ramps saturation up at full value, right half ramps value down at full saturation
            for (i in 0 until colorArrayWidth) {

                val pair =
                    if (i < middleWidth) ((i * 1f / middleWidth) to 1f) else (1f to ((colorArrayWidth - i) * 1f / middleWidth))
                val s = pair.first
                val v = pair.second

                colors[i] = Color.HSVToColor(floatArrayOf(hue, s, v));
            }

            val paint = Paint()
            // A stroke width of 0 draws hairlines, so each drawLine below fills a single pixel
            // column of the bitmap from top to bottom.
            paint.strokeWidth = 0f

            for (x in 0 until colorArrayWidth) {

                paint.color = colors[x]

                satValBackgroundCache!!.canvas!!.drawLine(
                    x.toFloat(),
                    0f,
                    x.toFloat(),
                    satValBackgroundCache!!.bitmap!!.getHeight().toFloat(),
                    paint
                )
            }
            // The hue is recorded only after drawing finishes, so a later draw with the same hue
            // reuses the bitmap.
            satValBackgroundCache!!.value = hue
        }

        satValBackgroundCache?.bitmap?.apply {
            // A null source rect stretches the whole cached bitmap into hueRect.
            canvas.drawBitmap(this, null, hueRect, null)
        }
    }

    private fun drawThumb(canvas: Canvas) {
        val pointF = satValToPoint(s, v)

        // The thumb is filled with the currently selected color and then outlined with the border
        // paint.
        paint.color = Color.HSVToColor(255, floatArrayOf(hue, s, v))
        canvas.drawCircle(pointF.x, pointF.y, radius, paint);
        canvas.drawCircle(pointF.x, pointF.y, radius, paintCircleBorder)
    }

    /**
     * Converts the RGB channels to HSV and adopts all three parts, dropping alpha. It does not
     * call colorChangeListener.
     */
    fun setColor(color: Int) {

        val red = Color.red(color)
        val blue = Color.blue(color)
        val green = Color.green(color)
        val floatArray = FloatArray(3)
        Color.RGBToHSV(red, green, blue, floatArray)

        hue = floatArray[0]
        s = floatArray[1]
        v = floatArray[2]

        TLog.e(TAG, "hue:$hue s:$s v:$v")
        invalidate()
    }

    /**
     * Any v below 1 puts the point on the right half, whatever sat is. For example, width 200 and
     * v 0.5 give left + 100 + 50 = left + 150. y is always the strip's vertical center.
     */
    private fun satValToPoint(sat: Float, v: Float): PointF {

        val rect = hueRect
        val width = rect.width()

        val pointF = PointF()
        val middleWidth = width / 2f
        if (v < 1) {
            pointF.x = rect.left + middleWidth + (middleWidth - v * middleWidth)
        } else {
            pointF.x = rect.left + sat * middleWidth
        }
        pointF.y = rect.top + rect.height() / 2f

        return pointF
    }

    /**
     * Inverse of satValToPoint. x at or past the left edge pins to s 0, v 1, and x at or past the
     * right edge pins to s 1, v 0. For example, width 200 and x = left + 150 give s 1 and v = 1 -
     * 50/100 = 0.5.
     */
    private fun pointToSatVal(x: Float) {

        val rect = hueRect
        val width = rect.width()

        val middleWidth = width / 2
        if (x <= rect.left) {
            s = 0f
            v = 1f
        } else if (x >= rect.right) {
            s = 1f
            v = 0f
        } else {
            if (x < rect.left + middleWidth) {
                s = (x - rect.left) / middleWidth
                v = 1f
            } else {
                s = 1f
                v = 1 - ((x - rect.left - middleWidth) / middleWidth)
            }
        }
    }

    private var satValBackgroundCache: BitmapCache? = null

    /**
     * Centers a strip of height progressHeight vertically in the padded area and insets it
     * horizontally by radius.
     */
    private fun setUpHueRect() {

        val rect = drawingRect
        val left = rect.left + radius
        val top: Float = rect.top + rect.height() / 2 - progressHeight / 2
        val right = rect.right - radius
        val bottom = top + progressHeight

        hueRect = RectF(left, top, right, bottom)
    }

    /**
     * All four listed actions, UP and CANCEL included, move the selection to the touch x.
     * invalidate and the listener then run for every event that reaches this method. Asking the
     * parent not to intercept keeps scrolling containers from taking over the drag.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                pointToSatVal(event.x)
            }
        }
        invalidate()
        colorChangeInvoke()

        parent.requestDisallowInterceptTouchEvent(true)
        return true
    }

    var colorChangeListener: ((color: Int) -> Unit)? = null
    /**
     * Reports the current hue, s and v as a fully opaque color.
     */
    fun colorChangeInvoke() {
        colorChangeListener?.invoke(Color.HSVToColor(255, floatArrayOf(hue, s, v)))
    }
}
