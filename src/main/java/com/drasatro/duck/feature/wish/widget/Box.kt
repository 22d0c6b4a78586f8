/*
 * Hosts the balls and lines and runs the animation from onDraw. Each pass draws every line, then,
 * for each ball, draws and moves it and tests it against every line with isCrash. A ball touching
 * exactly one line is handed to crash with that line. A ball touching several has its heading
 * passed to degreeAdd with 180 instead. onDraw ends with postInvalidate, so frames keep coming
 * while the view is drawn. generateBall only builds a ball, and the caller must add it to balls.
 */
package com.drasatro.duck.feature.wish.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.drasatro.duck.feature.wish.crash
import com.drasatro.duck.feature.wish.degreeAdd
import com.drasatro.duck.feature.wish.getConnectLine
import com.drasatro.duck.feature.wish.isCrash
import kotlin.math.pow
import kotlin.math.sqrt

class Box @JvmOverloads constructor(context: Context,attrs: AttributeSet?=null) : View(context,attrs) {
    companion object {
        const val TAG = "Box"
    }
    var balls = mutableListOf<Ball>()
    val lines by lazy {
        arrayListOf<Line>()
    }
    val textPaint = Paint().apply {
        textSize=40f
        color=Color.BLACK
    }
    var isDebug = false

    /**
     * Scratch list, cleared before each ball so it holds only that ball's hits.
     */
    var crashLines = mutableListOf<Line>()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        Log.e(TAG,"onMeasure : $height")
    }

    fun generateBall():Ball {
        // Starts at (100, 100) with a heading in [0, 360) and a speed in [0, 10); a speed of
        // exactly 0 never moves.
        return Ball(box = this,context = context).apply {
            cx = 100f
            cy = 100f
            degree = (Math.random()*360).toFloat()
            speed = (Math.random()*10).toFloat()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Lines are drawn first so balls paint over them.
        lines.forEach { it.drawLine(canvas, isDebug) }

        balls.forEach { ball ->
            ball.drawBall(canvas)

            //ball与Line是否有交叉点？   N个碰撞
            crashLines.clear()
            lines.forEach { line ->
                if (isDebug) {
                    val connectLine = ball.getConnectLine(line)
                    connectLine.apply {
                        first.apply {
                            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, line.paint)
                        }

                        second.apply {
                            canvas.drawLine(point1.x, point1.y, point2.x, point2.y, line.paint)
                        }
                    }
                }

                if (ball.isCrash(line)) {
                    crashLines.add(line)
                }
            }

            if (crashLines.size == 1) {
                ball.crash(crashLines[0])
            }else if(crashLines.size > 1) {
                ball.degree = degreeAdd(ball.degree, 180f)
            }
        }

        postInvalidate()

    }


    //碰撞检测
    fun Ball.checkCollide(otherBall: Ball): Boolean {
        // Ordering each pair keeps both differences non-negative. Centres (0, 0) and (30, 40) give
        // distance 50, and radii of 25 each count as touching because the test uses <=.
        val (max1, min1) = if (this.cx > otherBall.cx) Pair(this.cx, otherBall.cx) else Pair(otherBall.cx, this.cx)
        val (max2, min2) = if (this.cy > otherBall.cy) Pair(this.cy, otherBall.cy) else Pair(otherBall.cy, this.cy)

        val distanceCx = max1-min1
        val distanceCy = max2-min2
        val finalDistance =
            if(max1 == min1) distanceCy.toDouble()
            else if(max2 == min2) distanceCx.toDouble()
            else sqrt(distanceCx.toDouble().pow(2) + distanceCy.toDouble().pow(2))
        return finalDistance <= this.radius + otherBall.radius
    }


    fun Ball.bump(otherBall: Ball) {
    }


}
