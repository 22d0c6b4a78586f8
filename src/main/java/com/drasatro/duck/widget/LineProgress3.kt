/*
 * Draws a thin rounded progress track with a solid fill and, if hasBubble is set, a pointer and a
 * rounded label below the end of the fill. On every pass, onDraw rebuilds the three reused Path
 * objects from percent, progressHeight and the view's size, and fills them with lazily built
 * paints. All sizes pass through getDp. Only assigning percent requests a redraw; the other
 * properties take effect at the next draw.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.CornerPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

class LineProgress3 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    /**
     * Fill fraction of the padded width, nominally 0 to 1, and setting it invalidates the view.
     * Above 1, the clip cuts the fill at the track's end, though the pointer still follows the
     * unclamped x.
     */
    var percent = 0f
        set(value) {
            field = value
            invalidate()
        }

    var hasBubble = true

    /**
     * 3.33 becomes 3 dp because getDp truncates. The height sets the corner radius (half of it)
     * and offsets every bubble coordinate.
     */
    var progressHeight = 3.33.getDp()

    var progressColor = Color.parseColor("#ff0000")

    /**
     * Text shown in the bubble; the box width follows its measured width.
     */
    var bubbleText = "左滑卡片设置预算"

    val path = Path()
    val progressPath = Path()
    val bubblePath = Path()

    val progressPaint by lazy {
        val progressPaint = Paint()
        progressPaint.color = Color.parseColor("#72BBFF")
        progressPaint.style = Paint.Style.FILL
        progressPaint.isAntiAlias = true
        progressPaint
    }

    val paint by lazy {
        val paint = Paint()
        //空白背景
        paint.color = Color.parseColor("#E8F5FF")
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        paint
    }

    val bubblePaint by lazy {
        val bubblePaint = Paint()
        bubblePaint.color = Color.parseColor("#FFD735")
        bubblePaint.style = Paint.Style.FILL
        bubblePaint.isAntiAlias = true
        bubblePaint.pathEffect = CornerPathEffect(3.getDp())
        bubblePaint
    }


    val bubbleRoundRectPaint by lazy {
        val bubbleRoundRectPaint = Paint()
        bubbleRoundRectPaint.color = Color.parseColor("#FFD735")
        bubbleRoundRectPaint.style = Paint.Style.FILL
        bubbleRoundRectPaint.isAntiAlias = true
        bubbleRoundRectPaint
    }

    val biasLinePaint by lazy {
        val biasLinePaint = Paint()
        biasLinePaint.color = Color.parseColor("#55A6FF")
        biasLinePaint.style = Paint.Style.FILL
        biasLinePaint.isAntiAlias = true
        biasLinePaint.strokeWidth = 4.getDp()
        biasLinePaint
    }

    val textPaint by lazy {
        val textPaint = Paint()
        textPaint.color = Color.parseColor("#FFFFFF")
        textPaint.style = Paint.Style.FILL
        textPaint.textSize = 8.67.getDp()
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.isAntiAlias = true
        textPaint.isFakeBoldText = true
        textPaint
    }

    override fun onDraw(canvas: Canvas) {

        // save/restore limit the clip to the bar, so the bubble drawn afterwards is not cut off.
        canvas.save()
        // The paths are reused fields, and resetting them stops last frame's shapes from stacking
        // up.
        path.reset()
        bubblePath.reset()
        progressPath.reset()
        //进度圆角
        val radius = progressHeight / 2
        val progressStart = paddingLeft + 0f
        val progressEnd = (width * 1f) - paddingRight

        // Example: width 200 px, paddingLeft and paddingRight 10 px, percent 0.25 gives (190 − 10)
        // × 0.25 = 45, so the fill ends at x = 55.
        val progressWidth = (progressEnd - progressStart) * percent

        //白色圆角矩形背景
        path.addRoundRect(progressStart, 0f, progressEnd, progressHeight, radius, radius, Path.Direction.CW)
        canvas.drawPath(path, paint)
        // The fill drawn next is confined to the rounded track, so it cannot spill past the right
        // end.
        canvas.clipPath(path)

        //进度蓝色圆角矩形背景
        var realProgressEnd = progressStart + progressWidth
        // Enforces a 4 dp minimum fill, so a zero or negative percent still shows a rounded stub.
        if (realProgressEnd < progressStart + 4.getDp()) {
            realProgressEnd = progressStart + 4.getDp()
        }
        progressPath.addRoundRect(progressStart, 0f, realProgressEnd, progressHeight, radius, radius, Path.Direction.CW)
        canvas.drawPath(progressPath, progressPaint)
        canvas.restore()

        //花边
        if (hasBubble) {
            val bubbleY = progressHeight + 1.67.getDp()
            // The pointer triangle hangs from the fill end, 16 dp wide at its base and 10 dp tall,
            // with its corners softened by bubblePaint's CornerPathEffect.
            bubblePath.moveTo(realProgressEnd, bubbleY)
            bubblePath.lineTo(realProgressEnd - 8.getDp(), bubbleY + 10.getDp())
            bubblePath.lineTo(realProgressEnd + 8.getDp(), bubbleY + 10.getDp())
            bubblePath.close()
            canvas.drawPath(bubblePath, bubblePaint)
            bubblePath.reset()
            //气泡
            val fontMetrics = textPaint.fontMetrics
            val stringWidth = (textPaint.measureText(bubbleText))
            //圆角矩形
            bubblePath.reset()
            // The label box is placed relative to the fill end and then kept within x 0..width,
            // ignoring padding. A left overrun is pinned to 0; a right overrun is pinned to width
            // and the left side recomputed.
            var rectLeft = (realProgressEnd - stringWidth / 2 - 7.getDp())
            if (rectLeft < 0) {
                rectLeft = 0f
            }
            var rectRight = (rectLeft + stringWidth + 7.getDp())
            if (rectRight > width) {
                rectRight = width.toFloat()
                rectLeft = rectRight - stringWidth - 7.getDp()
            }

            bubblePath.addRoundRect(rectLeft, progressHeight + 7.getDp(), rectRight, progressHeight + 25.67.getDp(), 5.33.getDp(), 5.33.getDp(), Path.Direction.CW)
            canvas.drawPath(bubblePath, bubbleRoundRectPaint)
            // draw text
            val baseline = ((fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom)
            // The box runs from progressHeight + 7 dp to + 25 dp, so subtracting 9 dp from its
            // bottom puts the text centre at its midpoint.
            val text_y = progressHeight + 25.67.getDp() - 9.33.getDp() + baseline
            // With centred alignment, this x is the middle of the box.
            canvas.drawText(bubbleText, rectLeft + ((rectRight - rectLeft) / 2), text_y, textPaint)
        }
    }

    /**
     * Converts to pixels with the system density, truncating first: 8.67 gives 8 dp, which is 24
     * px at density 3.
     */
    fun Number.getDp(): Float = toInt() * Resources.getSystem().displayMetrics.density
}
