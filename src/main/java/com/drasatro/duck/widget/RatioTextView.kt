/*
 * A TextView whose width and height keep a fixed width-to-height ratio: one side is measured
 * normally and the other is derived from it. flag and ratio come from the RatioTextView styleable
 * attributes at construction and can later be changed through update. onMeasure replaces the
 * derived side's spec with an EXACTLY spec before the normal TextView measuring runs.
 */
package com.drasatro.duck.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.drasatro.duck.R

@SuppressLint("AppCompatCustomView")
class RatioTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    var flag = 0

    var ratio = 1f   /*width / height*/

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.RatioTextView, defStyleAttr, 0)
        // Styleable index 0 holds the flag and index 1 the ratio. The defaults of 0 and 1f give a
        // square whose height follows its width.
        flag = array.getInt(0, 0)
        ratio = array.getFloat(1, 1f)
        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = widthMeasureSpec
        var height = heightMeasureSpec
        //flag == 0 按照宽来计算高 1 按照高计算框
        if (flag == 0) {
            height = View.MeasureSpec.makeMeasureSpec(
                (View.MeasureSpec.getSize(width) / ratio).toInt(), View.MeasureSpec.EXACTLY
            )
        } else {
            width = View.MeasureSpec.makeMeasureSpec(
                (View.MeasureSpec.getSize(height) * ratio).toInt(), View.MeasureSpec.EXACTLY
            )
        }
        super.onMeasure(width, height)
    }

    //    width --> MeasureSpec.EXACTLY, height - dp-->  MeasureSpec.EXACTLY or MATCH_PARENT
    //    width  --> WRAP_CONTENT,  height - dp-->  MeasureSpec.EXACTLY or MATCH_PARENT
    //    height  --> WRAP_CONTENT,  width - dp-->  MeasureSpec.EXACTLY or MATCH_PARENT
    //    动态调节宽高比例
    fun update(flag: Int = 0, ratio: Float) {
        this.flag = flag
        this.ratio = ratio
        // requestLayout makes the new flag and ratio take effect on the next measure pass.
        requestLayout()
    }
}
