/*
 * Draws a jigsaw-style picture whose pieces are rectangles from partMap, given in the coordinates
 * of the shared destRect. Setting image, partMap or a flag stores the value and schedules a
 * redraw. onDraw can first paint a blurred, masked backdrop. It then copies each piece's slice of
 * the image into place, shades pieces that are neither unlocked nor current, and outlines the
 * current piece. curIndex and unlockSet are read only when drawing.
 */
package com.drasatro.duck.feature.wish.jigsaw

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.drasatro.duck.util.dp
import com.drasatro.duck.util.screenWidth

class JigsawView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    companion object {
        const val TAG = "JigsawView"

        /**
         * Shared by all instances and computed once: the width is screen width minus 76dp and the
         * height is 0.618 of that, truncated, so a width of 852 gives a height of 526.
         */
        var destRect: Rect

        init {
            destRect = Rect(
                0,
                0,
                (screenWidth - 76.dp),
                ((screenWidth - 76.dp) * 0.618).toInt()
            )
        }
    }

    /**
     * dp2 shifts every drawn piece, and dp1 widens the current-piece border past that shift on
     * each side.
     */
    val dp1 = 1.dp.toFloat()
    val dp2 = 2.dp.toFloat()

    fun generateMark() {

    }

    /**
     *
     *测试画笔
     */
    val testLinePaint: Paint =
        Paint().apply {
            color = Color.parseColor("#4C000000")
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
        // Half the font box height minus its bottom is the offset from the box centre to the
        // baseline. For example, top -30 and bottom 8 give 19 - 8 = 11, so the text is drawn 11px
        // below the container's centre and appears vertically centred.
        val distance = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        val baseline = container.centerY() + distance
        //text view x 坐标是text 居中作为参考
        val textWidth = measureText(text)
        val pointX = container.centerX() - textWidth / 2
        canvas.drawText(text, pointX, baseline, this)
    }

    var curIndex: Int = 0
    var unlockSet: Set<Int> = emptySet()

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn until an image has been set.
        val image = image ?: return

        if (isDrawBlur) { //底层背景模糊
            // The blurred copy is stretched over all of destRect, then covered by maskPaint.
            val bitmap = EasyBlur.with(context).bitmap(image).radius(25).blur()

            canvas.drawBitmap(
                bitmap,
                Rect(0, 0, bitmap.width, bitmap.height),
                destRect, null
            )
            //灰色遮罩层
            canvas.drawRect(destRect, maskPaint)
        }

        // These ratios map destRect coordinates to image pixels for each piece rectangle. For
        // example, an image 1704 px wide on an 852 px destRect gives xDiff 2, so a piece whose
        // left edge is at 100 reads from pixel 200.
        val xDiff = image.width / destRect.width().toFloat()
        val yDiff = image.height / destRect.height().toFloat()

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

                // Inside the loop this local destRect shadows the companion one: it is the piece
                // rectangle shifted 2dp right and down, the same offset the current-piece border
                // uses.
                val destRect = Rect(
                    (rect.left + dp2).toInt(),
                    (rect.top + dp2).toInt(),
                    (rect.right + dp2).toInt(),
                    (rect.bottom + dp2).toInt()
                )
                //绘制区域
                canvas.drawBitmap(image, srcRect, destRect, null)

                //遮罩层
                if (!unlockSet.contains(index) && curIndex != index) {
                    // Pieces that are neither unlocked nor current get a mask fill inset 2px and
                    // an outline inset 1px.
                    canvas.drawRoundRect(
                        destRect.left + 2f,
                        destRect.top + 2f,
                        destRect.right - 2f,
                        destRect.bottom - 2f,
                        1f, 1f, maskPaint
                    )
                    canvas.drawRoundRect(
                        destRect.left + 1f,
                        destRect.top + 1f,
                        destRect.right - 1f,
                        destRect.bottom - 1f,
                        1f, 1f, maskBorderPaint
                    )
                }
            }
        }

        //当前块边框
        partMap?.get(curIndex)?.let { rect ->
            canvas.drawRoundRect(
                rect.left + dp2 - dp1,
                rect.top + dp2 - dp1,
                rect.right + dp2 + dp1,
                rect.bottom + dp2 + dp1,
                dp1, dp1, borderPaint
            )

        }


    }


    /**
     * True when num has no fractional part, so 3.0 gives true and 2.5 gives false; NaN and
     * infinities make % return NaN, so they give false.
     */
    fun isNumeric(num: Double) = num % 1 == 0.0
}
