/*
 * Draws a horizontal bar whose width is progress times the view width. The bar is clipped to a
 * rounded rectangle, filled with inRectColor, outlined with outRectColor, and can optionally carry
 * diagonal stripes. The setters only store values and return this for chaining. None of them calls
 * invalidate, so a redraw must be triggered separately. The radius is kept in dp and converted on
 * every draw, while the outline width is converted when it is set.
 */
package com.drasatro.duck.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

open class AnnualProgress(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : View(context, attrs, defStyle) {
    /**
     * This is the stroke width in pixels, defaulting to 1dp.
     */
    private var outRectWidth = dp2px(1f)
    private var outRectColor = Color.parseColor("#06DBA1")
    /**
     * The default of 0 is fully transparent, so the bar has no fill until a color is set.
     */
    private var inRectColor: Int = 0
    private var radius = 0f
    private val paint = Paint()
    private val path = Path()
    //进度值
    private var progress = 1F
    //是否开启斜边
    private var slant = false
    //斜边之间的间距
    private var slantSpace = dp2px(3f)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context) : this(context, null, 0)

    /**
     * Progress is used as a fraction of the width; 0.25 on a 400px view draws a 100px bar.
     */
    fun setProgress(progress: Float): AnnualProgress {
        this.progress = progress
        return this
    }

    /**
     * The width is converted from dp once, here, and stored in px.
     */
    fun setOutRectWith(width: Float): AnnualProgress {
        outRectWidth = dp2px(width)
        return this
    }

    fun setOutRectColor(color: Int): AnnualProgress {
        outRectColor = color
        return this
    }

    /**
     * The radius is stored in dp and converted in each onDraw.
     */
    fun setRadius(radius: Float): AnnualProgress {
        this.radius = radius
        return this
    }

    fun setInRectColor(color: Int): AnnualProgress {
        this.inRectColor = color
        return this
    }

    fun enableSlant(enable: Boolean) : AnnualProgress{
        this.slant = enable
        return this
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.isAntiAlias = true//抗锯齿
        val rectWidth = width * progress
        val rectHeight = height.toFloat()
        paint.strokeWidth = outRectWidth
        //最外层，切去一圈
        path.reset()
        // The stroke is centred on the rectangle's edge, so clipping to the same shape cuts off
        // its outer half; a 1dp outline shows about 0.5dp inside the bar.
        path.addRoundRect(
            0f,
            0f,
            rectWidth,
            rectHeight,
            dp2px(radius),
            dp2px(radius),
            Path.Direction.CW
        )
        canvas.clipPath(path)

        // The path is cleared after clipping so the stripe path below does not also contain the
        // rounded outline.
        path.reset()
        //清除所有再画
        paint.style = Paint.Style.FILL
        paint.color = inRectColor
        canvas.drawRoundRect(
            0f,
            0f,
            rectWidth,
            rectHeight,
            dp2px(radius),
            dp2px(radius),
            paint
        )
        //空心矩形
        paint.style = Paint.Style.STROKE
        paint.color = outRectColor
        canvas.drawRoundRect(
            0f,
            0f,
            rectWidth,
            rectHeight,
            dp2px(radius),
            dp2px(radius),
            paint
        )
        if (slant){
            paint.style = Paint.Style.STROKE
            paint.color = outRectColor
            var curX = 0F
            // Each stripe runs from (curX, bottom) to (curX + slantSpace, top), and stripes start
            // slantSpace apart. With a 100px bar and 9px spacing, stripes start at 0, 9, ... 90,
            // which makes 11 stripes, all clipped to the bar.
            while (curX + slantSpace <= rectWidth){
                path.moveTo(curX, rectHeight)
                path.lineTo(curX + slantSpace, 0F)
                curX += slantSpace
            }
            canvas.drawPath(path, paint)
        }
    }

    /**
     * dp转换成px
     */
    private fun dp2px(dpVal: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dpVal,
            resources.displayMetrics
        )
    }

    /**
     * sp转换成px
     */
    private fun sp2px(spVal: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, spVal.toFloat(),
            resources.displayMetrics
        )
    }

}
