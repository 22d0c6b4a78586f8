/*
 * Draws a half-screen-width jigsaw card: the whole image is scaled into the shared dest rectangle
 * inside a rounded clip and can be covered by a mask. Each partMap piece is then either repainted
 * from the image, when its key is in unlockSet, or outlined with a thin stroke. Property setters
 * store the value and schedule a redraw. Piece rectangles are in dest coordinates, so they are
 * drawn as they are and scaled only to find the source pixels.
 */
package com.drasatro.duck.feature.wish.jigsaw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.screenWidth

class JigsawView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {



    companion object {
        const val TAG = "JigsawView"

        /**
         * Shared by all instances: the width is half the screen width minus 26dp and the height is
         * 0.618 of that. For example, a 1080 px screen at 3x density gives 540 - 78 = 462 wide and
         * 285 high.
         */
        var dest: Rect

        init {
            val width = screenWidth / 2f
            dest = Rect(
                0,
                0,
                (width - 26.dp).toInt(),
                ((width - 26.dp) * 0.618).toInt()
            )
        }
    }

    /**
     * dp8 sets both the corner radius of the clip and how far the clip extends below dest.
     */
    val dp1 = 1.dp.toFloat()
    val dp2 = 2.dp.toFloat()
    val dp8 = 8.dp.toFloat()

    fun generateMark() {

    }

    /**
     *
     *测试画笔
     */
    val testLinePaint: Paint =
        Paint().apply {
            color = Color.parseColor("#4Cffffff")
            strokeWidth = 2f
            style = Paint.Style.STROKE
        }

    /**
     *
     * 锁定边框
     */
    val borderPaint: Paint =
        Paint().apply {
            color = Color.parseColor("#333333")
            strokeWidth = 2.dp.toFloat()
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
        }

    val maskPaint: Paint =
        Paint().apply {
            color = Color.parseColor("#99333333")
            strokeWidth = 1.dp.toFloat()
            style = Paint.Style.FILL
        }
    val maskBorderPaint: Paint =
        Paint().apply {
            color = Color.parseColor("#4CFFFFFF")
            strokeWidth = 1.dp.toFloat()
            style = Paint.Style.STROKE
        }
    var showMask=true
        set(value) {
            field = value
            postInvalidate()
        }

    var image: Bitmap? = null
        set(value) {
            field = value
            postInvalidate()
        }

    var partMap: Map<Int, Rect>? = mutableMapOf()
        set(value) {
            field = value
            postInvalidate()
        }

    var isDrawBlur: Boolean = false
        set(value) {
            field = value
            postInvalidate()
        }

    var isDrawText: Boolean = true
        set(value) {
            field = value
            postInvalidate()
        }

    var isDrawLine: Boolean = true
        set(value) {
            field = value
            postInvalidate()
        }

    val textRectF: RectF = RectF()
    val textPaint: Paint = Paint().apply {
        color = Color.parseColor("#FFFFFF")
    }

    fun Paint.drawText(text: String, container: RectF, canvas: Canvas) {
        //计算baseline
        val fontMetrics = fontMetrics
        val distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        val baseline = container.centerY() + distance
        //text view x 坐标是text 居中作为参考
        val textWidth = measureText(text)
        val pointX = container.centerX() - textWidth / 2
        canvas.drawText(text, pointX, baseline, this)
    }

    var curIndex: Int = 0
    var unlockSet: Set<Int> = emptySet()

    var clipPath=Path()



    override fun onDraw(canvas: Canvas) {
        TLog.e("logcat","desc.bottom:${dest.bottom}  -- ${dest.right}")
        // The rounded rectangle extends 8dp below dest, so with 8dp corner radii the bottom
        // corners fall outside the drawn area and only the image's top corners appear rounded.
        clipPath.addRoundRect(dest.left.toFloat(),dest.top.toFloat(),dest.right.toFloat(),dest.bottom.toFloat()+dp8,
            dp8,dp8,Path.Direction.CW)
        // Everything drawn afterwards in this pass is limited to the clip path.
        canvas.clipPath(clipPath)

        image?.let { image ->
            canvas.drawBitmap(image, Rect(0, 0, image.width, image.height), dest, null)
            if (showMask) {
                canvas.drawRect(dest, maskPaint)
            }

            // These ratios map dest coordinates to image pixels. For example, a 924 px image in a
            // 462 px dest gives xDiff 2, so a piece spanning 0–100 reads pixels 0–200.
            val xDiff = image.width / dest.width().toFloat()
            val yDiff = image.height / dest.height().toFloat()

            partMap?.let {
                for (entry in it.entries) {
                    val index = entry.key
                    val rect = entry.value
                    val srcRect = Rect(
                        (rect.left * xDiff).toInt(),
                        (rect.top * yDiff).toInt(),
                        (rect.right * xDiff).toInt(),
                        (rect.bottom * yDiff).toInt()
                    )

                    val destRect = Rect(
                        rect.left,
                        rect.top,
                        rect.right,
                        rect.bottom
                    )
                    //绘制区域
                    if(unlockSet.contains(index)) {
                        // Unlocked pieces draw their slice again on top of the mask so they show
                        // through it; locked pieces only get an outline.
                        canvas.drawBitmap(image, srcRect, destRect, null)
                    }else{
                        canvas.drawRect(destRect, testLinePaint)
                    }

                }
            }

        }
    }


    /**
     * True when num has no fractional part, so 3.0 gives true and 2.5 gives false; NaN and
     * infinities give false.
     */
    fun isNumeric(num: Double) = num % 1 == 0.0
}
