/*
 * Moves a coin image around inside a Box. Each drawBall call scales the shared coin bitmap into a
 * square of side 2×radius around (cx, cy), adds a debug overlay when box.isDebug is set, then
 * calls calcAction. calcAction steps the centre along degree by speed, reflects degree off the
 * four walls of box and adds speedOffset to speed, so drawing and moving happen together, once per
 * call.
 */
package com.drasatro.duck.feature.wish.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.util.AttributeSet
import android.util.Log
import android.view.View
import com.drasatro.duck.R
import com.drasatro.duck.feature.wish.degree
import com.drasatro.duck.feature.wish.getLineA
import com.drasatro.duck.feature.wish.getLineB
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.tan

/**
 * Box draws it by calling drawBall from its own onDraw, and box.width and box.height act as the
 * walls.
 */
class Ball @JvmOverloads constructor(val box:Box,context: Context,attrs:AttributeSet?=null) : View(context,attrs) {
    companion object{
        const val TAG="Ball"
        /**
         * Shared by every Ball and reassigned in the init of each new instance.
         */
        lateinit var coinBitmap: Bitmap
        lateinit var coinBitmap2: Bitmap
    }
    //圆心
    var cx = 0f
        set(value) {
            field=value
            // Keeps pointF equal to the centre after every move.
            pointF.x=value
        }

    var cy = 0f
        set(value) {
            field=value
            pointF.y=value
        }

    //颜色
    var color = 0xFF000000.toInt()

    //半径
    var radius =100f
    //运动方向
    var degree=10f
    //运动速度
    var speed=2f
    //减速： <0， 加速： >0
    var speedOffset=0f
    //生成足迹
    var drawTrail=false
    //绘制边界线
    var drawABLine=false
    //绘制中心线
    var drawCLine=false
    //足迹路线
    val trailPath=Path()

    var descRect = Rect()
    var pointF = PointF()
    var srcRect : Rect

    val pathPaint by lazy {
        val paint = Paint()
        paint.color= Color.parseColor("#55000000")
        paint.style=Paint.Style.STROKE
        paint.strokeWidth=5f
        paint
    }

    /**
     * Lazy, so it copies color only on first use; later changes to color are not picked up.
     */
    val paint by lazy {
        val paint = Paint()
        paint.color=color
        paint
    }

    val paintText by lazy {
        val paint=Paint()
        paint.color=Color.WHITE
        paint.textSize=20f
        paint
    }


    init {
        Log.e(TAG,"box: width:${box.measuredHeight}  height:${box.measuredWidth}")
        coinBitmap = BitmapFactory.decodeResource(resources,R.mipmap.ic_desire_coin)
        coinBitmap2 = BitmapFactory.decodeResource(resources,R.mipmap.ic_desire_coin2)
        srcRect = Rect(0, 0, coinBitmap.width, coinBitmap.height)
    }


