/*
 * Holds a segment's two endpoints and draws the segment onto a canvas that the caller passes in,
 * not through its own onDraw. In debug mode it also writes the segment's angle, computed by
 * degree, at the segment's midpoint. Callers set the mutable PointF endpoints before drawing, and
 * getContactPoint copies them into rectF.
 */
package com.drasatro.duck.feature.wish.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.drasatro.duck.feature.wish.getAlpha
import com.drasatro.duck.feature.wish.getBeta
import com.drasatro.duck.feature.wish.getLineC

class Line @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : View(context, attributeSet) {

    /**
     * 线的颜色
     */
    var color: Int = Color.RED

    /**
     * 线的起始点
     */
    val point1 = PointF()

    /**
     * 线的结束点
     */
    val point2 = PointF()

    /**
     * 画笔对象
     */
    val paint: Paint by lazy {
        // The lazy paint reads color only once, on first access, so setting color afterwards does
        // not change the stroke.
        Paint().apply {
            this.color = this@Line.color
            strokeWidth = 1f
        }
    }

    val paintText: Paint by lazy {
        Paint().apply {
            color = Color.BLACK
            textSize = 20f
        }
    }

    val rectF: RectF = RectF()

    /**
     * 画线
     */
    fun drawLine(canvas: Canvas, isDebug: Boolean) {
        canvas.drawLine(
            point1.x,
            point1.y,
            point2.x,
            point2.y,
            paint
        )

        // pA is the endpoint with the larger x and pC the one with the smaller y, so the label
        // lands at the midpoint: for (0,0) and (10,20) it is drawn at (5,10).
        val (pA, pB) = if (point1.x > point2.x) {
            point1 to point2
        } else {
            point2 to point1
        }
        val (pC, pD) = if (point1.y > point2.y) {
            point2 to point1
        } else {
            point1 to point2
        }
        if (isDebug) {
            canvas.drawText(
                degree.toInt().toString(),
                pA.x + (pB.x - pA.x) / 2,
                pC.y + (pD.y - pC.y) / 2,
                paintText
            )
        }
    }

    /**
     * 用线的两端点更新 rectF
     */
    fun getContactPoint(ball: Ball) {

        val (pA, pB) = if (point1.x > point2.x) {
            point1 to point2
        } else {
            point2 to point1
        }
        val (pC, pD) = if (point1.y > point2.y) {
            point2 to point1
        } else {
            point1 to point2
        }
        // The endpoints are copied as given, so rectF runs left to right only when point1 is left
        // of point2.
        rectF.left = point1.x
        rectF.top = point1.y
        rectF.right = point2.x
        rectF.bottom = point2.y
    }

    private fun check(ball: Ball) {
    }

    fun canCrash(ball: Ball) {
    }

    fun getBallDistance(ball: Ball) {

    }

    /**
     * 线在屏幕的角度，水平为0度，竖直为90度
     */
    val degree: Double
        get() {
            // The ordering matches drawLine: when the x values tie, pA is point2, and when the y
            // values tie, pC is point1.
            val (pA, pB) = if (point1.x > point2.x) {
                point1 to point2
            } else {
                point2 to point1
            }
            val (pC, pD) = if (point1.y > point2.y) {
                point2 to point1
            } else {
                point1 to point2
            }

            // Vertical and horizontal segments return fixed values before the general cases; for
            // (0,0) and (10,0), pC.y equals pD.y, which gives 0.
            val pDegree = if (pA.x == pB.x) {
                90.0
            } else if (pC.y == pD.y) {
                0.0
            } else if (pA.y < pB.y) {
                val c = pD.y.toDouble() - pC.y
                val b = pB.x.toDouble() - pA.x
                val alpha = getAlpha(c, getLineC(c, b))

                (360 - alpha).also {
                    Log.e(TAG, "degree1:" + it)
                }
            } else {

                val c = pD.y.toDouble() - pC.y
                val b = pB.x.toDouble() - pA.x
                val beta = getBeta(c, getLineC(b, c))

                beta.also {
                    Log.e(TAG, "degree2:" + it)
                }
            }
            return pDegree
        }


    companion object{
        /**
         * Labels the Log.e output of degree.
         */
        const val TAG = "Line"
    }

}
