/*
 * Draws a horizontal hue slider: a rainbow strip with a round thumb colored with the current hue.
 * onSizeChanged must run before drawing, since it builds drawingRect and hueRect, which are
 * lateinit. The strip is drawn into a bitmap on the first draw and then reused. Hue runs from 360
 * at the left edge to 0 at the right. Touches map x back to a hue, redraw, and report it through
 * hueChangeListener.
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
import com.drasatro.duck.util.getDpF

class THueSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    val progressHeight = getDpF(2)
    /**
     * Also insets the strip on both sides, so the thumb circle stays inside the drawing area at
     * either end.
     */
    var radius = getDpF(7)

    //画布绘制区域
    lateinit var drawingRect: Rect

    //色相条绘制区域
    lateinit var hueRect: RectF

    //色相条当前色相
    private var hue = 360f

    //绘制圆圈
    private val paint = Paint()
    val paintCircleBorder = Paint().apply {
        // The color is read from the skin once, at construction.
        color = SkinManager.textLevel9()
        strokeWidth = getDpF(1)
        isAntiAlias = true
        style = Paint.Style.STROKE
    }

    private var hueBackgroundCache: BitmapCache? = null

    //绘制区域大小发生改变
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
        drawHuePanel(canvas)
        drawThumb(canvas)
    }

    private fun drawHuePanel(canvas: Canvas) {
        val rect = hueRect
        // Built only once, sized from hueRect at the first draw. Later size changes reuse it,
        // scaled by drawBitmap into the current rect.
        if (hueBackgroundCache == null) {
            hueBackgroundCache = BitmapCache().also {
                it.bitmap = Bitmap.createBitmap(rect.width().toInt(), rect.height().toInt(), Bitmap.Config.ARGB_8888)
                it.canvas = it.bitmap?.let { b -> Canvas(b) }
                //每一列一个颜色，色相从360递减到0
                val hueColors = IntArray((rect.width() + 0.5f).toInt())
                var currentHue = 360f
                for (x in hueColors.indices) {
                    // Each pixel column gets full saturation and value, with hue dropping by 360
                    // divided by the column count. For 200 columns that is 1.8 degrees per column.
                    hueColors[x] = Color.HSVToColor(floatArrayOf(currentHue, 1.toFloat(), 1.toFloat()))
                    currentHue -= 360f / hueColors.size
                }

                val linePaint = Paint()
                linePaint.strokeWidth = 0.toFloat()
                for (x in hueColors.indices) {
                    linePaint.color = hueColors[x]
                    it.canvas!!.drawLine(x.toFloat(), 0.toFloat(), x.toFloat(), it.bitmap!!.height.toFloat(), linePaint)
                }
            }
        }

        if (hueBackgroundCache?.bitmap != null) {
            canvas.drawBitmap(hueBackgroundCache!!.bitmap!!, null, rect, null)
        }
    }

    private fun drawThumb(canvas: Canvas) {
        val center = hueToPoint(hue)
        // The thumb fill uses the pure hue, and the border is stroked on top.
        paint.color = Color.HSVToColor(255, floatArrayOf(hue, 1f, 1f))
        canvas.drawCircle(center.x, center.y, radius, paint)
        canvas.drawCircle(center.x, center.y, radius, paintCircleBorder)
    }

    /**
     * Only the hue is kept; saturation and value are dropped, and the listener is not called.
     * Grays give hue 0, which puts the thumb at the right end.
     */
    fun setColor(color: Int) {
        val red = Color.red(color)
        val blue = Color.blue(color)
        val green = Color.green(color)
        val hsv = FloatArray(3)
        Color.RGBToHSV(red, green, blue, hsv)
        hue = hsv[0]
        invalidate()
    }

    /**
     * hue转hue条上的点
     */
    private fun hueToPoint(hue: Float): PointF {
        val rect = hueRect
        // The local named height holds the strip's width. With width 200 and left 20, hue 360 maps
        // to x 20, 180 to x 120, and 0 to x 220.
        val height = rect.width()
        val point = PointF()
        point.x = height - hue * height / 360 + rect.left
        point.y = rect.top + rect.height() / 2
        return point
    }

    /**
     * hue条上点转hue
     */
    private fun pointToHue(x: Float): Float {
        var x = x
        val rect = hueRect
        val height = rect.width()
        val totalCircleDegrees = 360f
        // x is clamped to the strip, so touches outside it give exactly 360 or 0.
        x -= rect.left
        if (x < 0f) {
            x = 0f
        } else if (x > height) {
            x = height.toFloat()
        }
        var hue = totalCircleDegrees - x * totalCircleDegrees / height

        return hue
    }

    /**
     * 计算hueRect区域
     */
    private fun setUpHueRect() {
        val rect = drawingRect
        val left = rect.left + radius
        val top = rect.top + rect.height() / 2 - progressHeight / 2
        val right = rect.right - radius
        val bottom = top + progressHeight
        hueRect = RectF(left, top.toFloat(), right, bottom + 0f)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                hue = pointToHue(event.x)
            }
        }
        // This runs for every event, even one that did not change hue.
        invalidate()
        hueChangeListener?.invoke(hue)
        // Stops a scrolling parent from taking over the drag. Returning true keeps the rest of the
        // gesture coming to this view.
        parent.requestDisallowInterceptTouchEvent(true)
        return true
    }

    var hueChangeListener: ((Float) -> Unit)? = null
    var colorChangeListener: ((Int) -> Unit)? = null

    private class BitmapCache {
        var canvas: Canvas? = null
        var bitmap: Bitmap? = null
        var value: Float = 0.toFloat()
    }
}