    fun drawBall(canvas: Canvas) {
        // With cx = cy = 100 and radius 100 the square runs from (0, 0) to (200, 200); toInt drops
        // any fraction.
        descRect.left = (cx-radius).toInt()
        descRect.top = (cy-radius).toInt()
        descRect.right = (cx+radius).toInt()
        descRect.bottom = (cy+radius).toInt()

        canvas.drawBitmap(coinBitmap,srcRect, descRect, paint)
        if(box.isDebug) {
            canvas.drawText("${degree.toInt()}",cx,cy,paintText)

            //绘制运动轨迹
            if(degree in 0f..90f) {
                // For 0..90 the path is drawn to the right edge: lineA is the horizontal gap to
                // that edge, and lineB is lineA times the sine over the cosine of the converted
                // angle, added to cy.
                val lineA = box.width - cx
                val lineB = lineA / cos(degree.toDouble().degree()) * sin(degree.toDouble().degree())
                Log.e(TAG, "lineA:$lineA -- lineB:$lineB")
                if(drawABLine) {
                    canvas.drawLine(cx, cy, cx + lineA, cy, pathPaint)
                    canvas.drawLine(
                        cx + lineA, cy,
                        cx + lineA, (cy + lineB).toFloat(),
                        pathPaint
                    )
                }

                canvas.drawLine(
                    cx,
                    cy,
                    cx + lineA,
                    cy + lineB.toFloat(),
                    pathPaint
                )
                canvas.drawLine(
                    cx,
                    cy + radius,
                    cx + lineA,
                    cy + lineB.toFloat() + radius,
                    pathPaint
                )
            }else if(degree in 90f..180f){
                // For 90..180 the path is drawn to x = 0, so cx is the gap; exactly 90 was already
                // taken by the branch above, since the ranges share their ends.
                val lineB = tan((180 - degree).toDouble().degree()) * cx
                if(drawABLine) {
                    canvas.drawLine(0f, cy, cx, cy, pathPaint)
                    canvas.drawLine(
                        0f, cy,
                        0f, (cy + lineB).toFloat(),
                        pathPaint
                    )
                }
                canvas.drawLine(cx, cy, 0f, (cy + lineB).toFloat(), pathPaint)
                canvas.drawLine(cx, cy + radius, 0f, (cy + lineB).toFloat() + radius, pathPaint)

            }else if(degree in 180f..270f){
                // For 180..270 the path is drawn to x = 0 and lineB is subtracted from cy.
                val lineB = cx/cos((degree - 180.0).degree())*sin((degree - 180.0).degree())
                if(drawABLine) {
                    canvas.drawLine(0f, cy, cx, cy, pathPaint)
                    canvas.drawLine(
                        0f, cy,
                        0f, (cy - lineB).toFloat(),
                        pathPaint
                    )
                }
                canvas.drawLine(cx, cy, 0f, (cy - lineB).toFloat(), pathPaint)
                canvas.drawLine(cx, cy - radius, 0f, (cy - lineB).toFloat() - radius, pathPaint)
            }else {
                // Covers 270..360 and any heading outside 0..360, drawn to the right edge with
                // lineB subtracted from cy.
                val lineA = box.width - cx
                val lineB = tan((360.0 - degree).degree()) * lineA
                if(drawABLine) {
                    canvas.drawLine(cx, cy, cx + lineA, cy, pathPaint)
                    canvas.drawLine(
                        cx + lineA, cy,
                        cx + lineA, (cy - lineB).toFloat(),
                        pathPaint
                    )
                }
                canvas.drawLine(cx, cy, cx + lineA, (cy - lineB).toFloat(), pathPaint)
                canvas.drawLine(cx, cy - radius, cx + lineA, (cy - lineB).toFloat() - radius, pathPaint)
            }

            if(drawTrail) {
                trailPath.lineTo(cx, cy)
            }
        }

        // Moves after drawing, so each frame shows the position from before this step.
        calcAction()
    }


    fun calcAction() {
        // A speed of zero or less returns before speedOffset is added, so a ball that slows to a
        // stop stays stopped.
        if(speed<=0) return
        cy+=getLineA(degree, speed)
        cx+=getLineB(degree, speed)

        //碰撞检测
        if(cx >= box.width - radius)  {
            if(degree in 0.0..90.0) degree += (90-degree)*2
            if(degree in 270.0..360.0) degree -= (degree-270)*2
        }
        // Left wall: 120 becomes 60 and 200 becomes 340.
        if(cx <=  0f + radius) {
            if(degree in 90.0..180.0) degree -= (90-(180-degree))*2
            if(degree in 180.0..270.0) degree += (270-degree)*2
        }
        // Bottom wall: 120 becomes 240 and 30 becomes 330.
        if(cy >= box.height - radius) {
            if(degree in 90.0..180.0) degree += (180-degree)*2
            if(degree in 0.0..90.0) degree = 360-degree
        }
        // Top wall: 300 becomes 60 and 200 becomes 160. Near a corner, two wall blocks can both
        // change degree in one step.
        if(cy <= 0f + radius){
            if(degree in 270.0..360.0) degree = 360 - degree
            if(degree in 180.0..270.0) degree -= (degree-180)*2
        }

        // Applied once per step: speed 2 with speedOffset −0.5 reaches 0 after four steps, and the
        // ball then stops.
        speed+=speedOffset
    }


    /**
     * 画轨迹？
     */
    fun drawTrail() {

    }

    /**
     * 掉头
     */
    fun turnU(){
        // Reverses the heading while keeping it in 0..360 for inputs in that range: 200 becomes 20
        // and 30 becomes 210.
        degree = if (degree >= 180) degree-180 else degree+180
    }

}
