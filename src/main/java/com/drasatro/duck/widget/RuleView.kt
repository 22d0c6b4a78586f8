/*
 * Horizontal ruler whose scroll offset is its value: offset 0 is minValue, each step of per adds
 * gap px, and the tick under the view's centre is the current value. setValue sets the range and
 * step, then positions the ruler through setCurrentValue. Drags scroll directly, a fling runs the
 * Scroller, and computeScroll advances it and, once it finishes, starts a short scroll onto the
 * nearest tick. Each time the snapped value changes, the listener receives it along with whether
 * the user caused it.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.widget.Scroller
import kotlin.math.roundToInt

/**
 * 横向刻度尺：刻度从 minValue 到 maxValue，每 per 一格，每 perCount 格一根长刻度并标数值；
 * 中线所对刻度为当前值。拖动、惯性滑动后吸附到最近的刻度，并以 (isFromUser, value) 回调。
 */
class RuleView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var minValue = 0f
    private var maxValue = 100f
    private var per = 1f
    private var perCount = 10
    private var currentValue = 0f

    /** 相邻刻度的间距 (px) */
    private val gap = 10 * resources.displayMetrics.density
    private val density = resources.displayMetrics.density

    val scroller = Scroller(context)
    private var velocityTracker: VelocityTracker? = null
    private val minFling = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var lastX = 0f
    private var listener: ((Boolean, Float) -> Unit)? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#CCCCCC") }
    private val indicatorPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB300") }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#999999")
        textAlign = Paint.Align.CENTER
        textSize = 11 * resources.displayMetrics.scaledDensity
    }

    fun setValue(minValue: Float, maxValue: Float, currentValue: Float, per: Float, perCount: Int) {
        this.minValue = minValue
        // A maxValue below minValue collapses the range to minValue alone, and a non-positive per
        // falls back to 1, so snap and offsetOf never divide by zero.
        this.maxValue = maxOf(minValue, maxValue)
        this.per = if (per > 0) per else 1f
        this.perCount = maxOf(perCount, 1)
        setCurrentValue(currentValue, false)
    }

    fun setOnValueChangedListener(listener: (isFromUser: Boolean, value: Float) -> Unit) {
        this.listener = listener
    }

    /**
     * 移到 value（限定在范围内并取整到刻度），以 isFromUser 回调监听
     */
    fun setCurrentValue(value: Float, isFromUser: Boolean) {
        // Stops any running fling or snap so that computeScroll cannot move the view away from the
        // new value.
        if (!scroller.isFinished) scroller.forceFinished(true)
        currentValue = snap(value)
        scrollTo(offsetOf(currentValue), 0)
        listener?.invoke(isFromUser, currentValue)
        invalidate()
    }

    private fun snap(value: Float): Float {
        // Clamps the value, then rounds to the nearest whole step: with min 0, per 0.5 and value
        // 1.3 there are 2.6 steps, rounded to 3, giving 1.5. The second clamp catches a top step
        // that rounds past maxValue when the range is not a multiple of per, as with max 1.3.
        val steps = ((value.coerceIn(minValue, maxValue) - minValue) / per).roundToInt()
        return (minValue + steps * per).coerceIn(minValue, maxValue)
    }

    /**
     * Offset in px of a value: with gap 20 px at density 2 and per 0.5, the value 1.5 is 3 steps,
     * which is 60 px.
     */
    private fun offsetOf(value: Float): Int = ((value - minValue) / per * gap).roundToInt()

    private fun valueAt(offset: Int): Float = snap(minValue + offset / gap * per)

    private val maxOffset: Int
        get() = offsetOf(maxValue)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val tracker = velocityTracker ?: VelocityTracker.obtain().also { velocityTracker = it }
        tracker.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (!scroller.isFinished) scroller.forceFinished(true)
                lastX = event.x
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                // Moving the finger left gives a positive dx and raises scrollX, which brings
                // larger values under the centre; scrollX is clamped to 0..maxOffset.
                val dx = (lastX - event.x).toInt()
                lastX = event.x
                scrollTo((scrollX + dx).coerceIn(0, maxOffset), 0)
                updateValueFromScroll()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                tracker.computeCurrentVelocity(1000)
                val vx = tracker.xVelocity.toInt()
                if (kotlin.math.abs(vx) > minFling) {
                    // Velocity is negated because the content scrolls opposite to the finger, and
                    // the fling is bounded to the same 0..maxOffset range as dragging.
                    scroller.fling(scrollX, 0, -vx, 0, 0, maxOffset, 0, 0)
                    postInvalidateOnAnimation()
                } else {
                    snapToNearest()
                }
                tracker.recycle()
                velocityTracker = null
            }
        }
        return true
    }

    private fun updateValueFromScroll() {
        val value = valueAt(scrollX)
        if (value != currentValue) {
            currentValue = value
            listener?.invoke(true, currentValue)
        }
    }

    private fun snapToNearest() {
        val target = offsetOf(currentValue)
        if (target != scrollX) {
            scroller.startScroll(scrollX, 0, target - scrollX, 0, 150)
            postInvalidateOnAnimation()
        }
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            updateValueFromScroll()
            // A finished fling can stop between ticks, so it hands over to a snap scroll; once
            // that snap finishes, scrollX equals the target and no further scroll starts.
            if (scroller.isFinished) snapToNearest() else postInvalidateOnAnimation()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val center = scrollX + width / 2f
        val count = ((maxValue - minValue) / per).roundToInt()
        // Draws only tick indices from about half a width left of scrollX to 1.5 widths right of
        // it, clamped to 0..count, so long ranges cost no more than the visible span.
        val first = maxOf(0, ((scrollX - width / 2f) / gap).toInt() - 1)
        val last = minOf(count, ((scrollX + width * 1.5f) / gap).toInt() + 1)
        val lineWidth = density
        for (i in first..last) {
            val x = width / 2f + i * gap
            val isLong = i % perCount == 0
            val h = if (isLong) height * 0.45f else height * 0.25f
            canvas.drawRect(x - lineWidth / 2, 0f, x + lineWidth / 2, h, linePaint)
            if (isLong) {
                val value = minValue + i * per
                // Whole values print without a decimal point, so 10.0 shows as 10 while 2.5 stays
                // 2.5.
                val label = if (value == value.toInt().toFloat()) value.toInt().toString() else value.toString()
                canvas.drawText(label, x, height * 0.45f + textPaint.textSize + 4 * density, textPaint)
            }
        }
        // Drawn last and placed at scrollX plus half the width, so the indicator stays fixed in
        // the middle of the view above the moving ticks.
        canvas.drawRect(center - lineWidth, 0f, center + lineWidth, height * 0.55f, indicatorPaint)
    }
}
