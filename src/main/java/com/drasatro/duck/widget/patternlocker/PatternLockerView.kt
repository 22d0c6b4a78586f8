/*
 * Draws a square 3x3 grid of dots and records one touch gesture as an ordered list of cell
 * indices. Touch handling adds each newly reached cell, reports it through the listener and
 * redraws. Drawing joins the hit cells in order, adds a line from the last cell to the finger
 * while touching, and colours hit dots. The error flag only changes the colour. It is cleared
 * together with the pattern on the next press or by clearHitState.
 */
package com.drasatro.duck.widget.patternlocker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot
import kotlin.math.min

/**
 * 3x3 手势图案锁：手指经过的格点依次连线。按下时清除上一次的图案并回调 onStart，
 * 新连上格点时回调 onChange，抬起时回调 onComplete；[updateStatus] 可把当前图案标为错误（红色）。
 */
class PatternLockerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Cells in the order reached. Each index appears at most once, because hit skips cells already
     * present.
     */
    private val hitIndexList = mutableListOf<Int>()
    private var listener: OnPatternChangeListener? = null
    private var isError = false
    /**
     * Latest touch position, used for the trailing line from the last hit cell to the finger.
     */
    private var touchX = 0f
    private var touchY = 0f
    private var isTouching = false

    private val density = resources.displayMetrics.density
    private val normalColor = Color.parseColor("#DDDDDD")
    private val hitColor = Color.parseColor("#FFB300")
    private val errorColor = Color.parseColor("#F25A5A")
    private val cellPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3 * density
        strokeCap = Paint.Cap.ROUND
    }

    fun setOnPatternChangedListener(listener: OnPatternChangeListener?) {
        this.listener = listener
    }

    /**
     * isError 为 true 时当前图案以错误色显示，直到下次按下
     */
    fun updateStatus(isError: Boolean) {
        this.isError = isError
        invalidate()
    }

    fun clearHitState() {
        hitIndexList.clear()
        isError = false
        invalidate()
        listener?.onClear(this)
    }

    /**
     * Side of one cell: the smaller padded dimension divided by 3, so the grid stays square, e.g.
     * 300 by 360 gives 100.
     */
    private val cellSize: Float
        get() = min(width - paddingLeft - paddingRight, height - paddingTop - paddingBottom) / 3f

    /**
     * Cells are numbered row by row, so index 5 is column 2 of row 1.
     */
    private fun centerX(index: Int) = paddingLeft + cellSize * (index % 3 + 0.5f)
    private fun centerY(index: Int) = paddingTop + cellSize * (index / 3 + 0.5f)
    private val radius: Float
        get() = cellSize / 6f

    private fun hitIndexAt(x: Float, y: Float): Int {
        for (i in 0 until 9) {
            // A touch counts within 1.6 times the drawn dot radius. The first matching cell in
            // index order wins.
            if (hypot(x - centerX(i), y - centerY(i)) <= radius * 1.6f) return i
        }
        return -1
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        // Height follows the width unless it is given exactly, so the view is square by default.
        val h = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY)
            MeasureSpec.getSize(heightMeasureSpec) else w
        setMeasuredDimension(w, h)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        touchX = event.x
        touchY = event.y
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A new gesture wipes any earlier pattern or error first, which also sends onClear
                // before onStart.
                if (hitIndexList.isNotEmpty() || isError) clearHitState()
                isTouching = true
                // Keeps scrolling parents from taking over the gesture mid-pattern.
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onStart(this)
                hit(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> hit(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isTouching = false
                // Lifting or cancelling without reaching any cell sends no onComplete. Both send a
                // copy of the list.
                if (hitIndexList.isNotEmpty()) {
                    listener?.onComplete(this, hitIndexList.toList())
                }
            }
        }
        invalidate()
        return true
    }

    private fun hit(x: Float, y: Float) {
        val index = hitIndexAt(x, y)
        // Only touch samples inside a dot's hit area add cells. A dot the finger crosses between
        // two samples is not added.
        if (index >= 0 && !hitIndexList.contains(index)) {
            hitIndexList.add(index)
            listener?.onChange(this, hitIndexList.toList())
        }
    }

    override fun onDraw(canvas: Canvas) {
        val activeColor = if (isError) errorColor else hitColor
        linePaint.color = activeColor
        // Lines go between consecutive hits and are drawn before the dots, so the dots cover the
        // line ends.
        for (i in 1 until hitIndexList.size) {
            val a = hitIndexList[i - 1]
            val b = hitIndexList[i]
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint)
        }
        if (isTouching && hitIndexList.isNotEmpty()) {
            val last = hitIndexList.last()
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint)
        }
        for (i in 0 until 9) {
            cellPaint.color = if (hitIndexList.contains(i)) activeColor else normalColor
            canvas.drawCircle(centerX(i), centerY(i), radius, cellPaint)
        }
    }
}
